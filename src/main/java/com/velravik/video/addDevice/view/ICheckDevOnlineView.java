package com.velravik.video.addDevice.view;

import com.velravik.video.base.mvp.IBaseView;

/**
 * View that shows how long it waits for a device to come online.
 */
public interface ICheckDevOnlineView extends IBaseView {

    void onDevOnlineProgress(Integer progress);

    void onDevOnlineFailed(String deviceId);

    void onDevIsOnline(String deviceId);
}

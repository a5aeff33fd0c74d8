package com.velravik.video.addDevice.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

/**
 * Waits for a newly configured device to come online, with a progress count.
 */
public interface ICheckDevOnlinePresenter extends IBasePresenter {

    void startProgress();

    void stopProgress();

    void startCheckOnlineStatus(String deviceId);

    void stopCheckOnlineStatus();
}

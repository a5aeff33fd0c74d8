package com.velravik.video.addDevice.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

/**
 * Checks a device id before adding it, then adds it.
 */
public interface IAddDevicePresenter extends IBasePresenter {

    void checkDevStatus(String deviceId);

    void addDevice(String deviceId, String alias);
}

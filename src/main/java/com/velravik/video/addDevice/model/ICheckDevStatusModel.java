package com.velravik.video.addDevice.model;

import com.velravik.sdk.platform.entity.deviceinfo.DeviceAddedOnlineInfoV4;
import com.velravik.video.base.mvp.IBaseModel;

import rx.Observable;

/**
 * Model that asks the platform whether a device is added and online.
 */
public interface ICheckDevStatusModel extends IBaseModel {

    Observable<DeviceAddedOnlineInfoV4> checkDeviceState(String deviceId);
}

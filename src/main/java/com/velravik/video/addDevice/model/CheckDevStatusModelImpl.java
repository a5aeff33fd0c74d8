/*
 * Asks the Velravik platform device-info service whether a device id is added and online, and
 * returns the SDK's observable for the caller to subscribe to.
 */
package com.velravik.video.addDevice.model;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceAddedOnlineInfoV4;

import rx.Observable;

public class CheckDevStatusModelImpl implements ICheckDevStatusModel {

    @Override
    public Observable<DeviceAddedOnlineInfoV4> checkDeviceState(String deviceId) {
        return Velravik.get().getPlatformDeviceInfoService()
                .getDeviceAddedOnlineInfo(1, deviceId);
    }
}

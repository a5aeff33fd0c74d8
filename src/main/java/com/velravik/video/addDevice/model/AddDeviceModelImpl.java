/*
 * Passes both add-device steps to the Velravik SDK's platform services. It returns their
 * observables as they are, so the caller picks the threads and subscribes.
 */
package com.velravik.video.addDevice.model;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceAddedOnlineInfoV4;
import com.velravik.sdk.platform.result.device.AddDeviceResult;

import rx.Observable;

public class AddDeviceModelImpl implements AddDeviceModel {

    @Override
    public Observable<DeviceAddedOnlineInfoV4> checkDeviceState(String deviceId) {
        // Makes the same query, with the same first argument, as CheckDevStatusModelImpl.
        return Velravik.get().getPlatformDeviceInfoService()
                .getDeviceAddedOnlineInfo(1, deviceId);
    }

    @Override
    public Observable<AddDeviceResult> addDevice(String deviceId, String alias) {
        return Velravik.get().getPlatformDeviceService()
                .addDevice(1, deviceId, alias);
    }
}

package com.velravik.video.addDevice.model;

import com.velravik.sdk.platform.entity.deviceinfo.DeviceAddedOnlineInfoV4;
import com.velravik.sdk.platform.result.device.AddDeviceResult;
import com.velravik.video.base.mvp.IBaseModel;

import rx.Observable;

/**
 * Model for adding a device by its id.
 */
public interface AddDeviceModel extends IBaseModel {

    /** Whether the id exists, who added it and whether it is online. */
    Observable<DeviceAddedOnlineInfoV4> checkDeviceState(String deviceId);

    /** Adds the device to the logged-in account under the given alias. */
    Observable<AddDeviceResult> addDevice(String deviceId, String alias);
}

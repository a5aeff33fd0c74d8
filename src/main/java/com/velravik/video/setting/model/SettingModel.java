/*
 * Declares the settings screen's data sources. Each is keyed by a device id and returned as an
 * RxJava Observable: the device record, its platform base info and its firmware version list.
 */
package com.velravik.video.setting.model;

import com.velravik.firmupgrade.entity.DevFirmwaveInfo;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceBaseInfo;
import com.velravik.video.base.mvp.IBaseModel;

import java.util.List;

import rx.Observable;

public interface SettingModel extends IBaseModel {
    Observable<Device> getDevice(String id);

    Observable<DeviceBaseInfo> getDeviceBaseInfo(String id);
    Observable<List<DevFirmwaveInfo>> getDeviceFirmwaveVersion(String deviceId);
}

/*
 * Supplies a device looked up by id, as an observable, for the rename screen.
 */
package com.velravik.video.setting.rename.model;

import com.velravik.sdk.platform.entity.device.Device;

import rx.Observable;

public interface RenameModel {

    /** 加载设备 */
    Observable<Device> getDevice(String devId);
}

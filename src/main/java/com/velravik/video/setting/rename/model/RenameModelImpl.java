/*
 * Serves a device from the in-memory device cache, wrapped in an observable.
 */
package com.velravik.video.setting.rename.model;

import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.entity.device.Device;

import rx.Observable;

public class RenameModelImpl implements RenameModel {

    @Override
    public Observable<Device> getDevice(String devId) {
        // The cache is read at call time, before anyone subscribes, because just wraps a value
        // that already exists.
        Device device = DeviceCache.getInstance().getDevice(devId);
        return Observable.just(device);
    }
}

/* Stand-in for the platform SDK's device cache (outside code, not available): the logged-in account's
 * devices as the platform last listed them; a device not cached yet is looked up in the stand-in cloud
 * (stub.cloud.CloudStore). */
package com.velravik.sdk.platform.cache;

import com.velravik.sdk.platform.entity.device.Device;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

public class DeviceCache {

    private static final DeviceCache INSTANCE = new DeviceCache();

    private final Map<String, Device> devices = new LinkedHashMap<>();

    public static DeviceCache getInstance() {
        return INSTANCE;
    }

    /** the device of the logged-in account, or null if the account has no such device */
    public synchronized Device getDevice(String deviceId) {
        Device device = devices.get(deviceId);
        if (device == null && deviceId != null) {
            User user = UserCache.getCache().getUser();
            CloudStore.User me = user == null ? null : CloudStore.get().userByToken(user.getToken());
            if (me != null && CloudStore.get().canSee(me.userId, deviceId)) {
                device = PlatformSupport.toDevice(CloudStore.get().device(deviceId));
                devices.put(deviceId, device);
            }
        }
        return device;
    }

    /** replaces the cache with a fresh device list */
    public synchronized void update(List<Device> list) {
        devices.clear();
        for (Device device : list) {
            devices.put(device.getDeviceId(), device);
        }
    }

    public synchronized void put(Device device) {
        devices.put(device.getDeviceId(), device);
    }

    public synchronized void remove(String deviceId) {
        devices.remove(deviceId);
    }

    public synchronized void release() {
        devices.clear();
    }
}

package com.velravik.video.device.cache;

import com.velravik.video.cloud.model.DeviceCloudInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Last known cloud information of each device, in memory, keyed by device id.
 */
public class DeviceCloudCache {

    private static volatile DeviceCloudCache mInstance;
    private final Map<String, DeviceCloudInfo> mCache = new ConcurrentHashMap<>();

    private DeviceCloudCache() {
    }

    public static DeviceCloudCache getInstance() {
        if (mInstance == null) {
            synchronized (DeviceCloudCache.class) {
                if (mInstance == null) {
                    mInstance = new DeviceCloudCache();
                }
            }
        }
        return mInstance;
    }

    /** Null when the device has no entry. */
    public DeviceCloudInfo getCloudInfoByDeviceId(String deviceId) {
        return mCache.get(deviceId);
    }

    /** The entries of the given devices that are cached, in the order given. */
    public List<DeviceCloudInfo> getCloudInfosByDeviceIds(List<String> deviceIds) {
        List<DeviceCloudInfo> list = new ArrayList<>();
        for (String deviceId : deviceIds) {
            DeviceCloudInfo info = mCache.get(deviceId);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public void updateCache(DeviceCloudInfo info) {
        if (info != null) {
            mCache.put(info.getDeviceId(), info);
        }
    }
}

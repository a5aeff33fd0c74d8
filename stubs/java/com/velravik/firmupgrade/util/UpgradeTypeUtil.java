/* Stand-in for the firmware upgrade SDK's upgrade-type helper (outside code, not available): 1 for a sub
 * device, which its hub upgrades without reporting a status; 0 for a device upgraded over the cloud, which
 * reports its status. */
package com.velravik.firmupgrade.util;

import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.entity.device.Device;

public class UpgradeTypeUtil {

    public static final int CLOUD = 0;
    public static final int THROUGH_HUB = 1;

    public static int getUpgradeType(String deviceId) {
        Device device = DeviceCache.getInstance().getDevice(deviceId);
        return device != null && device.getHubDeviceId() != null ? THROUGH_HUB : CLOUD;
    }
}

/* Stand-in for the firmware upgrade SDK's data class (outside code, not available): a device's running and
 * newest published firmware. */
package com.velravik.firmupgrade.entity;

public class DevFirmwaveInfo {

    private final String deviceId;
    private final FirmwaveInfo currentFirmwaveInfo;
    private final FirmwaveInfo newestFirmwaveInfo;
    private final boolean needUpgrade;

    public DevFirmwaveInfo(String deviceId, FirmwaveInfo current, FirmwaveInfo newest, boolean needUpgrade) {
        this.deviceId = deviceId;
        this.currentFirmwaveInfo = current;
        this.newestFirmwaveInfo = newest;
        this.needUpgrade = needUpgrade;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public FirmwaveInfo getCurrentFirmwaveInfo() {
        return currentFirmwaveInfo;
    }

    public FirmwaveInfo getNewestFirmwaveInfo() {
        return newestFirmwaveInfo;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }
}

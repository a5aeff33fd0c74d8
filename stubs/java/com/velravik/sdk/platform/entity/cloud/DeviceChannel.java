/* Stand-in for the platform SDK's data class (outside code, not available): one channel of a device in a cloud request. */
package com.velravik.sdk.platform.entity.cloud;

public class DeviceChannel {

    private final String deviceId;
    private final int chanNo;

    public DeviceChannel(String deviceId, int chanNo) {
        this.deviceId = deviceId;
        this.chanNo = chanNo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChanNo() {
        return chanNo;
    }
}

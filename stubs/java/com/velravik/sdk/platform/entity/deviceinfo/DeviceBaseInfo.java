/* Stand-in for the platform SDK's data class (outside code, not available): base facts of a device. */
package com.velravik.sdk.platform.entity.deviceinfo;

public class DeviceBaseInfo {

    private final String deviceId;
    private final String factoryName;

    public DeviceBaseInfo(String deviceId, String factoryName) {
        this.deviceId = deviceId;
        this.factoryName = factoryName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFactoryName() {
        return factoryName;
    }
}

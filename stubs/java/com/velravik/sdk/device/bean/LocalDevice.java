/* Stand-in for the platform device SDK's LAN search result (outside code, not available): a device found on
 * the local network. */
package com.velravik.sdk.device.bean;

public class LocalDevice {
    private String device_id;

    public LocalDevice(String deviceId) {
        this.device_id = deviceId;
    }

    public String getDevice_id() {
        return device_id;
    }
}

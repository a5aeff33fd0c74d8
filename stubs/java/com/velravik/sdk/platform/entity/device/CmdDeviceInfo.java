/* Stand-in for the platform SDK's data class (outside code, not available): the address of a device for device SDK commands. */
package com.velravik.sdk.platform.entity.device;

import java.io.Serializable;

public class CmdDeviceInfo implements Serializable {

    private final String deviceId;

    public CmdDeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}

/* Stand-in for the platform SDK's data class (outside code, not available): the cloud service state of one device. */
package com.velravik.sdk.platform.entity.cloud;

import com.velravik.sdk.platform.constant.cloud.CloudState;

public class CloudStateInfo {

    private final String deviceId;
    private final CloudState cloudState;

    public CloudStateInfo(String deviceId, CloudState cloudState) {
        this.deviceId = deviceId;
        this.cloudState = cloudState;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public CloudState getCloudState() {
        return cloudState;
    }
}

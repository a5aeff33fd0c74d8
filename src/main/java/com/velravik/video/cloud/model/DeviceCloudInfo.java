package com.velravik.video.cloud.model;

import com.velravik.sdk.platform.entity.cloud.UserCloudInfo;
import com.velravik.sdk.platform.entity.device.Device;

/**
 * A device with its cloud service: the state worked out by CloudHelper and the user's service
 * record it came from.
 */
public class DeviceCloudInfo {

    private Device device;
    private String deviceId;
    private boolean used;
    private CloudDetailState cloudState;
    private UserCloudInfo cloudInfo;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Whether the service record is in use. */
    public void setUsed(boolean used) {
        this.used = used;
    }

    public CloudDetailState getCloudState() {
        return cloudState;
    }

    public void setCloudState(CloudDetailState cloudState) {
        this.cloudState = cloudState;
    }

    public UserCloudInfo getCloudInfo() {
        return cloudInfo;
    }

    public void setCloudInfo(UserCloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
    }
}

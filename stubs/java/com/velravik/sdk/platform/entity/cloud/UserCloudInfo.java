/* Stand-in for the platform SDK's data class (outside code, not available): the user's cloud service on one device. */
package com.velravik.sdk.platform.entity.cloud;

import com.velravik.sdk.platform.constant.cloud.ServiceRecordType;
import com.velravik.sdk.platform.constant.cloud.UseType;

public class UserCloudInfo {

    private final String deviceId;
    private final ServiceRecordType serviceRecordType;
    private final UseType useType;
    private final long expireTime;
    private final int cycleState;

    /** expireTime in ms; -1 means never opened, -2000 means no end. */
    public UserCloudInfo(String deviceId, ServiceRecordType serviceRecordType, UseType useType, long expireTime, int cycleState) {
        this.deviceId = deviceId;
        this.serviceRecordType = serviceRecordType;
        this.useType = useType;
        this.expireTime = expireTime;
        this.cycleState = cycleState;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ServiceRecordType getServiceRecordType() {
        return serviceRecordType;
    }

    public UseType getUseType() {
        return useType;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getCycleState() {
        return cycleState;
    }
}

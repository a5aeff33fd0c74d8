/* Stand-in for the platform SDK's data class (outside code, not available): whether a device id exists, who added it and whether it is online. */
package com.velravik.sdk.platform.entity.deviceinfo;

import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.deviceinfo.AddedState;
import com.velravik.sdk.platform.constant.deviceinfo.ExistedState;

public class DeviceAddedOnlineInfoV4 {

    private final String deviceId;
    private final ExistedState existedState;
    private final AddedState addedState;
    private final OnlineType onlineType;
    private final String ownerName;

    public DeviceAddedOnlineInfoV4(String deviceId, ExistedState existedState, AddedState addedState, OnlineType onlineType, String ownerName) {
        this.deviceId = deviceId;
        this.existedState = existedState;
        this.addedState = addedState;
        this.onlineType = onlineType;
        this.ownerName = ownerName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ExistedState getExistedState() {
        return existedState;
    }

    public AddedState getAddedState() {
        return addedState;
    }

    public OnlineType getOnlineType() {
        return onlineType;
    }

    public String getOwnerName() {
        return ownerName;
    }
}

/*
 * Holds what is known about one device found while adding devices, and merges later reports about
 * the same device into it. The copy constructor takes over every field. update overwrites a field
 * only when the newer report actually set it. Added state 0, OnlineType.OTHER, device type 0 and
 * null strings count as "not reported", so they never erase values already known.
 */
package com.velravik.video.addDevice.entity;

import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.deviceinfo.AddedState;

/**
 * One device found while adding devices: its id, whether and by whom it is added, and whether it
 * is online. Kept in DevInfoEntityCache and shown by SearchAdapter.
 */
public class DeviceInfoEntity {

    private String deviceId;
    /**
     * Added state 0 and OTHER are the defaults, and they are also the "unknown" markers that
     * update skips.
     */
    private AddedState addedState = AddedState.getAddedState(0);
    private OnlineType onlineType = OnlineType.OTHER;
    private int deviceType;
    private String ownerAccount;
    private String model;

    public DeviceInfoEntity() {
    }

    public DeviceInfoEntity(DeviceInfoEntity entity) {
        deviceId = entity.deviceId;
        addedState = entity.addedState;
        onlineType = entity.onlineType;
        deviceType = entity.deviceType;
        ownerAccount = entity.ownerAccount;
        model = entity.model;
    }

    /**
     * Takes over what a later sighting of the same device knows; fields it left unset keep their
     * value.
     */
    public void update(DeviceInfoEntity entity) {
        // Example: if this entity is already marked as added and a later report carries state 0,
        // the old state stays; any other state replaces it.
        if (entity.addedState != null && !entity.addedState.equals(AddedState.getAddedState(0))) {
            addedState = entity.addedState;
        }
        if (entity.onlineType != null && entity.onlineType != OnlineType.OTHER) {
            onlineType = entity.onlineType;
        }
        // A later report cannot set the type back to 0, because 0 means the type was not reported.
        if (entity.deviceType != 0) {
            deviceType = entity.deviceType;
        }
        // A null owner or model leaves the known value in place, but an empty string does replace
        // it.
        if (entity.ownerAccount != null) {
            ownerAccount = entity.ownerAccount;
        }
        if (entity.model != null) {
            model = entity.model;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public AddedState getAddedState() {
        return addedState;
    }

    public void setAddedState(AddedState addedState) {
        this.addedState = addedState;
    }

    public OnlineType getOnlineType() {
        return onlineType;
    }

    public void setOnlineType(OnlineType onlineType) {
        this.onlineType = onlineType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public void setModel(String model) {
        this.model = model;
    }
}

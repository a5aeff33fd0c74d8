/*
 * Bean for one device entry in the local device cache, filled from and written to JSON by Jackson.
 * Unknown JSON properties are skipped, so a stored entry carrying extra fields still loads.
 * DeviceFragment copies each field into a Device when a cached device is not yet in the shared
 * list, putting sysVersion into the device version.
 */
package com.veldavio.microshare.module.device.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A device as kept in the local device cache (JSON list).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheDevice {

    /**
     * Carried over unchanged into the rebuilt Device with setDid.
     */
    private int did;
    private String deviceName;
    private String deviceId;
    /**
     * Entries of type 39 are matched by id plus deviceAPName and show the AP name in the list
     * instead of deviceId.
     */
    private int deviceType;
    private String deviceMgrUser;
    private String deviceMgrUserPwd;
    private String sysVersion;
    private String mcuVersion;
    /**
     * Needed for type 39 entries: used to tell apart cached devices sharing one id and to check
     * the current Wi-Fi SSID when opening them.
     */
    private String deviceAPName;

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceMgrUser() {
        return deviceMgrUser;
    }

    public void setDeviceMgrUser(String deviceMgrUser) {
        this.deviceMgrUser = deviceMgrUser;
    }

    public String getDeviceMgrUserPwd() {
        return deviceMgrUserPwd;
    }

    public void setDeviceMgrUserPwd(String deviceMgrUserPwd) {
        this.deviceMgrUserPwd = deviceMgrUserPwd;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getDeviceAPName() {
        return deviceAPName;
    }

    public void setDeviceAPName(String deviceAPName) {
        this.deviceAPName = deviceAPName;
    }
}

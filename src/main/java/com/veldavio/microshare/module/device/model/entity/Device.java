/*
 * Describes one device as the app keeps it: identity, network address and port, type and status,
 * owner and role, management credentials, battery, alarm count and firmware. Jackson binds it from
 * server JSON and skips unknown properties, and it is also Java-Serializable. The preview bitmap
 * is left out of both, through @JsonIgnore and transient. Accessors store and return values
 * unchanged, except that setDeviceIP turns null into "". A few helper methods derive flags from
 * the type and the stored password.
 */
package com.veldavio.microshare.module.device.model.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.util.ValidateUtil;

import java.io.Serializable;

/**
 * 设备
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private int did;
    /**
     * String fields start as "" rather than null, so a new Device returns empty strings until they
     * are set. A setter given null still stores null, except setDeviceIP.
     */
    private String deviceMac ="";
    private String deviceName ="";
    private String deviceId ="";
    private String deviceIP = "";
    private int devicePort;
    /**
     * A new Device starts with deviceType 16 and deviceStatus 200 unless JSON or a setter
     * overrides them. addOrUpdateDevice sends deviceType as a string, so the default goes out as
     * "16".
     */
    private int deviceType = 16;
    private int deviceStatus = 200;
    private long userId;
    //设备版本号
    private String deviceVersion;
    //MCU版本号
    private String mcuVersion;
    //预览图
    @JsonIgnore
    private transient Bitmap previewPic;

    //1是创建者；0是被邀请者
    private int role;

    //用于验证摄像机的用户名和密码
    private String deviceMgrUser="";
    /**
     * Stored as entered. isEmptyPassword and isWeakPassword test this value, and addOrUpdateDevice
     * encrypts it with AESUtil only when building the request body.
     */
    private String deviceMgrUserPwd="";
    private int battery = 0;
    //利用P2P连接设备,1是成功，0是失败
    private int p2pMode;
    private int alarmNum;
    private String deviceAPName ="";
    private String deviceModel;
    private Firmware firmware;
    private int isAddOrEditeOrUpdate;//1，是的。0.不是
    private int utcOffset;//时区

    public String getDeviceAPName() {
        return deviceAPName;
    }

    /**
     * The argument, named deviceId here, is stored in deviceAPName.
     */
    public void setDeviceAPName(String deviceId) {
        this.deviceAPName = deviceId;
    }

    public int getIsAddOrEditeOrUpdate() {
        return isAddOrEditeOrUpdate;
    }

    public void setIsAddOrEditeOrUpdate(int isAddOrEditeOrUpdate) {
        this.isAddOrEditeOrUpdate = isAddOrEditeOrUpdate;
    }


    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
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

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        // TextUtils.isEmpty is true for both null and "", so either input stores "".
        if (TextUtils.isEmpty(deviceIP)) {
            this.deviceIP = "";
        } else {
            this.deviceIP = deviceIP;
        }
    }

    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Bitmap getPreviewPic() {
        return previewPic;
    }

    public void setPreviewPic(Bitmap previewPic) {
        this.previewPic = previewPic;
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

    public int getP2PMode() {
        return p2pMode;
    }

    public void setP2PMode(int p2pMode) {
        this.p2pMode = p2pMode;
    }

    public int getAlarmNum() {
        return alarmNum;
    }

    public void setAlarmNum(int alarmNum) {
        this.alarmNum = alarmNum;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public String toString() {
        // Covers the fields from did through p2pMode only. The version, role, battery, alarm
        // count, AP name, model, firmware and time-zone fields are left out.
        return "Device{" +
                "did=" + did +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceIP='" + deviceIP + '\'' +
                ", devicePort=" + devicePort +
                ", deviceType=" + deviceType +
                ", deviceStatus=" + deviceStatus +
                ", userId=" + userId +
                ", previewPic=" + previewPic +
                ", deviceMgrUser='" + deviceMgrUser + '\'' +
                ", deviceMgrUserPwd='" + deviceMgrUserPwd + '\'' +
                ", p2pMode=" + p2pMode +
                '}';
    }

    public boolean isBatDevice() {
        // Compares the type with three fixed values, 21, 22 and 0x27. Any other type, including
        // the default 16, returns false.
        if (deviceType == 22 || deviceType == 21 || deviceType == 0x27) {
            return true;
        }
        return false;
    }

    public boolean isEmptyPassword() {
        // Delegates to StringUtil.isEmpty on the stored password, which starts as "" on a new
        // Device.
        if (StringUtil.isEmpty(deviceMgrUserPwd)){
            return true;
        }
        return false;
    }

    public boolean isWeakPassword() {
        // True when either ValidateUtil.isNumeric or ValidateUtil.isChar accepts the stored
        // password. Both tests see the raw value, not the encrypted one.
        if(ValidateUtil.isNumeric(deviceMgrUserPwd) || ValidateUtil.isChar(deviceMgrUserPwd)){
            return true;
        }
        return false;
    }

    public boolean hasNewFirmware() {
        return false;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getUtcOffset() {
        return utcOffset;
    }

    public void setUtcOffset(int utcOffset) {
        this.utcOffset = utcOffset;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }
}

/*
 * Pairs a device object from the velravik platform package with one from the veldavio package
 * under a numeric device type, and carries per-device push and heartbeat state in three boolean
 * flags and a heartbeat counter. The constructor sets the two devices and the type; the flags and
 * counter change only through their setters.
 */
package com.elneren.tools;

import com.velravik.sdk.platform.entity.device.Device;

import java.io.Serializable;

public class SHIXDeviceBean implements Serializable {

    private static final long serialVersionUID = 1L; // 序列化后的版本号(标识) == 反序列化时的版本号(标识)

    private boolean isSendPush = false;
    private boolean isSendPush1 = false;
    private int deviceType = 0;
    private boolean isSendHeat = false;
    private int heatCount = 0;

    /**
     * Default serialization writes dnDevice and oldDevice too, so each must be Serializable
     * whenever it is non-null, or writing the bean fails.
     */
    private Device dnDevice;
    private com.veldavio.microshare.module.device.model.entity.Device oldDevice;

    /**
     * Flags start false and heatCount at 0 whatever is passed; neither device is checked, and
     * SystemValue's filters skip beans whose dnDevice is null.
     */
    public SHIXDeviceBean(Device dnDevice, com.veldavio.microshare.module.device.model.entity.Device oldDevice, int deviceType) {
        this.dnDevice = dnDevice;
        this.oldDevice = oldDevice;
        this.deviceType = deviceType;
    }

    //提供set/get方法
    public Device getDnDevice() {
        return this.dnDevice;
    }
    public void setDnDevice(Device device) {
        this.dnDevice = device;
    }

    //提供set/get方法
    public com.veldavio.microshare.module.device.model.entity.Device getOldDevice() {
        return this.oldDevice;
    }
    public void setOldDevice(com.veldavio.microshare.module.device.model.entity.Device device) {
        this.oldDevice = device;
    }

    public int getDeviceType() {
        return this.deviceType;
    }
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isSendPush() {
        return this.isSendPush;
    }
    public void setSendPush(boolean flag) {
        this.isSendPush = flag;
    }

    public boolean isSendPush1() {
        return this.isSendPush1;
    }
    public void setSendPush1(boolean flag) {
        this.isSendPush1 = flag;
    }

    public boolean isSendHeat() {
        return this.isSendHeat;
    }
    public void setSendHeat(boolean flag) {
        this.isSendHeat = flag;
    }

    public int getHeatCount() {
        return this.heatCount;
    }
    /**
     * No range check is made, so any int, including a negative one, is stored.
     */
    public void setHeatCount(int count) {
        this.heatCount = count;
    }
}

/* Stand-in for the platform SDK's data class (outside code, not available): a device bound to the user's account. */
package com.velravik.sdk.platform.entity.device;

import com.velravik.sdk.device.constant.DeviceType;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;

import java.io.Serializable;
import java.util.List;

public class Device implements Serializable {

    private String deviceId;
    private String alias;
    private String ownerAccount;
    private String hubDeviceId;
    private OnlineType onlineType;
    private DeviceType deviceType;
    private List<ProductType> productTypes;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    /** Id of the hub a sub device hangs on; null for a device of its own. */
    public String getHubDeviceId() {
        return hubDeviceId;
    }

    public OnlineType getOnlineType() {
        return onlineType;
    }

    public void setOnlineType(OnlineType onlineType) {
        this.onlineType = onlineType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public List<ProductType> getProductTypes() {
        return productTypes;
    }

    public void setProductTypes(List<ProductType> productTypes) {
        this.productTypes = productTypes;
    }

    /** The address the device SDK's commands take for this device. */
    public CmdDeviceInfo getCmdDeviceInfo() {
        return new CmdDeviceInfo(deviceId);
    }
}

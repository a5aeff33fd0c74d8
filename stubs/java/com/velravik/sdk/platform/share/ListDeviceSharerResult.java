/* Stand-in for the platform SDK's result class (outside code, not available): the accounts the user shares devices with. */
package com.velravik.sdk.platform.share;

import java.util.List;

public class ListDeviceSharerResult {

    /** One account and the ids of the user's devices shared with it. */
    public static class DeviceSharedUserInfo {
        private final String userAccount;
        private final String userAlias;
        private final List<String> deviceIdList;

        public DeviceSharedUserInfo(String userAccount, String userAlias, List<String> deviceIdList) {
            this.userAccount = userAccount;
            this.userAlias = userAlias;
            this.deviceIdList = deviceIdList;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public String getUserAlias() {
            return userAlias;
        }

        public List<String> getDeviceIdList() {
            return deviceIdList;
        }
    }

    private final List<DeviceSharedUserInfo> userInfos;

    public ListDeviceSharerResult(List<DeviceSharedUserInfo> userInfos) {
        this.userInfos = userInfos;
    }

    public List<DeviceSharedUserInfo> getUserInfos() {
        return userInfos;
    }
}

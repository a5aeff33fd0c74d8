/* Stand-in for the platform SDK's result class (outside code, not available): the outcome of each share asked. */
package com.velravik.sdk.platform.share;

import java.util.List;

public class UserDeviceShareResult {

    /** The outcome of one share, in the order asked. */
    public static class UserDeviceShareResponseEntity {
        public boolean isSuccessful;

        public UserDeviceShareResponseEntity(boolean isSuccessful) {
            this.isSuccessful = isSuccessful;
        }
    }

    private final List<UserDeviceShareResponseEntity> shareDevicesResult;

    public UserDeviceShareResult(List<UserDeviceShareResponseEntity> shareDevicesResult) {
        this.shareDevicesResult = shareDevicesResult;
    }

    public List<UserDeviceShareResponseEntity> getShareDevicesResult() {
        return shareDevicesResult;
    }
}

/* Stand-in for the platform SDK's request class (outside code, not available): shares of devices to offer or cancel. */
package com.velravik.sdk.platform.share;

public class UserDeviceShareRequest {

    /** action 1 offers device_id to user_name, 2 cancels that share. */
    public static class Share {
        public String user_name;
        public String device_id;
        public int action;
    }
}

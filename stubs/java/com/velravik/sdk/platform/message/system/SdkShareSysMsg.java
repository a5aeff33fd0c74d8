/* Stand-in for the platform SDK's data class (outside code, not available): a system message about sharing a device. */
package com.velravik.sdk.platform.message.system;

import com.velravik.sdk.platform.constant.v3.message.ShareActionType;

public class SdkShareSysMsg extends SdkBaseSysMsg {

    /** How the receiver has handled a share offered to him. */
    public enum Status {
        UNHANDLED, AGREED, REFUSED, TIMEOUT
    }

    public String deviceId;
    public String deviceName;
    public String senderName;
    public String receiverName;
    public ShareActionType shareType;
    public Status status;
}

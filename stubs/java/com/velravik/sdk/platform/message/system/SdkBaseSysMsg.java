/* Stand-in for the platform SDK's data class (outside code, not available): a system message to the user. */
package com.velravik.sdk.platform.message.system;

import java.io.Serializable;

public class SdkBaseSysMsg implements Serializable {

    public String msgId;
    /** ms since the epoch */
    public long createTime;
    public SdkSysMsgType msgType;
}

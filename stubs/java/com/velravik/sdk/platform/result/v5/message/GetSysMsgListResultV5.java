/* Stand-in for the platform SDK's result class (outside code, not available): a page of the user's system messages. */
package com.velravik.sdk.platform.result.v5.message;

import com.velravik.sdk.platform.message.system.SdkBaseSysMsg;
import java.util.List;

public class GetSysMsgListResultV5 {

    private final List<SdkBaseSysMsg> list;

    public GetSysMsgListResultV5(List<SdkBaseSysMsg> list) {
        this.list = list;
    }

    public List<SdkBaseSysMsg> messages() {
        return list;
    }
}

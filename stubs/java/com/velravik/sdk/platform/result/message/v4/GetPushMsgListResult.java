/* Stand-in for the platform SDK's result class (outside code, not available): a page of a device's alarm messages. */
package com.velravik.sdk.platform.result.message.v4;

import com.velravik.sdk.platform.entity.v3.PushMsg;
import java.util.List;

public class GetPushMsgListResult {

    private final List<PushMsg> list;

    public GetPushMsgListResult(List<PushMsg> list) {
        this.list = list;
    }

    public List<PushMsg> getMsgs() {
        return list;
    }
}

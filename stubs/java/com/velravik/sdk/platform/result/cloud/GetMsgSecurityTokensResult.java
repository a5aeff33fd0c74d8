/* Stand-in for the platform SDK's result class (outside code, not available): signed addresses of an alarm message's files. */
package com.velravik.sdk.platform.result.cloud;

import com.velravik.sdk.platform.entity.cloud.MsgSecurityToken;
import java.util.List;

public class GetMsgSecurityTokensResult {

    private final List<MsgSecurityToken> list;

    public GetMsgSecurityTokensResult(List<MsgSecurityToken> list) {
        this.list = list;
    }

    public List<MsgSecurityToken> getMsgSecurityTokens() {
        return list;
    }
}

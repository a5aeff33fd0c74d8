/* Stand-in for the platform SDK's data class (outside code, not available): signed download addresses of an
 * alarm message's files, in the form of CloudSecurityToken. */
package com.velravik.sdk.platform.entity.cloud;

import java.util.List;

public class MsgSecurityToken extends CloudSecurityToken {

    public MsgSecurityToken(String url_prefix, String url_suffix, List<SignInfo> sign_info) {
        super(url_prefix, url_suffix, sign_info);
    }
}

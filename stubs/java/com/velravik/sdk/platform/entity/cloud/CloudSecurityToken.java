/* Stand-in for the platform SDK's data class (outside code, not available): signed download addresses of cloud objects. */
package com.velravik.sdk.platform.entity.cloud;

import java.util.List;

public class CloudSecurityToken {

    private final String url_prefix;
    private final String url_suffix;
    private final List<SignInfo> sign_info;

    public CloudSecurityToken(String url_prefix, String url_suffix, List<SignInfo> sign_info) {
        this.url_prefix = url_prefix;
        this.url_suffix = url_suffix;
        this.sign_info = sign_info;
    }

    public String getUrl_prefix() {
        return url_prefix;
    }

    public String getUrl_suffix() {
        return url_suffix;
    }

    public List<SignInfo> getSign_info() {
        return sign_info;
    }
}

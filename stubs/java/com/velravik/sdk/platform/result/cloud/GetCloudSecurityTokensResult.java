/* Stand-in for the platform SDK's result class (outside code, not available): signed addresses of cloud record files. */
package com.velravik.sdk.platform.result.cloud;

import com.velravik.sdk.platform.entity.cloud.CloudSecurityToken;
import java.util.List;

public class GetCloudSecurityTokensResult {

    private final List<CloudSecurityToken> list;

    public GetCloudSecurityTokensResult(List<CloudSecurityToken> list) {
        this.list = list;
    }

    public List<CloudSecurityToken> getCloudSecurityTokens() {
        return list;
    }
}

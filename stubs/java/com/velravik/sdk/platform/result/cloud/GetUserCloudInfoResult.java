/* Stand-in for the platform SDK's result class (outside code, not available): the user's cloud services per device. */
package com.velravik.sdk.platform.result.cloud;

import com.velravik.sdk.platform.entity.cloud.UserCloudInfo;
import java.util.List;

public class GetUserCloudInfoResult {

    private final List<UserCloudInfo> list;

    public GetUserCloudInfoResult(List<UserCloudInfo> list) {
        this.list = list;
    }

    public List<UserCloudInfo> getUserCloudInfoList() {
        return list;
    }
}

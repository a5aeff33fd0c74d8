/* Stand-in for the platform SDK's result class (outside code, not available): cloud service state per device. */
package com.velravik.sdk.platform.result.cloud;

import com.velravik.sdk.platform.entity.cloud.CloudStateInfo;
import java.util.List;

public class GetCloudStateResult {

    private final List<CloudStateInfo> list;

    public GetCloudStateResult(List<CloudStateInfo> list) {
        this.list = list;
    }

    public List<CloudStateInfo> getCloudStates() {
        return list;
    }
}

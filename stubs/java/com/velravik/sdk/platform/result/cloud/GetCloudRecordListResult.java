/* Stand-in for the platform SDK's result class (outside code, not available): the cloud recordings of a device channel in a time span. */
package com.velravik.sdk.platform.result.cloud;

import com.velravik.sdk.platform.entity.cloud.CloudRecord;

import java.util.List;

public class GetCloudRecordListResult {

    private final List<CloudRecord> list;

    public GetCloudRecordListResult(List<CloudRecord> list) {
        this.list = list;
    }

    public List<CloudRecord> getCloudRecords() {
        return list;
    }
}

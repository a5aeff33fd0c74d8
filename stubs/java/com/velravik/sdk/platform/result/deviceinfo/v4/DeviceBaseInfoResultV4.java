/* Stand-in for the platform SDK's result class (outside code, not available): base facts of the asked devices. */
package com.velravik.sdk.platform.result.deviceinfo.v4;

import com.velravik.sdk.platform.entity.deviceinfo.DeviceBaseInfo;
import java.util.List;

public class DeviceBaseInfoResultV4 {

    private final List<DeviceBaseInfo> list;

    public DeviceBaseInfoResultV4(List<DeviceBaseInfo> list) {
        this.list = list;
    }

    public List<DeviceBaseInfo> getDeviceBaseInfoList() {
        return list;
    }
}

/* Stand-in for the platform SDK's result class (outside code, not available): the devices of the logged-in user. */
package com.velravik.sdk.platform.result.device;

import com.velravik.sdk.platform.entity.device.Device;
import java.util.List;

public class GetDeviceListResult {

    private final List<Device> list;

    public GetDeviceListResult(List<Device> list) {
        this.list = list;
    }

    public List<Device> getDeviceList() {
        return list;
    }
}

/* Stand-in for the platform SDK's result class (outside code, not available): ids of the devices that joined the wifi of a pairing code. */
package com.velravik.sdk.platform.result.v5.airlink;

import java.util.List;

public class GetWifiDevicesResult {

    private final List<String> list;

    public GetWifiDevicesResult(List<String> list) {
        this.list = list;
    }

    public List<String> getDeviceIdsInWifi() {
        return list;
    }
}

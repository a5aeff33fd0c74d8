/* Stand-in for the platform SDK's result class (outside code, not available): a sub device taken off its hub. */
package com.velravik.sdk.iotdevice.func.hub.result;

public class DeleteSubDeviceResult {

    private final String hubId;
    private final String subDeviceId;

    public DeleteSubDeviceResult(String hubId, String subDeviceId) {
        this.hubId = hubId;
        this.subDeviceId = subDeviceId;
    }

    @Override
    public String toString() {
        return "DeleteSubDeviceResult{hub=" + hubId + ", subDevice=" + subDeviceId + "}";
    }
}

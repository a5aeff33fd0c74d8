/* Stand-in for the platform SDK's result class (outside code, not available): reply to renaming a device. */
package com.velravik.sdk.platform.result.device;

public class SetDeviceAliasResult {

    private final boolean success;

    public SetDeviceAliasResult(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}

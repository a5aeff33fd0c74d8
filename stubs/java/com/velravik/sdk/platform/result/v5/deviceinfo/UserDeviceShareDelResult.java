/* Stand-in for the platform SDK's result class (outside code, not available): reply to dropping a device shared to the user; the app reads nothing from it. */
package com.velravik.sdk.platform.result.v5.deviceinfo;

public class UserDeviceShareDelResult {
}

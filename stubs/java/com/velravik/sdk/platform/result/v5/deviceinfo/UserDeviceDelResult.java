/* Stand-in for the platform SDK's result class (outside code, not available): reply to deleting an own device; the app reads nothing from it. */
package com.velravik.sdk.platform.result.v5.deviceinfo;

public class UserDeviceDelResult {
}

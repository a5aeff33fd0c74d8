/* Stand-in for the platform SDK's data class (outside code, not available). */
package com.velravik.sdk.platform.result.v5.deviceinfo;

public class UserDeviceShareDelResult {
}

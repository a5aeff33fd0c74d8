/* Stand-in for the platform SDK's data class (outside code, not available). */
package com.velravik.sdk.platform.result.message.v3;

public class HandleDeviceShareResult {
}

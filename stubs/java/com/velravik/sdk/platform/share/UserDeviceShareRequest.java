/* Stand-in for the platform SDK's data class (outside code, not available). */
package com.velravik.sdk.platform.share;

public class UserDeviceShareRequest {
}

/* Stand-in for the platform SDK's data class (outside code, not available): a user's cloud token; the app only keeps it. */
package com.velravik.sdk.platform.entity.cloud;

public class UserCloudToken {
}

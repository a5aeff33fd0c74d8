/* Stand-in for the platform SDK's data class (outside code, not available). */
package com.velravik.sdk.cloud.v5;

public class ClientTokenResponse {
}

/* Stand-in for the cloud SDK's data class (outside code, not available): the cloud client token of the logged-in user; the app only keeps it. */
package com.velravik.sdk.cloud.v5;

public class ClientTokenResponse {
}

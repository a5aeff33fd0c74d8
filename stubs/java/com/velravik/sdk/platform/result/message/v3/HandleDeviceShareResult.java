/* Stand-in for the platform SDK's result class (outside code, not available): reply to accepting or refusing a shared device; the app reads nothing from it. */
package com.velravik.sdk.platform.result.message.v3;

public class HandleDeviceShareResult {
}

/* Stand-in for the platform SDK's result class (outside code, not available): reply to binding a device to the account; the app reads nothing from it. */
package com.velravik.sdk.platform.result.device;

public class AddDeviceResult {
}

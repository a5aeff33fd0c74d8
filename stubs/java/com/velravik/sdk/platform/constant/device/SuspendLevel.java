/* Stand-in for the platform SDK's constant (outside code, not available). */
package com.velravik.sdk.platform.constant.device;

public enum SuspendLevel {
    SUSPEND, CANCEL_SUSPEND
}

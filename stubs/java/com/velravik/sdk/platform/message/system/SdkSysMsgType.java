/* Stand-in for the platform SDK's constant (outside code, not available): kinds of system message about cloud subscriptions. */
package com.velravik.sdk.platform.message.system;

public enum SdkSysMsgType {
    SUBSCRIBE_PAY_SUCCESS, SUBSCRIBE_CANCEL_SUCCESS, SUBSCRIBE_ARREARS, SUBSCRIBE_CHARGE_SUCCESS
}

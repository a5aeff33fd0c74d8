/* Stand-in for the platform SDK's constant (outside code, not available). */
package com.velravik.sdk.platform.constant.user;

public enum VerifyType {
    USER_FIND_PWD_VERIFY
}

/* Stand-in for the platform SDK's constant (outside code, not available). */
package com.velravik.sdk.platform.constant.cloud;

public enum CloudState {
    NOT_SUPPERT, NOT_OPEN, OPENED
}

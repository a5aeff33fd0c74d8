/* Stand-in for the platform SDK's constant (outside code, not available). */
package com.velravik.sdk.platform.constant.deviceinfo;

public enum ExistedState {
    ID_EXISTED, ID_NOT_EXISTED
}

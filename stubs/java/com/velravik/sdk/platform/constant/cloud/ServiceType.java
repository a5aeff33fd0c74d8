/* Stand-in for the platform SDK's constant (outside code, not available). */
package com.velravik.sdk.platform.constant.cloud;

public enum ServiceType {
    ALL, IPCAM, DVR_NVR, DOORBELL, GARAGE_DOOR
}

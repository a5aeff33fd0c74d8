/* Stand-in for the platform SDK's constant (outside code, not available). */
package com.velravik.sdk.platform.constant.device;

public enum ProductType {
    IPC, DV, HUB, DVR, NVR, DOORBELL, VISUAL_GARAGE_DOOR
}

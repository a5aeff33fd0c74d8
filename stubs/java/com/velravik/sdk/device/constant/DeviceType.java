/* Stand-in for the platform device SDK's device-type constants (outside code, not available): the kinds of
 * device the players and device lists switch on. */
package com.velravik.sdk.device.constant;

public enum DeviceType {
    IPC, FISH_EYE_IPC, DV, NVR, NVR_SPLIT, DVR_SPLIT, IPC_HUB, RING, GARAGE_DOOR_OPENER_WITH_CAMERA
}

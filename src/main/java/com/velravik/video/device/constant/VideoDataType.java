package com.velravik.video.device.constant;

/**
 * What a player shows: live video of a kind of device, a cloud or SD card recording, or a local
 * file. Passed between screens as an extra.
 */
public enum VideoDataType {
    ONLINE_IPC,
    GARAGE,
    DOORBELL,
    IPC_HUB,
    ONLINE_NVR,
    CLOUD,
    /** One cloud clip, opened from an alarm message. */
    CLOUD_SINGLE,
    /** SD card recording. */
    DISK,
    /** Local recording file. */
    RECORD
}

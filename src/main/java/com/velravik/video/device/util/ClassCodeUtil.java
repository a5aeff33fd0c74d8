package com.velravik.video.device.util;

import com.velravik.sdk.device.constant.DeviceType;

/**
 * The class code the cloud order pages take for a kind of device: one code per family of
 * devices that are sold the same services.
 */
public class ClassCodeUtil {

    public static String convertClassCode(DeviceType deviceType) {
        switch (deviceType) {
            case NVR:
            case NVR_SPLIT:
            case DVR_SPLIT:
                return "NVR";
            case RING:
                return "RING";
            case GARAGE_DOOR_OPENER_WITH_CAMERA:
                return "GARAGE";
            default:
                return "IPC";
        }
    }
}

/* Stand-in for the platform SDK's device-feature helper (outside code, not available): answers feature
 * questions from what the device (a simulated camera of stub.camera) reports about itself. */
package com.velravik.sdk.utils.device;

import com.velravik.sdk.platform.entity.device.Device;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

public class DeviceFeatureHelper {

    /** True for low-power devices that sleep (suspend) when nobody watches: the battery-powered ones. */
    public static boolean isSuspend(Device device) {
        SimCamera camera = device == null ? null : SimCameras.find(device.getDeviceId());
        return camera != null && camera.isBattery();
    }
}

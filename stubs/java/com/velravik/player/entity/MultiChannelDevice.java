/* Stand-in for the video player SDK's source entity (outside code, not available): a split recorder whose
 * channels are shown together as one picture, laid out as a matrix of channel numbers. */
package com.velravik.player.entity;

import com.velravik.sdk.platform.entity.device.Device;

public class MultiChannelDevice {
    private final Device device;
    private final int[][] matrix;

    public MultiChannelDevice(Device device, int[][] matrix) {
        this.device = device;
        this.matrix = matrix;
    }

    public Device getDevice() {
        return device;
    }

    public int[][] getMatrix() {
        return matrix;
    }
}

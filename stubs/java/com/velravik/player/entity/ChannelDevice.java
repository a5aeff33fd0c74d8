/* Stand-in for the video player SDK's source entity (outside code, not available): channels of a recorder (NVR) to play. */
package com.velravik.player.entity;

import com.velravik.sdk.platform.entity.device.Device;

public class ChannelDevice {
    private final Device device;
    private final int[] channels;

    public ChannelDevice(Device device, int[] channels) {
        this.device = device;
        this.channels = channels.clone();
    }

    public Device getDevice() {
        return device;
    }

    public int[] getChannels() {
        return channels.clone();
    }
}

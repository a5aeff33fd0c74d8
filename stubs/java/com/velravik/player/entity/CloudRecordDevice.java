/* Stand-in for the video player SDK's source entity (outside code, not available): cloud recordings of a
 * device to play from a moment (ms); its id is that of the first recording. */
package com.velravik.player.entity;

import com.velravik.sdk.platform.entity.device.Device;

import java.util.List;

public class CloudRecordDevice {
    private final Device device;
    private final long timestamp;
    private final List<CloudRecordPlayInfo> playInfos;

    public CloudRecordDevice(Device device, long timestamp, List<CloudRecordPlayInfo> playInfos) {
        this.device = device;
        this.timestamp = timestamp;
        this.playInfos = playInfos;
    }

    public Device getDevice() {
        return device;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<CloudRecordPlayInfo> getCloudRecordPlayInfos() {
        return playInfos;
    }

    public String getId() {
        return playInfos.isEmpty() ? null : playInfos.get(0).getId();
    }
}

/* Stand-in for the video player SDK's source entity (outside code, not available): SD-card recordings of a device. */
package com.velravik.player.entity;

import com.velravik.sdk.platform.entity.device.Device;

import java.util.List;

public class SdRecordDevice {
    private final Device device;
    private final List<SdRecord> sdRecords;

    public SdRecordDevice(Device device, List<SdRecord> sdRecords) {
        this.device = device;
        this.sdRecords = sdRecords;
    }

    public Device getDevice() {
        return device;
    }

    public List<SdRecord> getSdRecords() {
        return sdRecords;
    }
}

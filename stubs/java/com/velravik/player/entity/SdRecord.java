/* Stand-in for the video player SDK's entity (outside code, not available): a recording on a device's SD
 * card to play from a moment (seconds on the device's clock); the channel is not needed by the stand-in
 * player, which plays the camera's one. */
package com.velravik.player.entity;

public class SdRecord {
    private final String id;
    private final long startTime;

    public SdRecord(String id, long startTime, int chanNo) {
        this.id = id;
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }
}

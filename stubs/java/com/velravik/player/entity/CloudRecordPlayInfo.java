/* Stand-in for the video player SDK's entity (outside code, not available): one cloud recording to play,
 * its start and length in milliseconds. */
package com.velravik.player.entity;

public class CloudRecordPlayInfo {
    private final String id;
    private final long startTime;
    private final long timeLen;

    public CloudRecordPlayInfo(String id, long startTime, long timeLen) {
        this.id = id;
        this.startTime = startTime;
        this.timeLen = timeLen;
    }

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeLen() {
        return timeLen;
    }
}

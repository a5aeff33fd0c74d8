package com.velravik.video.device.bean;

/**
 * One cloud recording of a device: when it starts and how long it runs, both in milliseconds.
 */
public class CloudRecordInfo {

    private long startTime;
    private long timeLen;

    public CloudRecordInfo(long startTime, long timeLen) {
        this.startTime = startTime;
        this.timeLen = timeLen;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeLen() {
        return timeLen;
    }
}

/* Stand-in for the platform SDK's data class (outside code, not available): one cloud recording of a device channel. */
package com.velravik.sdk.platform.entity.cloud;

public class CloudRecord {

    private final long start_time;
    private final long time_len;

    /** start in ms since the epoch, length in ms */
    public CloudRecord(long start_time, long time_len) {
        this.start_time = start_time;
        this.time_len = time_len;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getTime_len() {
        return time_len;
    }
}

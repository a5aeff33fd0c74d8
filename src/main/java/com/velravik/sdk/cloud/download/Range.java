package com.velravik.sdk.cloud.download;

/**
 * An inclusive byte range of a cloud object, as an HTTP Range header names it: begin 0 and end 99
 * are the first 100 bytes.
 */
public class Range {

    private final long mBegin;
    private final long mEnd;

    public Range(long begin, long end) {
        mBegin = begin;
        mEnd = end;
    }

    public long getBegin() {
        return mBegin;
    }

    public long getEnd() {
        return mEnd;
    }

    @Override
    public String toString() {
        return "Range[" + mBegin + "-" + mEnd + "]";
    }
}

/*
 * Read-only span of recorded time for the timebar: start and end in milliseconds plus a file type.
 * ScalableTimebarView draws type 0 in blue and any other type in orange-red.
 */
package com.veldavio.microshare.widget.scaletimebar;

/**
 * 一段有录像的时间 (毫秒), 及录像文件的类型
 */
public class RecordDataExistTimeSegment {
    private long startTimeInMillisecond;
    private long endTimeInMillisecond;
    private int fileType;

    public RecordDataExistTimeSegment(long startTimeInMillisecond, long endTimeInMillisecond, int fileType) {
        this.startTimeInMillisecond = startTimeInMillisecond;
        this.endTimeInMillisecond = endTimeInMillisecond;
        this.fileType = fileType;
    }

    public long getStartTimeInMillisecond() {
        return startTimeInMillisecond;
    }

    public long getEndTimeInMillisecond() {
        return endTimeInMillisecond;
    }

    public int getFileType() {
        return fileType;
    }
}

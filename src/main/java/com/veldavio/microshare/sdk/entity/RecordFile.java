/*
 * Holds one recording's name, start and end time and file type as a serializable bean, so a
 * recording or a list of them can be passed whole, for example as an Intent extra.
 */
package com.veldavio.microshare.sdk.entity;

import java.io.Serializable;

/**
 * A recording on the camera's SD card or in the cloud: name, start and end time, type.
 */
public class RecordFile implements Serializable {

    /**
     * A fixed version id keeps serialized objects readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private String fileName;
    private long startTime;
    private long endTime;
    private int fileType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}

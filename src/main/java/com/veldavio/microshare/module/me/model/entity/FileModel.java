package com.veldavio.microshare.module.me.model.entity;

/**
 * A local photo or video in the app's folders.
 */
public class FileModel {

    private String fileName;
    private String filePath;
    private long fileSize;
    private long createTime;
    private String videoTime;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    /**
     * The preview image beside the file: same name with ".jpg" (a recording's snapshot is saved
     * that way when it starts).
     */
    public String getPreviewFilePath() {
        int dot = filePath.lastIndexOf('.');
        return (dot == -1 ? filePath : filePath.substring(0, dot)) + ".jpg";
    }
}

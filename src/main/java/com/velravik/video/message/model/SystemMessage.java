package com.velravik.video.message.model;

/**
 * A system message as the list shows it: sharing and cloud payment notices.
 */
public class SystemMessage extends AbstractMessage {

    private String deviceId;
    private String title;
    private SystemMessageType messageType;
    /** Whether the row offers agree and reject (a share waiting for an answer). */
    private boolean showAgreeReject;
    private String state;
    private String content;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessageType(SystemMessageType messageType) {
        this.messageType = messageType;
    }

    public boolean isShowAgreeReject() {
        return showAgreeReject;
    }

    public void setShowAgreeReject(boolean showAgreeReject) {
        this.showAgreeReject = showAgreeReject;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Holds one alarm entry for display: the raw PushMsg it came from, plus a localized title, the
 * device id and whether cloud storage was active when it was built. Id and time come from
 * AbstractMessage, through the inherited setId and setUtcTime that the presenter calls. Every
 * field is filled in through setters after construction.
 */
package com.velravik.video.message.model;

import android.graphics.drawable.Drawable;

import com.velravik.sdk.platform.entity.v3.PushMsg;

public class WarningMessage extends AbstractMessage {

    private PushMsg pushMsg;
    private String msgTitle;
    private Drawable msgIcon;
    /**
     * A snapshot taken when the entry is built; it is not refreshed if the device's cloud state
     * changes later.
     */
    private boolean cloudOpened;
    private String deviceId;
    private String msgContent;
    private String thumbFilePath;

    public WarningMessage() {
    }

    public WarningMessage(String id) {
        super(id);
    }

    /**
     * Stores only the push message; id, time, title, device id and the cloud flag stay unset until
     * their setters run.
     */
    public WarningMessage(PushMsg pushMsg) {
        this.pushMsg = pushMsg;
    }


    public PushMsg getPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(PushMsg pushMsg) {
        this.pushMsg = pushMsg;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public void setCloudOpened(boolean cloudOpened) {
        this.cloudOpened = cloudOpened;
    }

    public boolean isCloudOpened() {
        return cloudOpened;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Prints only the display fields and leaves out pushMsg and msgContent.
     */
    @Override
    public String toString() {
        return "WarningMessage{" +
                ", msgTitle='" + msgTitle + '\'' +
                ", msgIcon=" + msgIcon +
                ", cloudOpened=" + cloudOpened +
                ", deviceId='" + deviceId + '\'' +
                ", thumbFilePath='" + thumbFilePath + '\'' +
                '}';
    }
}

package com.veldavio.microshare.module.device.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An alarm message from the server's alarm list; alarmVideo is the clip's URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmMsg {

    private int alarmId;
    private String alarmVideo;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public String getAlarmVideo() {
        return alarmVideo;
    }

    public void setAlarmVideo(String alarmVideo) {
        this.alarmVideo = alarmVideo;
    }
}

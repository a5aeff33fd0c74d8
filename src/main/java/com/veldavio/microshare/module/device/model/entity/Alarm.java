/*
 * Plain data holder for one alarm log entry: an integer id, an integer type and a time in epoch
 * seconds, each set and read through accessors that do no checking.
 */
package com.veldavio.microshare.module.device.model.entity;

/**
 * One entry of a camera's alarm log; alarmTime in epoch seconds.
 */
public class Alarm {

    private int alarmId;
    private int alarmType;
    private long alarmTime;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }
}

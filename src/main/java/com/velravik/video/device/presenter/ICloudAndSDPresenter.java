package com.velravik.video.device.presenter;

import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.video.base.mvp.IBasePresenter;

import java.util.List;

/**
 * Presenter for a device's SD card and cloud recordings: their state, their lists and the
 * information the player needs to play one. Times of cloud recordings are in milliseconds, times
 * of SD card recordings in seconds.
 */
public interface ICloudAndSDPresenter extends IBasePresenter {

    void setData(String id);

    void getSDState();

    /** month: 1 to 12. */
    void getSDRecordList(int year, int month, int day);

    void getSDRecordList(int year, int month, int day, int channel);

    void getSDRecordList(long startTime, int channel);

    void getSDPlayerInfo(long starttime);

    void getSDPlayerInfo(long startTime, int channel);

    void getCloudState();

    void getCloudStateList(List<Device> deviceList);

    void getCloudRecordList(long startTime);

    void getCloudRecordList(long startTime, int channel);

    void getCloudPlayerInfo(long starttime);

    void getCloudPlayerInfo(long startTime, int channel);

    void getCloudPlayerInfoByPushMsg(PushMsg pushMsg);

    void handleSelectDate(int year, int month, int day);
}

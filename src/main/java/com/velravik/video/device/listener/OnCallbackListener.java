package com.velravik.video.device.listener;

import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.sdk.device.service.response.GetBaseInfoResponse;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.device.bean.CloudRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers to the SD card and cloud requests of a control manager.
 */
public interface OnCallbackListener {

    void onSDStateCallback(GetBaseInfoResponse response);

    void onCloudStateCallback(DeviceCloudInfo deviceCloudInfo);

    void onCloudStateListCallback(List<DeviceCloudInfo> deviceCloudInfoList);

    void onRecordListCallback(ArrayList<CloudRecordInfo> recordInfoList);

    /** start: whether the recording can be played; code 0 when it can. */
    void onCloudRecordStartCallback(boolean start, int code, CloudRecordDevice device);

    void onSDRecordStartCallback(SdRecordDevice device);
}

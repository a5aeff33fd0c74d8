package com.velravik.video.device.view;

import com.velravik.sdk.device.service.response.GetBaseInfoResponse;
import com.velravik.video.base.mvp.IBaseView;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.device.bean.CloudRecordInfo;

import java.util.ArrayList;

/**
 * A screen that shows the SD card and cloud service of a device and its recordings.
 */
public interface ICloudAndSdView extends IBaseView {

    void showSDState(GetBaseInfoResponse response);

    void showCloudInfo(DeviceCloudInfo info);

    void showRecordList(ArrayList<CloudRecordInfo> recordInfoList);

    /** time: start of the picked day, in milliseconds. */
    void selectDateTime(long time);
}

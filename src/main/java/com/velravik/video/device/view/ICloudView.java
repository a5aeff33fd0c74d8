package com.velravik.video.device.view;

import com.velravik.video.base.mvp.IBaseView;
import com.velravik.video.cloud.model.DeviceCloudInfo;

import java.util.List;

/**
 * A screen that shows the cloud service of several devices.
 */
public interface ICloudView extends IBaseView {

    void showCloudInfoList(List<DeviceCloudInfo> deviceCloudInfoList);
}

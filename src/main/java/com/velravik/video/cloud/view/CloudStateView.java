package com.velravik.video.cloud.view;

import com.velravik.video.base.mvp.IBaseView;
import com.velravik.video.cloud.model.DeviceCloudInfo;

import java.util.List;

/**
 * View that shows the cloud service state of devices.
 */
public interface CloudStateView extends IBaseView {

    void onShowCloudState(List<DeviceCloudInfo> infos);

    void onShowCloudStateComplete();

    void onLoadCloudStateFailed(String errorMsg);
}

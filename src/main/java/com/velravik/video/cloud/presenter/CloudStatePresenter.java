package com.velravik.video.cloud.presenter;

import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.base.mvp.IBasePresenter;

import java.util.List;

/**
 * Loads the cloud service state of devices.
 */
public interface CloudStatePresenter extends IBasePresenter {

    void loadCloudState(List<Device> devices);
}

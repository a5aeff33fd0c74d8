package com.velravik.video.addDevice.view;

import com.velravik.video.addDevice.entity.DeviceInfoEntity;
import com.velravik.video.base.mvp.IBaseView;

import java.util.List;

/**
 * View that lists the devices a search found.
 */
public interface ISearchDevView extends IBaseView {

    void onSearchDeviceInfoResultBack(List<DeviceInfoEntity> list);

    void onStartSearchingDevice();

    void onStopSearchingDevice();
}

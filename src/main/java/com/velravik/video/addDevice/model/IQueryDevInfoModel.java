package com.velravik.video.addDevice.model;

import com.velravik.video.addDevice.entity.DeviceInfoEntity;
import com.velravik.video.base.mvp.IBaseModel;

import java.util.List;

import rx.Observable;

/**
 * Model that fills in added state, owner and online state of devices found by a search.
 */
public interface IQueryDevInfoModel extends IBaseModel {

    Observable<List<DeviceInfoEntity>> obtainDeviceInfos(List<DeviceInfoEntity> entities);
}

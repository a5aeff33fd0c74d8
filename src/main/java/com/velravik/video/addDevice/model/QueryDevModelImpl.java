/*
 * Fills in platform state for devices a search found by querying each device id and collecting the
 * replies into one list.
 */
package com.velravik.video.addDevice.model;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceAddedOnlineInfoV4;
import com.velravik.video.addDevice.entity.DeviceInfoEntity;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class QueryDevModelImpl implements IQueryDevInfoModel {

    /**
     * Asks the platform about each device in turn and emits one list of fresh entities, in the
     * order given. An empty list gives an empty list.
     */
    @Override
    public Observable<List<DeviceInfoEntity>> obtainDeviceInfos(List<DeviceInfoEntity> entities) {
        // concatMap subscribes to one query at a time, so the requests run one after another and
        // the replies keep the input order. If any single query fails, the whole list fails and no
        // list is emitted.
        return Observable.from(entities)
                .concatMap(new Func1<DeviceInfoEntity, Observable<DeviceAddedOnlineInfoV4>>() {
                    @Override
                    public Observable<DeviceAddedOnlineInfoV4> call(DeviceInfoEntity entity) {
                        return Velravik.get().getPlatformDeviceInfoService()
                                .getDeviceAddedOnlineInfo(1, entity.getDeviceId());
                    }
                })
                .map(new Func1<DeviceAddedOnlineInfoV4, DeviceInfoEntity>() {
                    @Override
                    public DeviceInfoEntity call(DeviceAddedOnlineInfoV4 info) {
                        // A new entity is built from the reply instead of updating the input one,
                        // so device type and model keep their defaults. DeviceInfoEntity.update
                        // skips exactly these unset fields when the result is merged into an
                        // existing entity.
                        DeviceInfoEntity entity = new DeviceInfoEntity();
                        // The id is taken from the reply, not from the entity that was asked
                        // about.
                        entity.setDeviceId(info.getDeviceId());
                        entity.setAddedState(info.getAddedState());
                        entity.setOnlineType(info.getOnlineType());
                        entity.setOwnerAccount(info.getOwnerName());
                        return entity;
                    }
                })
                .toList();
    }
}

/* Stand-in for the platform SDK's device info service (outside code, not available): whether a device id
 * exists, who bound it and whether it is online; base facts of devices; unbinding an own device and dropping
 * a device shared to the account, all in the stand-in cloud (stub.cloud.CloudStore) and the simulated
 * cameras (stub.camera). */
package com.velravik.sdk.platform.service.v5;

import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.deviceinfo.AddedState;
import com.velravik.sdk.platform.constant.deviceinfo.ExistedState;
import com.velravik.sdk.platform.constant.v3.message.ShareActionType;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceAddedOnlineInfoV4;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceBaseInfo;
import com.velravik.sdk.platform.result.deviceinfo.v4.DeviceBaseInfoResultV4;
import com.velravik.sdk.platform.result.v5.deviceinfo.UserDeviceDelResult;
import com.velravik.sdk.platform.result.v5.deviceinfo.UserDeviceShareDelResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

import static stub.platform.PlatformSupport.error;

public class DeviceInfoService {

    private static final DeviceInfoService INSTANCE = new DeviceInfoService();

    public static DeviceInfoService getDeviceInfoService() {
        return INSTANCE;
    }

    public Observable<DeviceAddedOnlineInfoV4> getDeviceAddedOnlineInfo(int requestId, final String deviceId) {
        return PlatformSupport.call(new Callable<DeviceAddedOnlineInfoV4>() {
            @Override
            public DeviceAddedOnlineInfoV4 call() {
                CloudStore.User me = PlatformSupport.me();
                if (!PlatformSupport.exists(deviceId)) {
                    return new DeviceAddedOnlineInfoV4(deviceId, ExistedState.ID_NOT_EXISTED, AddedState.NOT_ADDED,
                            OnlineType.OTHER, null);
                }
                CloudStore.Device d = CloudStore.get().device(deviceId);
                AddedState added = AddedState.NOT_ADDED;
                String ownerName = null;
                if (d != null) {
                    added = d.ownerId == me.userId ? AddedState.SELF_ADDED : AddedState.OTHER_ADDED;
                    CloudStore.User owner = CloudStore.get().user(d.ownerId);
                    ownerName = owner == null ? null : owner.account;
                }
                return new DeviceAddedOnlineInfoV4(deviceId, ExistedState.ID_EXISTED, added,
                        PlatformSupport.onlineType(deviceId), ownerName);
            }
        });
    }

    /** base facts of the asked devices the account can see */
    public Observable<DeviceBaseInfoResultV4> getDeviceBaseInfo(int requestId, final List<String> deviceIds) {
        return PlatformSupport.call(new Callable<DeviceBaseInfoResultV4>() {
            @Override
            public DeviceBaseInfoResultV4 call() {
                CloudStore.User me = PlatformSupport.me();
                List<DeviceBaseInfo> list = new ArrayList<>();
                for (String id : deviceIds) {
                    if (CloudStore.get().canSee(me.userId, id)) {
                        list.add(new DeviceBaseInfo(id, CloudStore.get().device(id).factoryName));
                    }
                }
                return new DeviceBaseInfoResultV4(list);
            }
        });
    }

    /** unbinds a device the account owns, with its shares */
    public Observable<UserDeviceDelResult> delDevice(int requestId, final String deviceId) {
        return PlatformSupport.call(new Callable<UserDeviceDelResult>() {
            @Override
            public UserDeviceDelResult call() {
                CloudStore.User me = PlatformSupport.me();
                PlatformSupport.ownDevice(me, deviceId);
                CloudStore.get().removeDevice(me.userId, deviceId);
                DeviceCache.getInstance().remove(deviceId);
                return new UserDeviceDelResult();
            }
        });
    }

    /** drops a device shared to the account; its owner gets a system message */
    public Observable<UserDeviceShareDelResult> delSharedDevice(int requestId, final String deviceId) {
        return PlatformSupport.call(new Callable<UserDeviceShareDelResult>() {
            @Override
            public UserDeviceShareDelResult call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore.Device d = CloudStore.get().device(deviceId);
                if (d == null || !CloudStore.get().unshare(deviceId, me.userId)) {
                    throw error(PlatformSupport.E_NO_DEVICE, "no such shared device");
                }
                PlatformSupport.addShareMessage(d.ownerId, ShareActionType.SHARER_CANNEL_SHARE, me.userId, deviceId, 0);
                DeviceCache.getInstance().remove(deviceId);
                return new UserDeviceShareDelResult();
            }
        });
    }
}

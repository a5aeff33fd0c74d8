/* Stand-in for the platform SDK's device service (outside code, not available): lists, binds and renames
 * the logged-in account's devices in the stand-in cloud (stub.cloud.CloudStore), the same devices the app's
 * REST API lists, and keeps the SDK's DeviceCache up to date. */
package com.velravik.sdk.platform.service;

import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.result.device.AddDeviceResult;
import com.velravik.sdk.platform.result.device.GetDeviceListResult;
import com.velravik.sdk.platform.result.device.SetDeviceAliasResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

import static stub.platform.PlatformSupport.error;

public class DeviceService {

    private static final DeviceService INSTANCE = new DeviceService();

    public static DeviceService getService() {
        return INSTANCE;
    }

    /** the account's devices (own, then shared to it), page from 1 */
    public Observable<GetDeviceListResult> getDeviceList(int requestId, final int page, final int pageSize) {
        return PlatformSupport.call(new Callable<GetDeviceListResult>() {
            @Override
            public GetDeviceListResult call() {
                CloudStore.User me = PlatformSupport.me();
                List<Device> all = new ArrayList<>();
                for (CloudStore.Device d : CloudStore.get().devicesOf(me.userId)) {
                    all.add(PlatformSupport.toDevice(d));
                }
                DeviceCache.getInstance().update(all);
                long from = (long) (Math.max(page, 1) - 1) * pageSize;
                long to = Math.min(all.size(), from + pageSize);
                return new GetDeviceListResult(from >= all.size() ? new ArrayList<Device>()
                        : new ArrayList<>(all.subList((int) from, (int) to)));
            }
        });
    }

    /** binds the device to the account; a device bound to another account is refused */
    public Observable<AddDeviceResult> addDevice(int requestId, final String deviceId, final String alias) {
        return PlatformSupport.call(new Callable<AddDeviceResult>() {
            @Override
            public AddDeviceResult call() {
                CloudStore.User me = PlatformSupport.me();
                if (!PlatformSupport.exists(deviceId)) {
                    throw error(PlatformSupport.E_NO_DEVICE, "no such device");
                }
                SimCamera camera = SimCameras.find(deviceId);
                CloudStore.Device known = CloudStore.get().device(deviceId);
                int type = camera != null ? camera.getDeviceType() : known != null ? known.deviceType : 16;
                CloudStore.Device d = CloudStore.get().addDevice(me.userId, deviceId, alias, type);
                if (d == null) {
                    throw error(PlatformSupport.E_DEVICE_OWNED, "device belongs to another account");
                }
                DeviceCache.getInstance().put(PlatformSupport.toDevice(d));
                return new AddDeviceResult();
            }
        });
    }

    /** renames a device the account owns; for a device only shared to it the reply says no */
    public Observable<SetDeviceAliasResult> setDeviceAlias(int requestId, final String deviceId, final String alias) {
        return PlatformSupport.call(new Callable<SetDeviceAliasResult>() {
            @Override
            public SetDeviceAliasResult call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore store = CloudStore.get();
                if (!store.canSee(me.userId, deviceId)) {
                    throw error(PlatformSupport.E_NO_DEVICE, "no such device");
                }
                CloudStore.Device d = store.device(deviceId);
                if (d.ownerId != me.userId || alias == null || alias.isEmpty()) {
                    return new SetDeviceAliasResult(false);
                }
                synchronized (store) {
                    d.alias = alias;
                }
                DeviceCache.getInstance().put(PlatformSupport.toDevice(d));
                return new SetDeviceAliasResult(true);
            }
        });
    }
}

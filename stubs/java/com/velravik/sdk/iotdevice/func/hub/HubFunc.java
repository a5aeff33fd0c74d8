/* Stand-in for the platform SDK's hub functions (outside code, not available): installed on a hub device,
 * it takes a sub device off the hub, which unbinds it from the owner in the stand-in cloud
 * (stub.cloud.CloudStore). */
package com.velravik.sdk.iotdevice.func.hub;

import com.velravik.sdk.iotdevice.func.base.NotSupportFuncException;
import com.velravik.sdk.iotdevice.func.hub.result.DeleteSubDeviceResult;
import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.entity.device.Device;

import java.util.concurrent.Callable;

import rx.Observable;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

import static stub.platform.PlatformSupport.error;

public class HubFunc {

    private Device hub;

    public void install(Device device) throws NotSupportFuncException {
        if (device == null || device.getProductTypes() == null || !device.getProductTypes().contains(ProductType.HUB)) {
            throw new NotSupportFuncException("not a hub: " + (device == null ? null : device.getDeviceId()));
        }
        hub = device;
    }

    public Observable<DeleteSubDeviceResult> deleteSubDevice(int requestId, final String subDeviceId) {
        return PlatformSupport.call(new Callable<DeleteSubDeviceResult>() {
            @Override
            public DeleteSubDeviceResult call() {
                if (hub == null) {
                    throw error(PlatformSupport.E_PARAM, "hub function not installed");
                }
                CloudStore.User me = PlatformSupport.me();
                PlatformSupport.ownDevice(me, subDeviceId);
                CloudStore.get().removeDevice(me.userId, subDeviceId);
                DeviceCache.getInstance().remove(subDeviceId);
                return new DeleteSubDeviceResult(hub.getDeviceId(), subDeviceId);
            }
        });
    }
}

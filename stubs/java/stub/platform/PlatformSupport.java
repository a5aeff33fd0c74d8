/* Stand-in helpers shared by the platform SDK's service stand-ins (com.velravik.sdk.*, outside code, not
 * available): they all work on the one stand-in cloud, stub.cloud.CloudStore, as the logged-in user of the
 * SDK's UserCache; results come as rx Observables on an io thread, failures as PlatformApiError with the
 * same error codes the stand-in REST server sends. */
package stub.platform;

import com.veldavio.common.utils.MD5Util;
import com.velravik.sdk.device.constant.DeviceType;
import com.velravik.sdk.platform.cache.User;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.constant.v3.message.ShareActionType;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.throwable.PlatformApiError;

import java.util.Collections;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;
import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;
import stub.cloud.RestServer;

public final class PlatformSupport {

    public static final int E_PARAM = Integer.parseInt(RestServer.E_PARAM);
    public static final int E_TOKEN = Integer.parseInt(RestServer.E_TOKEN);
    public static final int E_NO_ACCOUNT = Integer.parseInt(RestServer.E_NO_ACCOUNT);
    public static final int E_PASSWORD = Integer.parseInt(RestServer.E_PASSWORD);
    public static final int E_ACCOUNT_EXISTS = Integer.parseInt(RestServer.E_ACCOUNT_EXISTS);
    public static final int E_VALIDATE_CODE = Integer.parseInt(RestServer.E_VALIDATE_CODE);
    public static final int E_NO_DEVICE = Integer.parseInt(RestServer.E_NO_DEVICE);
    public static final int E_DEVICE_OWNED = Integer.parseInt(RestServer.E_DEVICE_OWNED);
    public static final int E_NOT_OWNER = Integer.parseInt(RestServer.E_NOT_OWNER);

    /** store SysMessage.type of the share messages: 100 + ShareActionType.ordinal() */
    public static final int SYS_SHARE_BASE = 100;

    private PlatformSupport() {
    }

    /** runs the call on an io thread when subscribed; a thrown PlatformApiError goes to onError */
    public static <T> Observable<T> call(Callable<T> callable) {
        return Observable.fromCallable(callable).subscribeOn(Schedulers.io());
    }

    public static PlatformApiError error(int code, String description) {
        return new PlatformApiError(code, description);
    }

    /** the store's user of the SDK's logged-in session */
    public static CloudStore.User me() {
        User user = UserCache.getCache().getUser();
        CloudStore.User u = user == null ? null : CloudStore.get().userByToken(user.getToken());
        if (u == null) {
            throw error(E_TOKEN, "not logged in");
        }
        return u;
    }

    /** the store's device the user owns */
    public static CloudStore.Device ownDevice(CloudStore.User me, String deviceId) {
        CloudStore.Device d = CloudStore.get().device(deviceId);
        if (d == null || !CloudStore.get().canSee(me.userId, deviceId)) {
            throw error(E_NO_DEVICE, "no such device");
        }
        if (d.ownerId != me.userId) {
            throw error(E_NOT_OWNER, "not the device's owner");
        }
        return d;
    }

    /** passwords go to the cloud as the app's REST client sends them: MD5, 32 lower-case hex digits */
    public static String md5(String text) {
        return MD5Util.MD5(text);
    }

    /** a device id exists when a camera with it is out there or the cloud has it bound */
    public static boolean exists(String deviceId) {
        return SimCameras.find(deviceId) != null || CloudStore.get().device(deviceId) != null;
    }

    /** the camera's own state when it is out there, else what the cloud last heard */
    public static OnlineType onlineType(String deviceId) {
        SimCamera camera = SimCameras.find(deviceId);
        if (camera != null) {
            if (!camera.isOnline()) {
                return OnlineType.OFFLINE;
            }
            return camera.isSleeping() ? OnlineType.SUSPEND : OnlineType.ONLINE;
        }
        CloudStore.Device d = CloudStore.get().device(deviceId);
        if (d == null) {
            return OnlineType.OTHER;
        }
        return d.online ? OnlineType.ONLINE : OnlineType.OFFLINE;
    }

    /** the cloud's device as the SDK hands it to the app (device type 22 is a doorbell) */
    public static Device toDevice(CloudStore.Device d) {
        Device device = new Device();
        device.setDeviceId(d.deviceId);
        device.setAlias(d.alias);
        CloudStore.User owner = CloudStore.get().user(d.ownerId);
        device.setOwnerAccount(owner == null ? null : owner.account);
        device.setOnlineType(onlineType(d.deviceId));
        boolean doorbell = d.deviceType == 22;
        device.setDeviceType(doorbell ? DeviceType.RING : DeviceType.IPC);
        device.setProductTypes(Collections.singletonList(doorbell ? ProductType.DOORBELL : ProductType.IPC));
        return device;
    }

    /** a share message to toUserId about an action of fromUserId on the device */
    public static CloudStore.SysMessage addShareMessage(long toUserId, ShareActionType type, long fromUserId,
                                                        String deviceId, long refId) {
        CloudStore store = CloudStore.get();
        synchronized (store) {
            CloudStore.SysMessage m = store.addSysMessage(toUserId, SYS_SHARE_BASE + type.ordinal(), deviceId);
            m.fromUserId = fromUserId;
            m.refId = refId;
            return m;
        }
    }

    /** the kind of a share message, or null for another message */
    public static ShareActionType shareType(CloudStore.SysMessage m) {
        int i = m.type - SYS_SHARE_BASE;
        return i >= 0 && i < ShareActionType.values().length ? ShareActionType.values()[i] : null;
    }

    /** the user's system message with this id (as text), or null */
    public static CloudStore.SysMessage sysMessage(long userId, String msgId) {
        for (CloudStore.SysMessage m : CloudStore.get().sysMessagesOf(userId)) {
            if (String.valueOf(m.id).equals(msgId)) {
                return m;
            }
        }
        return null;
    }
}

/* Stand-in for the platform SDK's share service (outside code, not available): the owner offers a device to
 * another account (the offer waits in the receiver's system messages until accepted) or cancels a share;
 * lists the accounts the owner's devices are shared with. Works on the stand-in cloud (stub.cloud.CloudStore). */
package com.velravik.sdk.platform.service;

import com.velravik.sdk.platform.constant.v3.message.ShareActionType;
import com.velravik.sdk.platform.share.ListDeviceSharerResult;
import com.velravik.sdk.platform.share.UserDeviceShareRequest;
import com.velravik.sdk.platform.share.UserDeviceShareResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

public class ShareService {

    private static final int OFFER = 1;
    private static final int CANCEL = 2;

    private static final ShareService INSTANCE = new ShareService();

    public static ShareService getInstance() {
        return INSTANCE;
    }

    /** one outcome per share, in order: action 1 offers the device, 2 cancels the share (or the offer) */
    public Observable<UserDeviceShareResult> shareOrCancelDevices(int requestId, final List<UserDeviceShareRequest.Share> shares) {
        return PlatformSupport.call(new Callable<UserDeviceShareResult>() {
            @Override
            public UserDeviceShareResult call() {
                CloudStore.User me = PlatformSupport.me();
                List<UserDeviceShareResult.UserDeviceShareResponseEntity> results = new ArrayList<>();
                for (UserDeviceShareRequest.Share share : shares) {
                    boolean ok;
                    if (share.action == OFFER) {
                        ok = offer(me, share.device_id, share.user_name);
                    } else if (share.action == CANCEL) {
                        ok = cancel(me, share.device_id, share.user_name);
                    } else {
                        ok = false;
                    }
                    results.add(new UserDeviceShareResult.UserDeviceShareResponseEntity(ok));
                }
                return new UserDeviceShareResult(results);
            }
        });
    }

    /** every account the user's own devices are shared with, and which devices */
    public Observable<ListDeviceSharerResult> getDeviceSharedUserList(int requestId) {
        return PlatformSupport.call(new Callable<ListDeviceSharerResult>() {
            @Override
            public ListDeviceSharerResult call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore store = CloudStore.get();
                Map<Long, List<String>> byUser = new LinkedHashMap<>();
                synchronized (store) {
                    for (CloudStore.Device d : store.devicesOf(me.userId)) {
                        if (d.ownerId != me.userId) {
                            continue;
                        }
                        for (Long userId : d.sharedTo) {
                            List<String> ids = byUser.get(userId);
                            if (ids == null) {
                                ids = new ArrayList<>();
                                byUser.put(userId, ids);
                            }
                            ids.add(d.deviceId);
                        }
                    }
                }
                List<ListDeviceSharerResult.DeviceSharedUserInfo> infos = new ArrayList<>();
                for (Map.Entry<Long, List<String>> e : byUser.entrySet()) {
                    CloudStore.User u = store.user(e.getKey());
                    if (u != null) {
                        infos.add(new ListDeviceSharerResult.DeviceSharedUserInfo(u.account, u.alias, e.getValue()));
                    }
                }
                return new ListDeviceSharerResult(infos);
            }
        });
    }

    private static boolean offer(CloudStore.User me, String deviceId, String account) {
        CloudStore store = CloudStore.get();
        synchronized (store) {
            CloudStore.Device d = store.device(deviceId);
            CloudStore.User to = store.user(account);
            if (d == null || to == null || d.ownerId != me.userId || to.userId == me.userId
                    || d.sharedTo.contains(to.userId) || pending(me.userId, to.userId, deviceId) != null) {
                return false;
            }
            CloudStore.ShareRequest r = store.addShareRequest(me.userId, to.userId, deviceId);
            PlatformSupport.addShareMessage(to.userId, ShareActionType.OWN_SHARE_DEVICE, me.userId, deviceId, r.id);
            return true;
        }
    }

    /** ends the share (the receiver gets a message) or withdraws an unanswered offer */
    private static boolean cancel(CloudStore.User me, String deviceId, String account) {
        CloudStore store = CloudStore.get();
        synchronized (store) {
            CloudStore.Device d = store.device(deviceId);
            CloudStore.User to = store.user(account);
            if (d == null || to == null || d.ownerId != me.userId) {
                return false;
            }
            CloudStore.ShareRequest r = pending(me.userId, to.userId, deviceId);
            if (r != null) {
                store.shareRequests.remove(r);
                for (int i = store.sysMessages.size() - 1; i >= 0; i--) {
                    if (store.sysMessages.get(i).refId == r.id) {
                        store.sysMessages.remove(i);
                    }
                }
                return true;
            }
            if (store.unshare(deviceId, to.userId)) {
                PlatformSupport.addShareMessage(to.userId, ShareActionType.OWNER_CANNEL_SHARE, me.userId, deviceId, 0);
                return true;
            }
            return false;
        }
    }

    private static CloudStore.ShareRequest pending(long fromUserId, long toUserId, String deviceId) {
        for (CloudStore.ShareRequest r : CloudStore.get().shareRequestsTo(toUserId)) {
            if (r.fromUserId == fromUserId && r.deviceId.equals(deviceId) && r.state == CloudStore.ShareRequest.PENDING) {
                return r;
            }
        }
        return null;
    }
}

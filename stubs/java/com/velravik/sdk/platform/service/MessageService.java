/* Stand-in for the platform SDK's message service (outside code, not available): a device's alarm messages
 * (the stand-in cloud's push records, stub.cloud.CloudStore, typed by the camera's alarm codes) and the
 * answer to a device offered to the account. */
package com.velravik.sdk.platform.service;

import com.velravik.sdk.platform.constant.v3.message.HandleShareType;
import com.velravik.sdk.platform.constant.v3.message.PushMsgType;
import com.velravik.sdk.platform.constant.v3.message.ShareActionType;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.sdk.platform.result.message.v3.HandleDeviceShareResult;
import com.velravik.sdk.platform.result.message.v4.GetPushMsgListResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

import static stub.platform.PlatformSupport.error;

public class MessageService {

    private static final MessageService INSTANCE = new MessageService();

    public static MessageService getService() {
        return INSTANCE;
    }

    /** accepts (the device becomes shared to the account) or refuses the offer of the message */
    public Observable<HandleDeviceShareResult> handleDeviceShare(int requestId, String deviceId, final String msgId,
                                                                 final HandleShareType type) {
        return PlatformSupport.call(new Callable<HandleDeviceShareResult>() {
            @Override
            public HandleDeviceShareResult call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore store = CloudStore.get();
                synchronized (store) {
                    CloudStore.SysMessage m = PlatformSupport.sysMessage(me.userId, msgId);
                    if (m == null || PlatformSupport.shareType(m) != ShareActionType.OWN_SHARE_DEVICE) {
                        throw error(PlatformSupport.E_PARAM, "no such share offer");
                    }
                    CloudStore.ShareRequest r = store.shareRequest(m.refId);
                    boolean accept = type == HandleShareType.AGREE;
                    if (r == null || !store.answerShareRequest(r.id, accept)) {
                        throw error(PlatformSupport.E_PARAM, "the offer was already answered or withdrawn");
                    }
                    m.read = true;
                    PlatformSupport.addShareMessage(r.fromUserId,
                            accept ? ShareActionType.RECIEVER_ACCEPT : ShareActionType.RECIEVER_REFUSE,
                            me.userId, r.deviceId, r.id);
                }
                return new HandleDeviceShareResult();
            }
        });
    }

    /**
     * The device's alarm messages older than beforeTime (ms), newest first, at most limit; channel 0 means
     * every channel, sinceTime 0 no lower bound.
     */
    public Observable<GetPushMsgListResult> getPushMsgListV4(int requestId, final String deviceId, final int channel,
                                                             final long sinceTime, final long beforeTime, final int limit) {
        return PlatformSupport.call(new Callable<GetPushMsgListResult>() {
            @Override
            public GetPushMsgListResult call() {
                CloudStore.User me = PlatformSupport.me();
                if (!CloudStore.get().canSee(me.userId, deviceId)) {
                    throw error(PlatformSupport.E_NO_DEVICE, "no such device");
                }
                List<PushMsg> list = new ArrayList<>();
                for (CloudStore.PushMsg p : CloudStore.get().pushMsgsOf(deviceId)) {
                    if (list.size() >= limit) {
                        break;
                    }
                    if (p.time < beforeTime && p.time >= sinceTime && (channel == 0 || p.channel == channel)) {
                        list.add(new PushMsg(String.valueOf(p.id), p.deviceId, type(p.type), p.time, p.video));
                    }
                }
                return new GetPushMsgListResult(list);
            }
        });
    }

    /** the camera's alarm codes (as in its alarm log) as the platform's message types */
    private static PushMsgType type(int alarmType) {
        switch (alarmType) {
            case 41:
                return PushMsgType.DOOR_BELL_PUSH;
            case 42:
                return PushMsgType.HUMAM_INDUCTION;
            case 43:
                return PushMsgType.LOW_BATTERY;
            case 44:
            case 45:
                return PushMsgType.MOTION;
            case 46:
                return PushMsgType.SENSOR_DETECT;
            default:
                return PushMsgType.OTHER;
        }
    }
}

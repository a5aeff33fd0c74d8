/* Stand-in for the platform SDK's system message service (outside code, not available): the account's
 * messages about shared devices (offers with their state, answers, cancelled shares) from the stand-in cloud
 * (stub.cloud.CloudStore); marking read and deleting them. Billing is not served, so no payment messages. */
package com.velravik.sdk.platform.message.system;

import com.velravik.sdk.platform.constant.v3.message.ShareActionType;
import com.velravik.sdk.platform.result.v5.message.DeleteSystemMsgResultV5;
import com.velravik.sdk.platform.result.v5.message.GetSysMsgListResultV5;
import com.velravik.sdk.platform.result.v5.message.SetSysMsgReadResultV5;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

import static stub.platform.PlatformSupport.error;

public class SystemMessageService {

    private static final SystemMessageService INSTANCE = new SystemMessageService();

    public static SystemMessageService getService() {
        return INSTANCE;
    }

    /** messages older than endTime (ms), newest first, at most count */
    public Observable<GetSysMsgListResultV5> getSysMsgListV5(int requestId, final long endTime, final int count) {
        return PlatformSupport.call(new Callable<GetSysMsgListResultV5>() {
            @Override
            public GetSysMsgListResultV5 call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore store = CloudStore.get();
                List<SdkBaseSysMsg> list = new ArrayList<>();
                synchronized (store) {
                    List<CloudStore.SysMessage> mine = store.sysMessagesOf(me.userId);
                    for (int i = mine.size() - 1; i >= 0 && list.size() < count; i--) {
                        CloudStore.SysMessage m = mine.get(i);
                        ShareActionType type = PlatformSupport.shareType(m);
                        if (type != null && m.time < endTime) {
                            list.add(toSdk(store, m, type));
                        }
                    }
                }
                return new GetSysMsgListResultV5(list);
            }
        });
    }

    public Observable<SetSysMsgReadResultV5> setSysMsgReadV5(int requestId, final String msgId) {
        return PlatformSupport.call(new Callable<SetSysMsgReadResultV5>() {
            @Override
            public SetSysMsgReadResultV5 call() {
                CloudStore.User me = PlatformSupport.me();
                synchronized (CloudStore.get()) {
                    CloudStore.SysMessage m = PlatformSupport.sysMessage(me.userId, msgId);
                    if (m == null) {
                        throw error(PlatformSupport.E_PARAM, "no such message");
                    }
                    m.read = true;
                }
                return new SetSysMsgReadResultV5();
            }
        });
    }

    public Observable<DeleteSystemMsgResultV5> deleteSysMsgV5(int requestId, boolean deleteAll, final List<String> msgIds) {
        return PlatformSupport.call(new Callable<DeleteSystemMsgResultV5>() {
            @Override
            public DeleteSystemMsgResultV5 call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore store = CloudStore.get();
                synchronized (store) {
                    for (String msgId : msgIds) {
                        CloudStore.SysMessage m = PlatformSupport.sysMessage(me.userId, msgId);
                        if (m != null) {
                            store.sysMessages.remove(m);
                        }
                    }
                }
                return new DeleteSystemMsgResultV5();
            }
        });
    }

    private static SdkShareSysMsg toSdk(CloudStore store, CloudStore.SysMessage m, ShareActionType type) {
        SdkShareSysMsg msg = new SdkShareSysMsg();
        msg.msgId = String.valueOf(m.id);
        msg.createTime = m.time;
        msg.deviceId = m.deviceId;
        CloudStore.Device d = store.device(m.deviceId);
        msg.deviceName = d != null && d.alias != null ? d.alias : m.deviceId;
        CloudStore.User from = store.user(m.fromUserId);
        CloudStore.User to = store.user(m.userId);
        msg.senderName = from == null ? null : from.account;
        msg.receiverName = to == null ? null : to.account;
        msg.shareType = type;
        if (type == ShareActionType.OWN_SHARE_DEVICE) {
            CloudStore.ShareRequest r = store.shareRequest(m.refId);
            if (r != null) {
                msg.status = r.state == CloudStore.ShareRequest.ACCEPTED ? SdkShareSysMsg.Status.AGREED
                        : r.state == CloudStore.ShareRequest.REFUSED ? SdkShareSysMsg.Status.REFUSED
                        : SdkShareSysMsg.Status.UNHANDLED;
            }
        }
        return msg;
    }
}

/* Stand-in for the platform SDK's cloud storage service (outside code, not available): the cloud service
 * state of device channels (billing is not served: a service is open only if the stand-in cloud,
 * stub.cloud.CloudStore, has it paid, which nothing here does) and signed addresses of kept cloud record
 * files and alarm clips, served by the stand-in REST server at /cloudfile/<name>. Record files are named
 * "<deviceId>/<channel>/<8-digit index>", the form the download helper steps through. */
package com.velravik.sdk.platform.service;

import com.velravik.sdk.platform.constant.cloud.CloudState;
import com.velravik.sdk.platform.constant.cloud.ServiceRecordType;
import com.velravik.sdk.platform.constant.cloud.ServiceType;
import com.velravik.sdk.platform.constant.cloud.UseType;
import com.velravik.sdk.platform.entity.cloud.CloudRecord;
import com.velravik.sdk.platform.entity.cloud.CloudSecurityToken;
import com.velravik.sdk.platform.entity.cloud.CloudStateInfo;
import com.velravik.sdk.platform.entity.cloud.DeviceChannel;
import com.velravik.sdk.platform.entity.cloud.MsgSecurityToken;
import com.velravik.sdk.platform.entity.cloud.SignInfo;
import com.velravik.sdk.platform.entity.cloud.UserCloudInfo;
import com.velravik.sdk.platform.request.cloud.GetCloudSecurityTokensRequest;
import com.velravik.sdk.platform.result.cloud.GetCloudRecordListResult;
import com.velravik.sdk.platform.result.cloud.GetCloudSecurityTokensResult;
import com.velravik.sdk.platform.result.cloud.GetCloudStateResult;
import com.velravik.sdk.platform.result.cloud.GetMsgSecurityTokensResult;
import com.velravik.sdk.platform.result.cloud.GetUserCloudInfoResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import stub.cloud.CloudStore;
import stub.cloud.RestServer;
import stub.platform.PlatformSupport;

import static stub.platform.PlatformSupport.error;

public class CloudService {

    /** cycle states of a subscription (as com.velravik.cloud.pay.braintree.SubscribeType numbers them) */
    private static final int CYCLE_NO_SUBSCRIBE = 0;
    private static final int CYCLE_ACTIVE = 1;
    private static final int CYCLE_EXPIRED = 5;
    private static final int SIGN_OK = 0;
    private static final int SIGN_NOT_FOUND = 1;

    private static final CloudService INSTANCE = new CloudService();

    public static CloudService getService() {
        return INSTANCE;
    }

    /** the account's service on each channel: unused and never opened unless paid */
    public Observable<GetUserCloudInfoResult> getUserCloudInfo(int requestId, ServiceType serviceType,
                                                               final List<DeviceChannel> channels, boolean withDetail) {
        return PlatformSupport.call(new Callable<GetUserCloudInfoResult>() {
            @Override
            public GetUserCloudInfoResult call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore store = CloudStore.get();
                List<UserCloudInfo> list = new ArrayList<>();
                synchronized (store) {
                    for (DeviceChannel ch : channels) {
                        CloudStore.CloudServiceState s = store.cloudService(ch.getDeviceId(), ch.getChanNo());
                        boolean paid = s.paid && store.canSee(me.userId, ch.getDeviceId());
                        int cycle = !paid ? CYCLE_NO_SUBSCRIBE
                                : s.expireTime < System.currentTimeMillis() ? CYCLE_EXPIRED : CYCLE_ACTIVE;
                        list.add(new UserCloudInfo(ch.getDeviceId(), ServiceRecordType.ALERT_RECORD,
                                paid ? UseType.USED : UseType.NOT_USED, paid ? s.expireTime : -1, cycle));
                    }
                }
                return new GetUserCloudInfoResult(list);
            }
        });
    }

    public Observable<GetCloudStateResult> getCloudState(int requestId, final List<DeviceChannel> channels) {
        return PlatformSupport.call(new Callable<GetCloudStateResult>() {
            @Override
            public GetCloudStateResult call() {
                PlatformSupport.me();
                CloudStore store = CloudStore.get();
                List<CloudStateInfo> list = new ArrayList<>();
                synchronized (store) {
                    for (DeviceChannel ch : channels) {
                        CloudState state;
                        if (store.device(ch.getDeviceId()) == null) {
                            state = CloudState.NOT_SUPPERT;
                        } else {
                            CloudStore.CloudServiceState s = store.cloudService(ch.getDeviceId(), ch.getChanNo());
                            state = s.paid && s.expireTime > System.currentTimeMillis() ? CloudState.OPENED : CloudState.NOT_OPEN;
                        }
                        list.add(new CloudStateInfo(ch.getDeviceId(), state));
                    }
                }
                return new GetCloudStateResult(list);
            }
        });
    }

    /** the channel's kept recordings overlapping [start, end] (ms), oldest first */
    public Observable<GetCloudRecordListResult> getCloudRecordList(int requestId, final String deviceId, final int channel,
                                                                   final long start, final long end) {
        return PlatformSupport.call(new Callable<GetCloudRecordListResult>() {
            @Override
            public GetCloudRecordListResult call() {
                CloudStore.User me = PlatformSupport.me();
                if (!CloudStore.get().canSee(me.userId, deviceId)) {
                    throw error(PlatformSupport.E_NO_DEVICE, "no such device");
                }
                List<CloudStore.CloudRecord> records = CloudStore.get().cloudRecords(deviceId, channel, start, end);
                sortByStart(records);
                List<CloudRecord> list = new ArrayList<>();
                for (CloudStore.CloudRecord r : records) {
                    list.add(new CloudRecord(r.startTime, r.endTime - r.startTime));
                }
                return new GetCloudRecordListResult(list);
            }
        });
    }

    /** the named items under the prefix, or else num record files from cur_time on */
    public Observable<GetCloudSecurityTokensResult> getCloudSecurityTokens(int requestId,
                                                                           final GetCloudSecurityTokensRequest.Request request) {
        return PlatformSupport.call(new Callable<GetCloudSecurityTokensResult>() {
            @Override
            public GetCloudSecurityTokensResult call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore store = CloudStore.get();
                if (!store.canSee(me.userId, request.getDevice_id())) {
                    throw error(PlatformSupport.E_NO_DEVICE, "no such device");
                }
                List<SignInfo> signs = new ArrayList<>();
                if (request.getItems() != null) {
                    for (String item : request.getItems()) {
                        String name = (request.getPrefix() == null ? "" : request.getPrefix()) + item;
                        signs.add(sign(me, name, store.file(name) != null));
                    }
                } else {
                    List<CloudStore.CloudRecord> records = store.cloudRecords(request.getDevice_id(),
                            request.getChan_no(), request.getCur_time(), Long.MAX_VALUE);
                    sortByStart(records);
                    for (int i = 0; i < records.size() && i < request.getNum(); i++) {
                        signs.add(sign(me, records.get(i).fileName, store.file(records.get(i).fileName) != null));
                    }
                }
                if (signs.isEmpty()) {
                    signs.add(sign(me, "", false));
                }
                List<CloudSecurityToken> tokens = new ArrayList<>();
                tokens.add(new CloudSecurityToken(prefix(), "?sign=", signs));
                return new GetCloudSecurityTokensResult(tokens);
            }
        });
    }

    /** the clip (type 2) or picture (other types) kept with the device's alarm message of that time */
    public Observable<GetMsgSecurityTokensResult> getMsgSecurityTokens(int requestId, final String deviceId,
                                                                       final long alarmTime, final int type) {
        return PlatformSupport.call(new Callable<GetMsgSecurityTokensResult>() {
            @Override
            public GetMsgSecurityTokensResult call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore store = CloudStore.get();
                if (!store.canSee(me.userId, deviceId)) {
                    throw error(PlatformSupport.E_NO_DEVICE, "no such device");
                }
                List<SignInfo> signs = new ArrayList<>();
                for (CloudStore.PushMsg p : store.pushMsgsOf(deviceId)) {
                    String name = type == 2 ? p.video : p.picture;
                    if (p.time == alarmTime && name != null && store.file(name) != null) {
                        signs.add(sign(me, name, true));
                    }
                }
                if (signs.isEmpty()) {
                    signs.add(sign(me, "", false));
                }
                List<MsgSecurityToken> tokens = new ArrayList<>();
                tokens.add(new MsgSecurityToken(prefix(), "?sign=", signs));
                return new GetMsgSecurityTokensResult(tokens);
            }
        });
    }

    private static void sortByStart(List<CloudStore.CloudRecord> records) {
        Collections.sort(records, new Comparator<CloudStore.CloudRecord>() {
            @Override
            public int compare(CloudStore.CloudRecord a, CloudStore.CloudRecord b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
    }

    private static String prefix() {
        return RestServer.start() + "/cloudfile/";
    }

    private static SignInfo sign(CloudStore.User me, String name, boolean found) {
        return found ? new SignInfo(SIGN_OK, name, PlatformSupport.md5(name + ":" + me.token))
                : new SignInfo(SIGN_NOT_FOUND, name, "");
    }
}

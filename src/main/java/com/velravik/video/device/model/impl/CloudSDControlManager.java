/*
 * Answers a screen's questions about one device's SD card and cloud recordings. setId must run
 * first, because every request except the push-message one reads the device it looks up; without
 * it the requests have no device to use. The SD card state comes from the device SDK. The SD card
 * record list comes from the camera: a listener for its reply is registered, then a request is
 * sent, and the listener is removed once a record list reply, or a send failure, arrives. Cloud
 * state, lists and play sources come from the platform service and are delivered on the main
 * thread. Each answer goes to the OnCallbackListener, and is dropped if none is set.
 */
package com.velravik.video.device.model.impl;

import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.CloudRecordPlayInfo;
import com.velravik.player.entity.SdRecord;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.device.service.response.GetBaseInfoResponse;
import com.velravik.sdk.platform.entity.cloud.CloudRecord;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.sdk.platform.result.cloud.GetCloudRecordListResult;
import com.velravik.sdk.utils.LogUtil;
import com.velravik.video.cloud.CloudHelper;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.device.bean.CloudRecordInfo;
import com.velravik.video.device.constant.AchieveType;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.model.ControlManager;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * SD card and cloud recordings of one device. SD card state comes from the device SDK and the SD
 * card's record list from the camera itself (get_recordfile_bytime.cgi through extend data);
 * cloud state and cloud records come from the platform. Answers go to the OnCallbackListener,
 * those of rx requests on the main thread.
 */
public class CloudSDControlManager extends ControlManager {

    private static final String TAG = CloudSDControlManager.class.getSimpleName();
    /**
     * Value that a camera reply's "cmd" field must hold for the reply to be read as a record list.
     */
    private static final int CMD_RECORD_FILE_LIST = 0x6109;
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Callback of the latest SD card list request, with the device id it is registered under; kept
     * so that a new request or a finished reply can remove it.
     */
    private OnExtendDataCallback sdRecordCallback;
    private String sdRecordDeviceId;

    public CloudSDControlManager(VideoDataType type) {
        videoDataType = type;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        // Searched in SystemValue.mDNDeviceList; null when the id is not listed.
        device = findDevice(id);
    }

    private static Device findDevice(String deviceId) {
        // Linear scan that returns the first match; entries without a Device are skipped.
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            SHIXDeviceBean deviceBean = SystemValue.mDNDeviceList.get(i);
            Device dev = deviceBean.getDnDevice();
            if (dev != null && dev.getDeviceId().equals(deviceId)) {
                return dev;
            }
        }
        return null;
    }

    // ---- SD card ----

    @Override
    public void getSdState() {
        // No observeOn here, so the listener runs on whatever thread the SDK answers on; a failure
        // is only logged and the listener hears nothing.
        Velravik.get().getDeviceSdk().command().getBaseInfo(device.getCmdDeviceInfo())
                .subscribe(new Action1<GetBaseInfoResponse>() {
                    @Override
                    public void call(GetBaseInfoResponse response) {
                        if (onCallbackListener != null) {
                            onCallbackListener.onSDStateCallback(response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(TAG, "getSdState " + throwable);
                    }
                });
    }

    @Override
    public void getSDRecordList(long startTime) {
        // Channel 1 by default, as with the other single-argument requests.
        getSDRecordList(startTime, 1);
    }

    /**
     * Asks the camera for the SD card recordings of the day that starts at startTime (ms). The
     * camera answers through extend data; the answer is reported as CloudRecordInfo items.
     */
    @Override
    public void getSDRecordList(long startTime, int channel) {
        // Captured, so the callbacks remove themselves under this id even if the device changes
        // afterwards.
        final String deviceId = device.getDeviceId();
        // Only one list request waits at a time: the previous callback is removed, so an older
        // reply cannot also report.
        if (sdRecordCallback != null) {
            unregisterSDRecordCallback(sdRecordDeviceId, sdRecordCallback);
        }
        final OnExtendDataCallback callback = new OnExtendDataCallback() {
                    @Override
                    public void onRecieve(String fromId, MsgType type, byte[] data) {
                        // The reply bytes are decoded with the platform's default charset.
                        ArrayList<CloudRecordInfo> records = parseSDRecordList(new String(data));
                        // Extend data that is not a record list is ignored and the callback stays
                        // registered for the real reply. A record list reply with a non-zero
                        // result removes the callback without telling the listener.
                        if (records == null) {
                            if (isSDRecordListError(new String(data))) {
                                unregisterSDRecordCallback(deviceId, this);
                            }
                            return;
                        }
                        // Removed before reporting, so that later extend data cannot report a
                        // second list.
                        unregisterSDRecordCallback(deviceId, this);
                        if (onCallbackListener != null) {
                            onCallbackListener.onRecordListCallback(records);
                        }
                    }
                };
        // Registered before the request is sent, so that a fast reply is not missed.
        sdRecordCallback = callback;
        sdRecordDeviceId = deviceId;
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher()
                .register(deviceId, callback);
        JSONObject obj = new JSONObject();
        try {
            // The camera takes seconds. For example, startTime 1,700,000,000,000 ms gives a
            // record_startime of 1,700,000,000 and a record_endtime of 1,700,086,400.
            obj.put("record_startime", startTime / 1000);
            obj.put("record_endtime", (startTime + DAY_MS) / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendExtendDataRequest request = new SendExtendDataRequest();
        request.setCh_no(channel);
        // The request text is the cgi query followed directly by the JSON object's text, sent on
        // the given channel.
        request.setData(("get_recordfile_bytime.cgi?user=admin&pwd=a123&" + obj.toString()).getBytes());
        Velravik.get().getDeviceSdk().command().sendExtendData(device.getCmdDeviceInfo(), request)
                .subscribe(new Action1<BaseCmdResponse>() {
                    @Override
                    public void call(BaseCmdResponse response) {
                        // Only the sending is confirmed here; the list itself arrives through the
                        // callback above.
                        LogUtil.d(TAG, "get_recordfile_bytime sent " + response.getCode());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(TAG, "get_recordfile_bytime " + throwable);
                        // If the request cannot be sent, the callback is removed and the listener
                        // is not told.
                        unregisterSDRecordCallback(deviceId, callback);
                    }
                });
    }

    private void unregisterSDRecordCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(deviceId, callback);
        // The field is cleared only while it still holds this callback, so an old callback that
        // removes itself leaves a newer request's reference in place.
        if (sdRecordCallback == callback) {
            sdRecordCallback = null;
        }
    }

    private static boolean isSDRecordListError(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // optInt gives 0 for a missing key, so a reply without "result" counts as no error.
            return json.optInt("cmd") == CMD_RECORD_FILE_LIST && json.optInt("result") != 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The recordings of a record list reply (times in seconds), or null when the data is not
     * a successful record list reply.
     */
    private static ArrayList<CloudRecordInfo> parseSDRecordList(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // getInt throws JSONException for a missing key, which the catch below turns into
            // null.
            if (json.getInt("result") != 0 || json.getInt("cmd") != CMD_RECORD_FILE_LIST) {
                return null;
            }
            ArrayList<CloudRecordInfo> records = new ArrayList<CloudRecordInfo>();
            // Entries are named record_starttime0[i] and record_endtime0[i], with i running from 0
            // to record_num0 - 1.
            int num = json.getInt("record_num0");
            for (int i = 0; i < num; i++) {
                long start = Long.valueOf(json.getString("record_starttime0[" + i + "]"));
                long end = Long.valueOf(json.getString("record_endtime0[" + i + "]"));
                // Entries with an end of 0 are skipped. Seconds become milliseconds: start 100 and
                // end 160 give CloudRecordInfo(100000, 60000).
                if (end != 0) {
                    records.add(new CloudRecordInfo(start * 1000, (end - start) * 1000));
                }
            }
            return records;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void getSDRecordPlayInfo(long startTime) {
        getSDRecordPlayInfo(startTime, 1);
    }

    /**
     * Makes the player source for the SD card recording that starts at startTime (s).
     */
    @Override
    public void getSDRecordPlayInfo(long startTime, int channel) {
        List<SdRecord> records = new ArrayList<SdRecord>();
        // No request is made: the source is built at once and reported on the caller's thread. Its
        // id is the device id, an underscore and the start time.
        records.add(new SdRecord(device.getDeviceId() + "_" + startTime, startTime, channel));
        SdRecordDevice sdDevice = new SdRecordDevice(device, records);
        if (onCallbackListener != null) {
            onCallbackListener.onSDRecordStartCallback(sdDevice);
        }
    }

    // ---- cloud ----

    @Override
    public void getCloudState() {
        // A failure is only logged; the listener gets no state.
        CloudHelper.getCloudInfoByDevice(device, AchieveType.SERVER_ONLY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeviceCloudInfo>() {
                    @Override
                    public void call(DeviceCloudInfo info) {
                        if (onCallbackListener != null) {
                            onCallbackListener.onCloudStateCallback(info);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(TAG, "getCloudState " + throwable);
                    }
                });
    }

    @Override
    public void getCloudStateByList(List<Device> devices) {
        // The whole list comes back in one answer; a failure is only logged.
        CloudHelper.getCloudInoByDevList(devices)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DeviceCloudInfo>>() {
                    @Override
                    public void call(List<DeviceCloudInfo> infos) {
                        if (onCallbackListener != null) {
                            onCallbackListener.onCloudStateListCallback(infos);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(TAG, "getCloudStateByList " + throwable);
                    }
                });
    }

    /**
     * The result is mapped to its record list, so callers see plain CloudRecord items.
     */
    private Observable<List<CloudRecord>> requestCloudRecords(String deviceId, int channel, long start, long end) {
        return Velravik.get().getCloudService()
                .getCloudRecordList(1, deviceId, channel, start, end)
                .map(new Func1<GetCloudRecordListResult, List<CloudRecord>>() {
                    @Override
                    public List<CloudRecord> call(GetCloudRecordListResult result) {
                        return result.getCloudRecords();
                    }
                });
    }

    @Override
    public void getCloudRecordList(long startTime) {
        getCloudRecordList(startTime, 1);
    }

    /**
     * The cloud recordings of the day that starts at startTime (ms). A failed request is
     * reported as a day without recordings, so screens counting the answers still get one.
     */
    @Override
    public void getCloudRecordList(long startTime, int channel) {
        // The window runs from startTime to startTime + DAY_MS, both in milliseconds.
        requestCloudRecords(device.getDeviceId(), channel, startTime, startTime + DAY_MS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CloudRecord>>() {
                    @Override
                    public void call(List<CloudRecord> cloudRecords) {
                        ArrayList<CloudRecordInfo> records = new ArrayList<CloudRecordInfo>();
                        for (CloudRecord record : cloudRecords) {
                            // Start time and length are copied unchanged.
                            records.add(new CloudRecordInfo(record.getStart_time(), record.getTime_len()));
                        }
                        if (onCallbackListener != null) {
                            onCallbackListener.onRecordListCallback(records);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(TAG, "getCloudRecordList " + throwable);
                        if (onCallbackListener != null) {
                            // A failed request is reported as an empty list.
                            onCallbackListener.onRecordListCallback(new ArrayList<CloudRecordInfo>());
                        }
                    }
                });
    }

    @Override
    public void getCloudRecordPlayInfo(long startTime) {
        getCloudRecordPlayInfo(startTime, 1);
    }

    @Override
    public void getCloudRecordPlayInfo(long startTime, int channel) {
        requestCloudPlayInfo(device, startTime, channel);
    }

    /** The alarm's clip: the cloud recording at the time the message was made. */
    @Override
    public void getCloudRecordPlayInfoByPushMsg(PushMsg pushMsg) {
        // Looked up in the same list as setId uses, so this works without setId having run; an
        // unlisted device gets code -1 at once.
        Device msgDevice = findDevice(pushMsg.getDeviceId());
        if (msgDevice == null) {
            if (onCallbackListener != null) {
                onCallbackListener.onCloudRecordStartCallback(false, -1, null);
            }
            return;
        }
        // Uses channel 1 and the message's creation time.
        requestCloudPlayInfo(msgDevice, pushMsg.getCreateTime(), 1);
    }

    /**
     * Makes the player source for the cloud recording that runs at time (ms), or else the next
     * one within a day. Code 0 when one is found, -1 when there is none, -2 when the request
     * failed.
     */
    private void requestCloudPlayInfo(final Device playDevice, final long time, int channel) {
        // The window reaches a day back, so a recording that started the day before and is still
        // running at time can be found; it reaches a day forward for the next one.
        requestCloudRecords(playDevice.getDeviceId(), channel, time - DAY_MS, time + DAY_MS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CloudRecord>>() {
                    @Override
                    public void call(List<CloudRecord> cloudRecords) {
                        CloudRecord found = null;
                        for (CloudRecord record : cloudRecords) {
                            // The first record that covers time wins and ends the loop. Otherwise
                            // the first record that starts at or after time is kept. For example,
                            // with [100,150) and [200,260), time 210 picks the second because it
                            // covers 210, and time 170 also picks it, as the first start at or
                            // after 170.
                            if (record.getStart_time() <= time && time < record.getStart_time() + record.getTime_len()) {
                                found = record;
                                break;
                            }
                            if (found == null && record.getStart_time() >= time) {
                                found = record;
                            }
                        }
                        // Checked after the search, so with no listener the answer is dropped.
                        if (onCallbackListener == null) {
                            return;
                        }
                        if (found == null) {
                            onCallbackListener.onCloudRecordStartCallback(false, -1, null);
                            return;
                        }
                        List<CloudRecordPlayInfo> playInfos = new ArrayList<CloudRecordPlayInfo>();
                        // The id is the device id, an underscore and the start time, as with SD
                        // card sources.
                        playInfos.add(new CloudRecordPlayInfo(playDevice.getDeviceId() + "_" + found.getStart_time(),
                                found.getStart_time(), found.getTime_len()));
                        // The source gets the requested time, not the found record's start.
                        onCallbackListener.onCloudRecordStartCallback(true, 0,
                                new CloudRecordDevice(playDevice, time, playInfos));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(TAG, "getCloudRecordPlayInfo " + throwable);
                        if (onCallbackListener != null) {
                            onCallbackListener.onCloudRecordStartCallback(false, -2, null);
                        }
                    }
                });
    }
}

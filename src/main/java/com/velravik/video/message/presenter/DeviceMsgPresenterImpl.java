/*
 * Loads a device's alarm list for a view. checkCloudInfo first decides whether the device has an
 * active cloud subscription and stores that in hasOpenedCloud, then calls loadWarningMessage.
 * loadWarningMessage fetches one page of push messages, drops visitor messages and turns each of
 * the rest into a WarningMessage through buildWarningMessage. Each message takes the current cloud
 * flag and a localized title from getWarnMsgDesc. The sorted list then goes to the view on the
 * main thread. The order matters: hasOpenedCloud must be set before the list is converted, because
 * each message copies whatever value the flag holds at that moment.
 */
package com.velravik.video.message.presenter;

import android.content.Context;
import android.content.res.Resources;

import com.velravik.sdk.cloud.v5.CloudService;
import com.velravik.sdk.cloud.v5.GetFreeServiceStateResult;
import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.constant.v3.message.DoorbellAction;
import com.velravik.sdk.platform.constant.v3.message.PushMsgType;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.sdk.platform.result.message.v4.GetPushMsgListResult;
import com.velravik.sdk.utils.device.DeviceHelper;
import com.velravik.video.cloud.CloudHelper;
import com.velravik.video.cloud.model.CloudDetailState;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.device.constant.AchieveType;
import com.velravik.video.message.model.WarningMessage;
import com.velravik.video.message.model.WarningMessageManager;
import com.velravik.video.message.view.DeviceMsgView;
import com.msharepro.camera.R;
import com.veldavio.microshare.MicroShareApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class DeviceMsgPresenterImpl implements DeviceMsgPresenter {

    /**
     * Held weakly so the presenter does not keep a destroyed view alive; each callback checks
     * get() and silently drops results once the view is gone.
     */
    private WeakReference<DeviceMsgView> viewInterface;
    private WarningMessageManager dataManager;
    private Context context;
    /**
     * Written only by checkCloudInfo and read in buildWarningMessage. A direct call to
     * loadWarningMessage reuses the last value, which is false before checkCloudInfo has ever
     * finished.
     */
    private boolean hasOpenedCloud;

    public DeviceMsgPresenterImpl(DeviceMsgView view, Context context) {
        this.viewInterface = new WeakReference<>(view);
        this.dataManager = WarningMessageManager.getInstance();
        this.context = context;

    }

    @Override
    public void loadWarningMessage(String deviceId, long start, int limit) {
        // observeOn comes before map, so the conversion, the sort and the getString lookups inside
        // getWarnMsgDesc all run on the main thread, not just the view callback.
        dataManager.getMessageListFromApi(71, deviceId, start, limit)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<GetPushMsgListResult, List<WarningMessage>>() {
                    @Override
                    public List<WarningMessage> call(GetPushMsgListResult getPushMsgListResult) {
                        List<WarningMessage> warningMessages = new ArrayList<>();
                        // A null result or a null message list produces an empty list for the
                        // view, not an error.
                        if (getPushMsgListResult != null && getPushMsgListResult.getMsgs() != null) {
                            for (PushMsg pushMsg : getPushMsgListResult.getMsgs()) {
                                if (pushMsg.getMsgType() != PushMsgType.VISITOR) {    // 去掉来访者消息
                                    warningMessages.add(buildWarningMessage(pushMsg));
                                }
                            }
                        }
                        // Uses the natural ordering WarningMessage gets through its superclass,
                        // which must implement Comparable for this call to compile.
                        Collections.sort(warningMessages);

                        return warningMessages;
                    }
                }).subscribe(new Action1<List<WarningMessage>>() {
            @Override
            public void call(List<WarningMessage> warningMessages) {
                if (viewInterface.get() != null) {
                    viewInterface.get().onLoadWarningMessage(warningMessages);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The view gets getMessage() as it is, which may be null for exceptions built
                // without a message.
                if (viewInterface.get() != null) {
                    viewInterface.get().onHandleFailed(throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void checkCloudInfo(final String device_id) {
        Device device = DeviceCache.getInstance().getDevice(device_id);

        if (DeviceHelper.isVideoDevice(device)) {
            // 开通了云存储 并且 在有效期内
            Observable.zip(CloudHelper.getCloudInfoByDevice(device, AchieveType.SERVER_ONLY),
                    CloudService.getInstance().getFreeServiceState(333),
                    new Func2<DeviceCloudInfo, GetFreeServiceStateResult, WrapDeviceCloudInfo>() {
                        @Override
                        public WrapDeviceCloudInfo call(DeviceCloudInfo deviceCloudInfo, GetFreeServiceStateResult freeServiceStateResult) {
                            // zip emits only after both requests succeed. If either one fails,
                            // including the free-service query, the error callback runs instead.
                            return new WrapDeviceCloudInfo(deviceCloudInfo, freeServiceStateResult.getState() == 0);
                        }
                    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<WrapDeviceCloudInfo>() {
                        @Override
                        public void call(WrapDeviceCloudInfo wrapDeviceCloudInfo) {
                            // Only OPENED_NORMAL and NEAR_EXPIRE count as opened; every other
                            // cloud state leaves the flag false.
                            hasOpenedCloud = Arrays.asList(CloudDetailState.OPENED_NORMAL, CloudDetailState.NEAR_EXPIRE).contains(wrapDeviceCloudInfo.deviceCloudInfo.getCloudState());
                            // start is set 10 × 60 × 1000 = 600,000 ms past now; for example, now
                            // = 1,000,000 gives start = 1,600,000. The page size is 30. The flag
                            // is set on the line above first, so the messages built from this load
                            // carry it.
                            loadWarningMessage(device_id, System.currentTimeMillis() + 10 * 60 * 1000, 30);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed cloud lookup still loads the list, with every entry marked
                            // as not cloud-opened, so the view is never left without data.
                            hasOpenedCloud = false;
                            loadWarningMessage(device_id, System.currentTimeMillis() + 10 * 60 * 1000, 30);
                        }
                    });
        } else {
            // Non-video devices skip both cloud requests and are always treated as having no cloud
            // service.
            hasOpenedCloud = false;
            loadWarningMessage(device_id, System.currentTimeMillis() + 10 * 60 * 1000, 30);
        }
    }


    /**
     * Pairs the two zipped results so the subscriber receives them as one item; only
     * deviceCloudInfo is read here.
     */
    public static class WrapDeviceCloudInfo {
        public DeviceCloudInfo deviceCloudInfo;
        public boolean freeCloudServiceAvailable;

        public WrapDeviceCloudInfo(DeviceCloudInfo deviceCloudInfo, boolean freeCloudServiceAvailable) {
            this.deviceCloudInfo = deviceCloudInfo;
            this.freeCloudServiceAvailable = freeCloudServiceAvailable;
        }
    }


    /**
     * Copies the push id into the message id and the creation time into the UTC time. The cloud
     * flag is read from hasOpenedCloud at this moment rather than from the message.
     */
    private WarningMessage buildWarningMessage(PushMsg pushMsg) {
        WarningMessage warningMsg = new WarningMessage();
        warningMsg.setPushMsg(pushMsg);
        warningMsg.setId(pushMsg.getPushId());
        warningMsg.setUtcTime(pushMsg.getCreateTime());
        warningMsg.setDeviceId(pushMsg.getDeviceId());
        warningMsg.setMsgTitle(getWarnMsgDesc(pushMsg));
        warningMsg.setCloudOpened(hasOpenedCloud);
        return warningMsg;
    }


    /**
     * Static and based on the application's resources rather than the presenter's context, so it
     * can label a PushMsg without a presenter instance. Unlike WarningMessageType, it also covers
     * types such as SOS, WATERLOGGING, DEV_ONLINE and SYSTEM.
     */
    public static String getWarnMsgDesc(PushMsg msg) {
        Resources res = MicroShareApplication.get().getResources();
        StringBuilder sb = new StringBuilder();

        // Needed because a switch on a null enum throws NullPointerException; a null type gets the
        // generic "other" label instead.
        if (msg.getMsgType() != null) {
            switch (msg.getMsgType()) {
                case MOTION:
                    sb.append(res.getString(R.string.warn_message_motion));
                    break;
                case SOUND:
                    sb.append(res.getString(R.string.warn_message_sound));
                    break;
                case INFRARED:
                    sb.append(res.getString(R.string.warn_message_infrared));
                    break;
                case OTHER:
                    sb.append(res.getString(R.string.warn_message_other));
                    break;
                case HUMAM_INDUCTION:
                    sb.append(res.getString(R.string.warn_message_human_induction));
                    break;
                case SMOKE_DETECTOR:
                    sb.append(res.getString(R.string.warn_message_smoke));
                    break;
                case DOOR_MAGNETIC_OPEN:
                    sb.append(res.getString(R.string.warn_message_menci_open));
                    break;
                case GLASS_BROKEN:
                    sb.append(res.getString(R.string.warn_message_glass_broken));
                    break;
                case DOOR_BELL_PUSH:
                    if (msg.getDoorBellAction() == DoorbellAction.UNLOCK) {
                        // Builds "<reporter name> <answered text>". StringBuilder.append of a null
                        // String writes the text "null", so a missing name shows as "null
                        // answered…".
                        sb.append(msg.getReporterAccLikeName()).append(" ").append(res.getString(R.string.warn_message_answered));
                    } else {
                        sb.append(res.getString(R.string.warn_message_missed_call));
                    }
                    break;
                case LOW_BATTERY:
                    sb.append(res.getString(R.string.warn_message_low_battery));
                    break;
                case PASSWD_INCORRECT:
                    sb.append(res.getString(R.string.warn_message_wrong_password));
                    break;
                case SOS:
                    sb.append(res.getString(R.string.warn_message_sos));
                    break;
                case WATERLOGGING:
                    sb.append(res.getString(R.string.warn_message_water_stains));
                    break;
                case DEV_OFFLINE:
                    sb.append(res.getString(R.string.warn_message_offline));
                    break;
                case DEV_ONLINE:
                    sb.append(res.getString(R.string.warn_message_online));
                    break;
                case BATTERY_POWERED:
                    sb.append(res.getString(R.string.warn_message_battery_powered));
                    break;
                case SENSOR_DETECT:
                    sb.append(res.getString(R.string.warn_message_sensor));
                    break;
                case VLOST:
                    sb.append(res.getString(R.string.warn_message_video_lost));
                    break;
                case VMASK:
                    sb.append(res.getString(R.string.warn_message_video_block));
                    break;
                case DISKFULL:
                    sb.append(res.getString(R.string.warn_message_disk_full));
                    break;
                case DISKERR:
                    sb.append(res.getString(R.string.warn_message_disk_error));
                    break;
                case DISK_NO_FORMAT:
                    sb.append(res.getString(R.string.warn_message_disk_not_formatted));
                    break;
                case GARAGE_DOOR_TOGGLE:
                    sb.append(res.getString(R.string.warn_message_garage_state_change));
                    break;
                case GARAGE_DOOR_CLOSE:
                    sb.append(res.getString(R.string.warn_message_garage_close));
                    break;
                case GARAGE_DOOR_OPEN:
                    sb.append(res.getString(R.string.warn_message_garage_open));
                    break;
                case SYSTEM:
                    sb.append(res.getString(R.string.warn_message_device_sys_msg));
                    break;
                case DOOR_MAGNETIC_CLOSE:
                    sb.append(res.getString(R.string.warn_message_menci_close));
                    break;
                case SENSOR_BELL_PUSH:
                    sb.append(res.getString(R.string.warn_message_sensorbell_press));
                    break;
                // Any type not listed, including VISITOR and SENSOR_DETECT's neighbours added
                // later, gets the generic "other" label.
                default:
                    sb.append(res.getString(R.string.warn_message_other));
                    break;
            }
        } else {
            sb.append(res.getString(R.string.warn_message_other));
        }
        return sb.toString();
    }
}

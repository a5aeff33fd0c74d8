/*
 * Shows and edits a battery doorbell's alarm settings: motion detection on or off, its
 * sensitivity, the recording length after detection, and the tamper alarm. The low-battery,
 * message and doorbell recording values are read and sent back unchanged. On create, one of two
 * transports, chosen by SystemValue.shix_devicetype, fetches the settings as JSON into the int
 * fields, and handler message 1 renders them through setAlarmInfo. The switches and the shared
 * picker edit those fields, and Save serializes them under the same JSON keys over the same
 * transport. Lifecycle hooks start and stop delay sleep and release whichever listener the chosen
 * path registered.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.entity.device.Device;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.sdk.DeviceSDK;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 电池门铃
 */
public class DoorBellAlarmSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {

    private static final String TAG = DoorBellAlarmSettingActivity.class.getSimpleName();

    /**
     * Row that opens the sensitivity picker; it is visible only while motion detection is on.
     */
    private LinearLayout llPir;
    /**
     * Row that opens the record-length picker; it is visible only when both motion detection and
     * the video switch are on.
     */
    private LinearLayout llVideo;
    //拆除
    private LinearLayout llDismantle;
    /**
     * Divider views that are shown and hidden together with the row each one follows.
     */
    private View linePir, lineDismantle, lineVideo;

    private TextView tvPirSensitivity;
    private TextView tvVideoRecordTimes;

    private SwitchView svPir, svVideo, svDismantle;

    private DeviceSDK deviceSDK;
    private long userId;
    private int deviceType;//设备类型
    private int pirEnable;//人体检测开关 1：开启，0：关闭
    private int pirSensitivity;//人体检测灵敏度 0：低，1：中，2：高
    private int disMantleEnable;//防拆报警：1，开启   0，关闭
    private int lowBatAlert;//低电量报警：1，开启   0，关闭
    /**
     * A value of 0 means recording is off: setAlarmInfo then turns the video switch off, and Save
     * sends 0 whenever that switch is off.
     */
    private int videoRecordTime;//人体检测后录制视频长度： 1：20s ，2：40s  3：60s
    //留言
    private int messageRecord;
    /**
     * These four values have no control on this screen; they are copied from the reply and written
     * back as they were read.
     */
    private int messageRecordTimes;
    // 门铃
    private int doorbellrecord;
    private int doorbellrecord_times;

    /**
     * Entries run 20s, 40s, 60s, so picker index i maps to videoRecordTime i + 1.
     */
    private ArrayList<String> timeList;
    /**
     * Entries run high to low, the reverse of the pirSensitivity codes, so picker index i maps to
     * code 2 - i.
     */
    private ArrayList<String> sensitivityList;

    /**
     * A single picker serves both rows; onClick reloads its list and title each time it opens.
     */
    private OptionsPickerView pvOptions;

    /**
     * Set by either reply path once a settings reply is recognised, and read by the timeout
     * message to decide whether to toast a failure.
     */
    private boolean isGetSuccess = false;

    /**
     * Tells the picker listener which list is loaded, so it knows which field and label a
     * selection updates.
     */
    private boolean isSelectVideoTimes = false;

    /**
     * Assigned only on the shix_devicetype 1 path, and only that path's save, resume and destroy
     * code reads it.
     */
    private Device dnSHIXDevice;

    /**
     * Message 1 renders the fields, message 2 is the five-second fetch timeout, and message 3
     * reports a save result from onSetParamsResult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both reply paths send message 1 instead of touching views directly, so every view
            // update runs on this handler's thread.
            if (msg.what == 1) {
                setAlarmInfo();
            } else if (msg.what == 2) {
                hideLoading();
                // A reply that arrived in time has already set isGetSuccess, so the timeout then
                // only clears the loading view.
                if (!isGetSuccess) {
                    showToast(getString(R.string.alarm_getparams_failed));
                }
            } else if (msg.what == 3) {
                // A result of 0 keeps the screen open for another try; any other value toasts
                // success and closes it.
                if (msg.arg1 == 0) {
                    showToast(getResources().getString(R.string.alarm_set_failed));
                } else {
                    showToast(getResources().getString(R.string.alarm_set_success));
                    finish();
                }
            }
        }
    };

    /**
     * Copies the fields into the switches, labels and row visibility. The video row is set from
     * videoRecordTime first, and the motion block runs after it, so pirEnable 0 hides the video
     * row whatever the record time is.
     */
    private void setAlarmInfo() {
        if (disMantleEnable == 0)

        {
            svDismantle.setOpened(false);
        } else {
            svDismantle.setOpened(true);
        }

        // Codes outside 0 to 2 leave the label with its previous text.
        switch (pirSensitivity)

        {
            case 0:
                tvPirSensitivity.setText(getResources().getString(R.string.select_voice_low));
                break;
            case 1:
                tvPirSensitivity.setText(getResources().getString(R.string.select_voice_middle));
                break;
            case 2:
                tvPirSensitivity.setText(getResources().getString(R.string.select_voice_high));
                break;
        }
        // The video row starts visible with the switch on, and only code 0 undoes that; for
        // example, code 2 keeps it shown with the 40s label.
        llVideo.setVisibility(View.VISIBLE);
        lineVideo.setVisibility(View.VISIBLE);
        svVideo.setOpened(true);
        if (videoRecordTime == 0) {
            llVideo.setVisibility(View.GONE);
            lineVideo.setVisibility(View.GONE);
            svVideo.setOpened(false);
        } else if (videoRecordTime == 1) {
            tvVideoRecordTimes.setText(getString(R.string.leave_msg_time_20));
        } else if (videoRecordTime == 2) {
            tvVideoRecordTimes.setText(getString(R.string.leave_msg_time_40));
        } else if (videoRecordTime == 3) {
            tvVideoRecordTimes.setText(getString(R.string.leave_msg_time_60));
        }
        if (pirEnable == 0) {
            svPir.setOpened(false);
            llPir.setVisibility(View.GONE);//灵敏度
            llVideoSwitch.setVisibility(View.GONE);
            linePir.setVisibility(View.GONE);
            lineVideoSwitch.setVisibility(View.GONE);
            llVideo.setVisibility(View.GONE);
            lineVideo.setVisibility(View.GONE);
        } else {
            svPir.setOpened(true);
            llPir.setVisibility(View.VISIBLE);
            llVideoSwitch.setVisibility(View.VISIBLE);
            linePir.setVisibility(View.VISIBLE);
            lineVideoSwitch.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_alarm_doorbell);
        showLoading(getString(R.string.loading_tips));
        // Type 1 devices talk through Velravik extend data: the callback is registered before the
        // request goes out so the reply is not missed. Other devices use DeviceSDK param 10057 for
        // reads and 10056 for writes.
        if (SystemValue.shix_devicetype==1) {
            // The device comes from the shared device list at the shared selected position.
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            registerCallback(dnSHIXDevice.getDeviceId(), callback);
            Log.d("SHIX","SHIX registerCallback  ID:" + dnSHIXDevice.getDeviceId());
            SendExtendDataRequest request = new SendExtendDataRequest();
            // The request is a query string sent as raw bytes on channel 1; the settings come back
            // later through callback, not through onNext.
            int chNo = 1;//default chNo is 1
            request.setCh_no(chNo);
            final String dataSend = "get_bat_doorbell_param.cgi?user=admin&pwd=a123";
            request.setData(dataSend.getBytes());

            Velravik.get().
                    getDeviceSdk().
                    command().
                    sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                    .subscribe(new Subscriber<BaseCmdResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        // onError hides the loading view and toasts the error text. onNext only
                        // logs, because the reply data arrives separately.
                        @Override
                        public void onError(Throwable e) {
                            Log.i("SHIX sendExtendData", "SHIX " + e);
                            hideLoading();
                            showToast(getResources().getString(R.string.n_get_timeout)+" "+e.getMessage());
                        }

                        @Override
                        public void onNext(BaseCmdResponse response) {
                            Log.i("SHIX", "SHIX send " + response.getCode()+" Len:"+dataSend.length()+"  Send:"+dataSend);
                        }
                    });
            // Posted after the request goes out, so the timeout fires five seconds later whether
            // or not a reply came.
            handler.sendEmptyMessageDelayed(2, 5000);
            initDelaySleepHanlder(22);
            int product_type = CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());
            CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());
            // The tamper row is hidden by default and shown again only for product types 0 and 5.
            findViewById(R.id.llDismantle).setVisibility(View.GONE);
            switch (product_type) {
                case 0:
                    findViewById(R.id.llDismantle).setVisibility(View.VISIBLE);
                    break;
                case 5:
                    findViewById(R.id.llDismantle).setVisibility(View.VISIBLE);
                    break;
            }
        }else {
            // On this path the tamper row is hidden when isLonginForAP is 300; otherwise the
            // layout and the deviceType 21 rule in initViews decide.
            if (SystemValue.isLonginForAP==300) {
                findViewById(R.id.llDismantle).setVisibility(View.GONE);
            }
            deviceSDK = DeviceSDK.getInstance();
            // The listener is set before the read request goes out, so the reply can reach
            // onGetParamsResult.
            deviceSDK.setDeviceParamsCallback(this);
            deviceSDK.getDeviceParam(userId, 10057);
            handler.sendEmptyMessageDelayed(2, 5000);
            // Delay sleep is prepared here only when isBatDevice accepts the device type.
            if (isBatDevice(deviceType)) {
                initDelaySleepHanlder(deviceType);
            }
        }
    }

    /**
     * register and unregister must receive the same device id and the same callback instance,
     * which onCreate and onDestroy both pass.
     */
    private void registerCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(deviceId, callback);
    }

    private void unregisterCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(deviceId, callback);
    }

    /**
     * Parses each extend-data reply as JSON. A nonzero result is ignored, which leaves the loading
     * view to the timeout. Only cmd 0x6101 fills the fields; other cmd values are logged and
     * dropped.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {

        @Override
        public void onRecieve(String deviceId, MsgType msgType, byte[] bytes) {
            Log.i("SHIX", "SHIX recive id:" + deviceId + "\n type:" + msgType + "\nLen:" + bytes.length + "\n" + new String(bytes));
            String da = new String(bytes);
            try {
                JSONObject dataJson = new JSONObject(da);
                int result = dataJson.getInt("result");
                if (result == 0) {
                    // hideLoading is posted to the UI thread, because the view is touched from
                    // inside this callback.
                    DoorBellAlarmSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });

                    // Replies shorter than 18 characters are skipped before cmd is read.
                    if (da.length() >= 18) {
                        int cmd = dataJson.getInt("cmd");
                        Log.d("SHIX","SHIX cmd:"+cmd);
                        if(cmd == 0x6101) {
                            // The flag is set before the keys are read, so if a key is missing,
                            // JSONException ends the parse with fields partly updated and message
                            // 1 never sent.
                            isGetSuccess = true;
                            pirEnable = dataJson.getInt("pir_enable");
                            pirSensitivity = dataJson.getInt("pir_alarm_count");
                            disMantleEnable = dataJson.getInt("broenable");
                            lowBatAlert = dataJson.getInt("bat_low_alert");
                            videoRecordTime = dataJson.getInt("pir_alarm_record");
                            // 留言
                            messageRecord = dataJson.getInt("messagerecord");
                            messageRecordTimes = dataJson.getInt("messagerecord_times");
                            // 门铃
                            doorbellrecord = dataJson.getInt("doorbellrecord");
                            doorbellrecord_times = dataJson.getInt("doorbellrecord_times");
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (
                    JSONException e)

            {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The defaults are -1 for userId and 0 for deviceType when the intent lacks these extras.
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        if (timeList == null) {
            timeList = new ArrayList<>();
        }
        timeList.add(getString(R.string.leave_msg_time_20));
        timeList.add(getString(R.string.leave_msg_time_40));
        timeList.add(getString(R.string.leave_msg_time_60));
        if (sensitivityList == null) {
            sensitivityList = new ArrayList<>();
        }
        // The high-first order here is what makes the picker listener compute 2 - index.
        sensitivityList.add(getString(R.string.select_voice_high));
        sensitivityList.add(getString(R.string.select_voice_middle));
        sensitivityList.add(getString(R.string.select_voice_low));
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_alarm));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);

        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        // A tap on the Save text reaches onClick through the tvOperator case.
        setOperatorOnClickListener(this);

        // The picker is built before the rows and starts with timeList loaded.
        initOptionsPickerView();

        llPir = (LinearLayout) findViewById(R.id.llPir);
        llVideo = (LinearLayout) findViewById(R.id.llVideo);
        llDismantle = (LinearLayout) findViewById(R.id.llDismantle);
        llVideoSwitch = (LinearLayout) findViewById(R.id.llVideoSwitch);
        lineVideoSwitch = (View) findViewById(R.id.lineVideoSwitch);
        linePir = findViewById(R.id.linePir);
        lineVideo = findViewById(R.id.lineVideo);
        lineDismantle = findViewById(R.id.lineDismantle);

        tvPirSensitivity = (TextView) findViewById(R.id.tvPir);
        tvVideoRecordTimes = (TextView) findViewById(R.id.tvVideoTimes);

        // Device type 21 hides the tamper row and its divider.
        if (deviceType == 21) {
            llDismantle.setVisibility(View.GONE);
            lineDismantle.setVisibility(View.GONE);
        }

        svPir = (SwitchView) findViewById(R.id.svPir);
        svPir.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                svPir.setOpened(true);
                llVideoSwitch.setVisibility(View.VISIBLE);
                llPir.setVisibility(View.VISIBLE);//灵敏度
                linePir.setVisibility(View.VISIBLE);
                lineVideoSwitch.setVisibility(View.VISIBLE);
                if (svVideo.isOpened()) {
                    llVideo.setVisibility(View.VISIBLE);
                    lineVideo.setVisibility(View.VISIBLE);
                }
                pirEnable = 1;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svPir.setOpened(false);
                llVideoSwitch.setVisibility(View.GONE);
                llVideo.setVisibility(View.GONE);
                llPir.setVisibility(View.GONE);//灵敏度
                linePir.setVisibility(View.GONE);
                lineVideo.setVisibility(View.GONE);
                lineVideoSwitch.setVisibility(View.GONE);
                pirEnable = 0;
            }
        });

        svVideo = (SwitchView) findViewById(R.id.svVideo);
        svVideo.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                svVideo.setOpened(true);
                if (videoRecordTime == 0) {
                    videoRecordTime = 1;
                    tvVideoRecordTimes.setText(getString(R.string.leave_msg_time_20));
                }
                llVideo.setVisibility(View.VISIBLE);
                lineVideo.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svVideo.setOpened(false);
                llVideo.setVisibility(View.GONE);
                lineVideo.setVisibility(View.GONE);
            }
        });

        svDismantle = (SwitchView) findViewById(R.id.svDismantle);
        svDismantle.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                svDismantle.setOpened(true);
                disMantleEnable = 1;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svDismantle.setOpened(false);
                disMantleEnable = 0;
            }
        });

    }

    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView(this);//条件选择器
        pvOptions.setCancelable(true);
        pvOptions.setPicker(timeList);//设置选择的数据
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.alarm_move_value));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                if (isSelectVideoTimes) {
                    String selectStr = timeList.get(options1);
                    tvVideoRecordTimes.setText(selectStr);
                    videoRecordTime = options1 + 1;
                } else {
                    String selectStr = sensitivityList.get(options1);
                    tvPirSensitivity.setText(selectStr);
                    pirSensitivity = 2 - options1;
                }
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        llPir.setOnClickListener(this);
        llVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // isSelectVideoTimes is set before the picker opens, so its listener updates the field
            // that matches the loaded list.
            case R.id.llPir:
                isSelectVideoTimes = false;
                pvOptions.setTitle(getString(R.string.alarm_pir_sensitivity));
                pvOptions.setPicker(sensitivityList);
                pvOptions.show();
                break;
            case R.id.llVideo:
                isSelectVideoTimes = true;
                pvOptions.setTitle(getString(R.string.alarm_video_time));
                pvOptions.setPicker(timeList);
                pvOptions.show();
                break;
            case R.id.tvOperator:
                // The loading view shown here is cleared by the save callbacks or by
                // onSetParamsResult.
                showLoading("");
                setAlarmParam();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the fields back under the keys they were read from. On the type 1 path the JSON is
     * appended to a query string, and the screen closes as soon as the send is acknowledged in
     * onNext. The other path waits for onSetParamsResult and handler message 3.
     */
    private void setAlarmParam() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("pir_enable", pirEnable);
            obj.put("pir_alarm_count", pirSensitivity);
            obj.put("broenable", disMantleEnable);
            obj.put("bat_low_alert", lowBatAlert);
            // With the video switch off, 0 is sent even when a length is stored; for example, a
            // stored 2 goes out as 0.
            obj.put("pir_alarm_record", svVideo.isOpened() ? videoRecordTime : 0);//录像时间
            // 留言
            obj.put("messagerecord", messageRecord);
            obj.put("messagerecord_times", messageRecordTimes);
            // 门铃
            obj.put("doorbellrecord", doorbellrecord);
            obj.put("doorbellrecord_times", doorbellrecord_times);
            if (SystemValue.shix_devicetype==1) {
                SendExtendDataRequest request = new SendExtendDataRequest();
                int chNo = 1;//default chNo is 1
                request.setCh_no(chNo);
                final String dataSend = "set_bat_doorbell_param.cgi?user=admin&pwd=a123&" + obj.toString();
                request.setData(dataSend.getBytes());
                Velravik.get().
                        getDeviceSdk().
                        command().
                        sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                        .subscribe(new Subscriber<BaseCmdResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("SHIX sendExtendData", "SHIX " + e);
                                hideLoading();
                                showToast(getString(R.string.alarm_set_failed));
                            }

                            @Override
                            public void onNext(BaseCmdResponse response) {
                                Log.i("SHIX", "SHIX send " + response.getCode()+" Len:"+dataSend.length()+"  Send:"+dataSend);
                                finish();
                            }
                        });
            }else {
                deviceSDK.setDeviceParam(userId, 10056, obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the JSON only toasts; nothing is sent.
            showToast(getString(R.string.alarm_set_failed));
        }
    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        // The loading view is hidden for any callback, before the type and user filter.
        hideLoading();
        // Only the read reply for this screen's user is parsed; other parameter types or users are
        // ignored.
        if (paramType == 10057L && userId == this.userId) {
            isGetSuccess = true;
            try {
                JSONObject obj = new JSONObject(param);
                pirEnable = obj.getInt("pir_enable");
                pirSensitivity = obj.getInt("pir_alarm_count");
                disMantleEnable = obj.getInt("broenable");
                lowBatAlert = obj.getInt("bat_low_alert");
                videoRecordTime = obj.getInt("pir_alarm_record");
                //留言
                messageRecord = obj.getInt("messagerecord");
                messageRecordTimes = obj.getInt("messagerecord_times");
                //门铃
                doorbellrecord = obj.getInt("doorbellrecord");
                doorbellrecord_times = obj.getInt("doorbellrecord_times");

                handler.sendEmptyMessage(1);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.alarm_getparams_failed));
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        hideLoading();
        // Only the write reply for this screen's user is forwarded; the device's result code
        // travels in arg1 to message 3.
        if (paramType == 10056L && userId == this.userId) {
            Message msg = handler.obtainMessage(3);
            msg.arg1 = result;
            msg.arg2 = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Assigned in initViews and toggled by setAlarmInfo and the motion switch together with the
     * other rows.
     */
    private LinearLayout llVideoSwitch;
    private View lineVideoSwitch;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each path releases what it set up: the pending handler messages on both, the
        // extend-data callback on one path and the SDK listener on the other.
        if (SystemValue.shix_devicetype==1) {
            handler.removeCallbacksAndMessages(null);
            unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
        }else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            deviceSDK.setDeviceParamsCallback(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The type 1 path passes the device object to delay sleep; the other path passes the user
        // id.
        if (SystemValue.shix_devicetype==1) {
            startDelaySleep(dnSHIXDevice);
        }else {
            startDelaySleep(userId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Delay sleep stops on every pause and starts again in onResume.
        stopDelaySleep();
    }
}

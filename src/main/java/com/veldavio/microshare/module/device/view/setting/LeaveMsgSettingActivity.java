/*
 * Lets the user view and change a doorbell's leave-message setting, which covers whether it is on
 * and which of three durations is used. It follows one of two device paths, chosen by
 * SystemValue.shix_devicetype. When that value is 1, it sends query-style text commands over the
 * device SDK's extended-data channel and reads JSON replies in the registered callback. Otherwise
 * it asks DeviceSDK for parameter set 10057, writes set 10056, and gets replies through the
 * DeviceParamsCallback methods. Both read paths copy nine JSON fields into shared int fields and
 * post message 1 to the handler, which redraws the views. Save sends all nine fields back.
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
 * 留言功能设置
 */

public class LeaveMsgSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback{

    private DeviceSDK deviceSDK;
    private Device dnSHIXDevice ;
    private long userId;
    /**
     * Set by either read path. The 5-second timeout message checks it so that the failure toast
     * appears only when no reply arrived.
     */
    private boolean isGetSuccess = false ;
    /**
     * Mirror of the device's parameter JSON, filled by either read path and all sent back on save.
     * leaveMsgTimes is an index 0–2 into timeList, and leaveMsgEnable is 0 for off while any other
     * value means on.
     */
    private int pirEnable, pirSensitivity, disMantleEnable, lowBatAlert, videoRecordTime, leaveMsgEnable, leaveMsgTimes, doorbellrecord, doorbellrecord_times, deviceType;
    private  SwitchView svLeaveMsg;
    private LinearLayout llLeaveMsg;
    private TextView tvLeaveMsgTimes;
    private  ArrayList<String> timeList;
    private OptionsPickerView pvOptions ;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_leave_msg);
        // Loading stays visible until a reply arrives, because the callbacks call hideLoading. On
        // both paths, message 2 also hides it after 5 s.
        showLoading(getString(R.string.loading_tips));
        if(SystemValue.shix_devicetype ==1){
            // Takes the device at SystemValue.shix_position and registers the extended-data
            // callback before the request is sent, so the reply has a listener. onDestroy
            // unregisters the same id and callback pair.
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            registerCallback(dnSHIXDevice.getDeviceId(), callback);
            Log.d("SHIX","SHIX registerCallback  ID:"+dnSHIXDevice.getDeviceId());
            SendExtendDataRequest request = new SendExtendDataRequest();
            request.setCh_no(1);
            request.setData("get_bat_doorbell_param.cgi?user=admin&pwd=a123".getBytes());
            // The send result is only logged here; the parameter data comes back separately
            // through callback.
            Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request).subscribe(new Subscriber<BaseCmdResponse>() {
                @Override
                public void onCompleted() {
                }
                @Override
                public void onError(Throwable e) {
                    Log.i("SHIX sendExtendData", "SHIX " + e);
                }
                @Override
                public void onNext(BaseCmdResponse baseCmdResponse) {
                    Log.i("SHIX", "SHIX send " + baseCmdResponse.getCode() + " Len:" + "get_bat_doorbell_param.cgi?user=admin&pwd=PASSWORD_PLACEHOLDER".length() + "  Send:" + "get_bat_doorbell_param.cgi?user=admin&pwd=PASSWORD_PLACEHOLDER");
                }
            });
            handler.sendEmptyMessageDelayed(2, 1000 * 5);
            initDelaySleepHanlder(22);
        }else {
            deviceSDK = DeviceSDK.getInstance();
            deviceSDK.setDeviceParamsCallback(this);
            deviceSDK.getDeviceParam(userId, 10057);
            // After 5000 ms, message 2 hides loading and shows a failure toast if
            // onGetParamsResult has not arrived by then.
            handler.sendEmptyMessageDelayed(2, 1000 * 5);
        }
    }
    private void registerCallback(String ID,OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(ID, callback);
    }

    private void unregisterCallback(String ID,OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(ID, callback);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", -1);

        initDelaySleepHanlder(deviceType);
        // The three labels are added in index order, so rows 0, 1 and 2 match messagerecord_times
        // values 0, 1 and 2 and the branches in setLeaveMsg.
        if (timeList == null) {
            timeList = new ArrayList<>();
        }
        timeList.add(getString(R.string.leave_msg_time_20));
        timeList.add(getString(R.string.leave_msg_time_40));
        timeList.add(getString(R.string.leave_msg_time_60));

    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_leave_msg));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        initOptionsPickerView();

        llLeaveMsg = (LinearLayout) findViewById(R.id.llLeaveMsg);
        tvLeaveMsgTimes = (TextView) findViewById(R.id.tvLeaveMsgTimes);
        svLeaveMsg = (SwitchView) findViewById(R.id.svLeaveMsg);
        // Toggling only changes local state and whether the duration row is shown. Nothing reaches
        // the device until Save is tapped.
        svLeaveMsg.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svLeaveMsg.setOpened(true);
                leaveMsgEnable = 1;
                llLeaveMsg.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svLeaveMsg.setOpened(false);
                leaveMsgEnable = 0;
                llLeaveMsg.setVisibility(View.GONE);
            }
        });

    }

    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView(this);
        pvOptions.setCancelable(true);
        // setPicker is given timeList itself, so the three labels need to be in it by the time
        // this runs.
        pvOptions.setPicker(timeList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.setting_leave_msg));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the chosen row. For example, picking the second row stores
                // leaveMsgTimes = 1, shows the leave_msg_time_40 label, and is later sent as
                // messagerecord_times 1.
                String selectStr = timeList.get(options1);
                tvLeaveMsgTimes.setText(selectStr);
                leaveMsgTimes = options1;
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }

        });
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.llLeaveMsg).setOnClickListener(this);
        findViewById(R.id.tvOperator).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLeaveMsg:
                pvOptions.show();

                break;
            case R.id.tvOperator:
                showLoading("");
                JSONObject obj;
                try {
                    // All nine keys are sent, not only the two edited here, so the device gets
                    // back the other values read earlier. Fields that were never read are sent as
                    // their default of 0.
                    obj = new JSONObject();
                    obj.put("pir_enable", pirEnable);
                    obj.put("pir_alarm_count", pirSensitivity);
                    obj.put("broenable", disMantleEnable);
                    obj.put("bat_low_alert", lowBatAlert);
                    obj.put("pir_alarm_record", videoRecordTime);
                    obj.put("messagerecord", leaveMsgEnable);
                    obj.put("messagerecord_times", leaveMsgTimes);
                    obj.put("doorbellrecord", doorbellrecord);
                    obj.put("doorbellrecord_times", doorbellrecord_times);
                    Log.e("TAG", "Set param :" + obj.toString());
                    if(SystemValue.shix_devicetype == 1) {
                        SendExtendDataRequest request = new SendExtendDataRequest();
                        request.setCh_no(1);
                        // The JSON text is appended directly after the query parameters.
                        String dataSend ="set_bat_doorbell_param.cgi?user=admin&pwd=a123&"+ obj.toString();
                        request.setData(dataSend.getBytes());

                        Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request).subscribe(new Subscriber<BaseCmdResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("SHIX sendExtendData", "SHIX " + e);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        showToast(getResources().getString(R.string.tag_setting_failes));
                                    }
                                });
                            }

                            @Override
                            public void onNext(BaseCmdResponse baseCmdResponse) {
                                Log.i("SHIX", "SHIX send " + baseCmdResponse.getCode() + " Len:" + dataSend.length() + "  Send:" + dataSend);
                                // Finishes on the first response whatever its code. No result is
                                // parsed on this path, and hideLoading is not called before
                                // closing.
                                finish();
                            }
                        });
                    }else{
                        // The outcome arrives later in onSetParamsResult.
                        deviceSDK.setDeviceParam(userId, 10056, obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getResources().getString(R.string.tag_setting_failes));
                }

                break;
        }
    }

    @Override
    public void onGetParamsResult(long userId, long paramSet, String params) {
        Log.e("onGetParamsResult", "param" + params);
        // hideLoading runs for every callback, even one for another parameter set or user. Only a
        // 10057 reply for this userId is parsed and counts as success.
        hideLoading();
        if (paramSet == 10057 && userId == this.userId) {
            isGetSuccess = true;
            try {
                JSONObject obj = new JSONObject(params);
                pirEnable = obj.getInt("pir_enable");
                pirSensitivity = obj.getInt("pir_alarm_count");
                disMantleEnable = obj.getInt("broenable");
                lowBatAlert = obj.getInt("bat_low_alert");
                videoRecordTime = obj.getInt("pir_alarm_record");
                leaveMsgEnable = obj.getInt("messagerecord");
                leaveMsgTimes = obj.getInt("messagerecord_times");
                doorbellrecord = obj.getInt("doorbellrecord");
                doorbellrecord_times = obj.getInt("doorbellrecord_times");
                // The picker has only indices 0–2, so any other value leaves its selection
                // unchanged.
                if (leaveMsgTimes >= 0 && leaveMsgTimes < 3) {
                    pvOptions.setSelectOptions(leaveMsgTimes);
                }
                // View updates are posted to the handler instead of being made here.
                handler.sendEmptyMessage(1);

            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.leave_msg_getparams_failed));
            }

        }
    }

    /**
     * Receives every extended-data reply for the registered device id. A reply is acted on only
     * when its JSON result is 0. Replies of 18 characters or more are then checked for cmd 0x6101,
     * which carries the same nine fields as the DeviceSDK read.
     */
    final OnExtendDataCallback callback =new OnExtendDataCallback() {
        @Override
        public void onRecieve(final String deviceId, MsgType msgType, byte[] bytes) {
            Log.i("SHIX", "SHIX recive id:" + deviceId + "\n type:" + msgType + "\nLen:" + bytes.length + "\n" + new String(bytes));
            String da = new String(bytes);
            try {
                JSONObject dataJson = new JSONObject(da);
                int result = dataJson.getInt("result");
                if (result == 0) {
                    // Loading is hidden for any reply whose result is 0, including replies that
                    // are not a parameter read.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });

                    if(da.length()>=18) {
                        int cmd = dataJson.getInt("cmd");
                        Log.d("SHIX","SHIX cmd:"+cmd);
                        if (cmd == 0x6101) {
                            isGetSuccess = true;
                            pirEnable = dataJson.getInt("pir_enable");
                            pirSensitivity = dataJson.getInt("pir_alarm_count");
                            disMantleEnable = dataJson.getInt("broenable");
                            lowBatAlert = dataJson.getInt("bat_low_alert");
                            videoRecordTime = dataJson.getInt("pir_alarm_record");
                            leaveMsgEnable = dataJson.getInt("messagerecord");
                            leaveMsgTimes = dataJson.getInt("messagerecord_times");
                            doorbellrecord = dataJson.getInt("doorbellrecord");
                            doorbellrecord_times = dataJson.getInt("doorbellrecord_times");
                            if (leaveMsgTimes >= 0 && leaveMsgTimes < 3) {
                                pvOptions.setSelectOptions(leaveMsgTimes);
                            }
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (JSONException e) {
                // Replies that are not JSON or lack a key are only logged, and in that case the
                // loading indicator stays up.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onSetParamsResult(long sender, long paramSet, int result) {
        hideLoading();
        if (paramSet == 10056 && sender == userId) {
            // arg1 carries the device result for message 3, and arg2 is never read.
            Message msg = handler.obtainMessage(3, result, 1);
            handler.sendMessage(msg);
        }
    }

    /**
     * Copies leaveMsgEnable and leaveMsgTimes into the views. When the setting is on but the index
     * is outside 0–2, the label keeps its current text.
     */
    private void setLeaveMsg() {
        if (leaveMsgEnable == 0) {
            svLeaveMsg.setOpened(false);
            llLeaveMsg.setVisibility(View.GONE);
        } else {
            svLeaveMsg.setOpened(true);
            if (leaveMsgTimes == 0) {
                tvLeaveMsgTimes.setText(getString(R.string.leave_msg_time_20));
            } else if (leaveMsgTimes == 1) {
                tvLeaveMsgTimes.setText(getString(R.string.leave_msg_time_40));
            } else if (leaveMsgTimes == 2) {
                tvLeaveMsgTimes.setText(getString(R.string.leave_msg_time_60));
            }
            llLeaveMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message codes: 1 redraws the views from the fields, 2 is the read timeout, and 3 is the save
     * result in arg1. For 3, a value of 0 means failure, and any other value shows success and
     * then calls finish().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setLeaveMsg();
            } else if(msg.what == 2){
                hideLoading();
                if(!isGetSuccess){
                    showToast(getString(R.string.leave_msg_getparams_failed));
                }
            }else if (msg.what == 3) {
                if (msg.arg1 == 0) {
                    showToast(getResources().getString(R.string.tag_setting_failes));
                } else {
                    showToast(getResources().getString(R.string.tag_setting_success));
                    finish();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Delay-sleep is started with the device object on the SHIX path and with userId
        // otherwise, and onPause stops it again.
        if(SystemValue.shix_devicetype == 1){
            startDelaySleep(dnSHIXDevice);
        }else {
            startDelaySleep(userId);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate. Both paths drop pending handler messages, such as the
        // 5-second timeout. The SHIX path unregisters the callback. The other path detaches this
        // activity from DeviceSDK.
        if(SystemValue.shix_devicetype ==1){
            handler.removeCallbacksAndMessages(null);
            unregisterCallback(dnSHIXDevice.getDeviceId(),callback);
        }else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            deviceSDK.setDeviceParamsCallback(null);
        }
    }
}

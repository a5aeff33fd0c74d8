/*
 * Lets the user view and change a device's solar LED mode, one of five choices. When
 * shix_devicetype is 1, onCreate registers an extended-data callback for the device selected in
 * SystemValue and sends a get request. The callback parses the JSON reply and posts message 1 to
 * the handler, which shows the matching mode name. A 5-second handler timeout hides the loading
 * dialog and reports failure if no reply has arrived. Picking a mode sets language, save sends a
 * set request carrying it, and the activity finishes on the first response.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.sdk.DeviceSDK;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * <h1>模式设置</h1>
 */
public class ModeSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {

    /**
     * Read from the intent in initData, with -1 if absent. Compared against incoming userIds in
     * the params callbacks and passed to startDelaySleep.
     */
    private long userId;
    private int deviceType;
    private TextView tvVoice;
    /**
     * Display names of the five modes, in order mode1 to mode5; picker row i shows entry i.
     */
    private ArrayList<String> voiceTypeList;
    private OptionsPickerView pvOptions;
    /**
     * Selected mode, 1 to 5. It stays 0 until the user picks one or a device reply supplies it,
     * and save opens the picker while it is 0.
     */
    private int language;
    /**
     * Set only when shix_devicetype is 1; the send path in onClick and the unregister in onDestroy
     * use it under the same condition.
     */
    private Device dnSHIXDevice;

    /**
     * Set when a mode reply arrives; the timeout message checks it to decide whether to show the
     * load-failure toast.
     */
    private boolean isGetSuccess = false;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_mode);
        // The dialog stays up until a reply with result 0, a params result, or the timeout at
        // message 2 hides it.
        showLoading(getString(R.string.loading_tips));

        if (SystemValue.shix_devicetype == 1) {
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            // Registered before the request is sent, so the callback is in place before the reply
            // can come back through the dispatcher.
            registerCallback(dnSHIXDevice.getDeviceId(), callback);

            Log.d("SHIX", "SHIXMODE registerCallback  ID:" + dnSHIXDevice.getDeviceId());
            // Asks the device for its current mode with a CGI-style query string and fixed login
            // parameters, sent as bytes on channel 1. The answer arrives through callback; onNext
            // only logs the send status.
            SendExtendDataRequest request  = new SendExtendDataRequest();
            request.setCh_no(1);
            String data = "get_solar_led.cgi" + "?user=admin&pwd=a123&";
            request.setData(data.getBytes());
            Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                    .subscribe(new Subscriber<BaseCmdResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("SHIXMODE sendExtendData", "SHIX " + e);
                        }

                        @Override
                        public void onNext(BaseCmdResponse response) {
                            Log.i("SHIX", "SHIXMODE send " + response.getCode() + " Len:" + data.length() + "  Send:" + data);
                        }
                    });


            //通知底层,使之不回到锁屏状态
            initDelaySleepHanlder(22);
        }
        // Sent for every device type. After 5000 ms, message 2 hides the loading dialog and shows
        // a load-failure toast unless isGetSuccess was set.
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    /**
     * Binds callback to this device id in the SDK's extended-data dispatcher. It must be paired
     * with unregisterCallback on the same id and instance, as onDestroy does.
     */
    private void registerCallback(String idr, OnExtendDataCallback callback) {

        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(idr, callback);

    }

    private void unregisterCallback(String idr, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(idr, callback);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        // Both extras fall back to defaults when absent (-1 and 0); deviceType is passed to the
        // sleep-delay setup.
        initDelaySleepHanlder(deviceType);
        // The five names are appended in mode order. This must happen before
        // initOptionsPickerView, which hands the list to the picker.
        if (voiceTypeList == null) {
            voiceTypeList = new ArrayList<>();
        }
        voiceTypeList.add(getString(R.string.mode1));
        voiceTypeList.add(getString(R.string.mode2));
        voiceTypeList.add(getString(R.string.mode3));
        voiceTypeList.add(getString(R.string.mode4));
        voiceTypeList.add(getString(R.string.mode5));
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_voice));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        setHeadTitle(getString(R.string.modetitle));

        tvVoice = (TextView) findViewById(R.id.tvVoice);
        setOperatorOnClickListener(this);

        initOptionsPickerView();
    }

    /**
     * Builds a single-column, non-cyclic picker over voiceTypeList. Its listener turns the chosen
     * name back into a mode number and shows it in tvVoice.
     */
    private void initOptionsPickerView() {
        //选项选择器
        pvOptions = new OptionsPickerView(this);
        pvOptions.setCancelable(true);
        pvOptions.setPicker(voiceTypeList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.modetitle));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String selectStr = voiceTypeList.get(options1);
                // Maps by comparing names rather than the row index. For example, picking the
                // third row yields mode3's string and language 3. Any name that matches none of
                // modes 1 to 4 falls through to 5.
                if (getString(R.string.mode1).equals(selectStr)) {
                    language = 1;
                } else if (getString(R.string.mode2).equals(selectStr)) {
                    language = 2;
                } else if (getString(R.string.mode3).equals(selectStr)) {
                    language = 3;
                } else if (getString(R.string.mode4).equals(selectStr)) {
                    language = 4;
                } else {
                    language = 5;
                }
                tvVoice.setText(selectStr);
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }

        });
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.llVoice).setOnClickListener(this);
        setOperatorOnClickListener(this);
    }

    /**
     * The row opens the picker. The save button sends the chosen mode, or opens the picker first
     * if no mode is known yet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llVoice:
                pvOptions.show();
                break;
            case R.id.tvOperator:
                if (language == 0) {
                    pvOptions.show();
                    break;
                }
                if (SystemValue.shix_devicetype == 1) {
                    showLoading("");
                    JSONObject obj = new JSONObject();
                    try {
                        // language is 1 to 5 here: while it is still 0 (no pick and no reply),
                        // save opens the picker instead.
                        obj.put("solar_led_mode", language);

                        SendExtendDataRequest request = new SendExtendDataRequest();
                        request.setCh_no(1);
                        // The set query ends with the JSON text; for language 3 it ends in
                        // &{"solar_led_mode":3}.
                        String data = "set_solar_led.cgi" + "?user=admin&pwd=a123&" + obj.toString();
                        request.setData(data.getBytes());
                        Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(),request)
                                .subscribe(new Subscriber<BaseCmdResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On failure, the loading dialog is hidden and a toast is
                                        // shown on the UI thread. The activity stays open so the
                                        // user can retry.
                                        Log.i("SHIX sendExtendData", "SHIX " + e);
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                hideLoading();
                                                showToast(getResources().getString(R.string.tag_setting_failes));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNext(BaseCmdResponse response) {
                                        Log.i("SHIX", "SHIX send " + response.getCode() + " Len:" + data.length() + "  Send:" + data);
                                        // The first response from the send closes the activity;
                                        // its code is logged but not checked.
                                        finish();
                                    }
                                });
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.date_setting_failed));
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        Log.e("onGetParamsResult", "param" + param);
        hideLoading();
        if (paramType == 10012L && userId == this.userId) {
            isGetSuccess = true;
            try {
                JSONObject paramJson = new JSONObject(param);
                language = paramJson.getInt("language");
                Message msg = handler.obtainMessage(1, this.language, this.language);
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.voice_getparams_failed));
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        // A set result of type 10011 for this user is forwarded as message 3, where result 0 means
        // failure and anything else means success and finish.
        if (paramType == 10011L && userId == this.userId) {
            Message msg = handler.obtainMessage(3, result, 1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sleep delay runs only while the activity is in the foreground; onPause stops it.
        startDelaySleep(userId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SystemValue.shix_devicetype == 1) {

            // Same condition as the registration in onCreate, so dnSHIXDevice has been set here.
            unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
        }
        if (handler != null) {
            // Drops the pending 5-second timeout and any queued display messages, so none of them
            // reach the finished activity's views.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Bound to the main thread's looper, since the field is initialised during construction, so
     * view updates from the callbacks go through it. what 1 shows the mode in arg1, what 2 is the
     * load timeout and what 3 is a set result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // An arg1 outside 1 to 5 leaves the text unchanged but is still logged.
                if (msg.arg1 == 1) {
                    tvVoice.setText(getString(R.string.mode1));
                } else if (msg.arg1 == 2) {
                    tvVoice.setText(getString(R.string.mode2));
                } else if (msg.arg1 == 3) {
                    tvVoice.setText(getString(R.string.mode3));
                } else if (msg.arg1 == 4) {
                    tvVoice.setText(getString(R.string.mode4));
                } else if (msg.arg1 == 5) {
                    tvVoice.setText(getString(R.string.mode5));
                }

                CommonUtil.Log(1, "SHIXMODE sg.arg1:" + msg.arg1);

            } else if (msg.what == 2) {
                hideLoading();
                if (!isGetSuccess) {
                    showToast(getString(R.string.voice_getparams_failed));
                }
            } else if (msg.what == 3) {
                if (msg.arg1 == 0) {
                    showToast(getResources().getString(R.string.tag_setting_failes));
                } else {
                    showToast(getResources().getString(R.string.tag_setting_success));
                    finish();
                }
            }
        }
    };

    /**
     * Called by the Velravik dispatcher for data from the registered device id, not on the main
     * thread; UI work is therefore posted through runOnUiThread or the handler.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {
        @Override
        public void onRecieve(String id, MsgType msgType, byte[] data) {
            Log.i("SHIX", "SHIXMODE recive id:" + id + "\n type:" + msgType + "\nLen:" + data.length + "\n" + new String(data));

        String text = new String(data);
	    try {
            JSONObject dataJson = new JSONObject(text);
		    int result = dataJson.getInt("result") ;
		    // Only replies with result 0 are used. Any other result leaves the loading dialog up
		    // until the timeout hides it.
		    if(result == 0)
            {


                runOnUiThread( new Runnable() {
                    public void run() {
                        hideLoading();
                    }
                }) ;
		       // Shorter texts are taken to carry no mode and are skipped. A longer reply lacking
		       // cmd or solar_led_mode throws JSONException, which is only printed.
		       if(text.length() >= 18)
		       {
                   int cmd = dataJson.getInt("cmd") ;
		        Log.d("SHIX","SHIXMODE cmd:"+cmd) ;
		        // Only a reply whose cmd equals this constant is read as the current mode; any
		        // other cmd is logged and ignored.
		        if(cmd ==(short) 0x6123)
		        {
                    isGetSuccess = true;
                    language = dataJson.getInt("solar_led_mode");
                    // language travels as arg1 to the main thread; for example, a solar_led_mode
                    // of 4 shows mode4's name.
                    Message msg = handler.obtainMessage(1, ModeSettingActivity.this.language, 1);
                    handler.sendMessage(msg);
		        }

		       }
		    }
	    } catch (JSONException e) {
		    // Malformed or incomplete replies are only printed and change no state.
		    e.printStackTrace() ;
	    }

        }

    } ;
}

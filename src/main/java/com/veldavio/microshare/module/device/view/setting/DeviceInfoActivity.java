/*
 * Shows a camera's device information and lets the user change picture settings and send a
 * push-to-talk audio clip. SystemValue.shix_devicetype picks one of two modes. In mode 1 the
 * device is a platform device reached through extend-data commands, and its JSON replies arrive in
 * the registered callback. In the other mode the device is reached through DeviceSDK, and its
 * parameter reply arrives in onGetParamsResult. Both paths hand the status JSON to the main-thread
 * handler, which fills the views through setEquInfo, while a delayed message 2 hides the loading
 * indicator. Mirror, flip and slider changes go out through contrDev, and only mode 1 wires the
 * audio button that records chunks and then uploads them one reply at a time.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.broadcast.ForceLogoutBroadcastFinishReceiver;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.CustomAudioRecorder;
import com.elneren.tools.CustomBuffer;
import com.elneren.tools.SystemValue;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.sdk.DeviceSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Registered as DeviceSDK's parameter listener in the non-platform mode and as the sink for
 * CustomAudioRecorder's data, so both call back into this instance.
 */
public class DeviceInfoActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback, CustomAudioRecorder.AudioRecordResult {

    private static final String TAG = DeviceInfoActivity.class.getSimpleName();
    private String APName;
    private long userId;
    private TextView tvVersions;
    private TextView tvEquName;
    private TextView tvEquId;
    private TextView tvMac;
    private TextView tvWifiMac;
    private TextView tvWifiState;
    private TextView tvPower;
    private TextView tvMcu;
    private TextView tvCellState;

    private View viewSee1, viewSee2, viewSee3, viewSee4, viewSee5, viewSee6;
    private LinearLayout llSee1, llSee2, llSee3;
    private SeekBar seekBar1, seekBar2, seekBar3;
    private TextView tvSee1, tvSee2, tvSee3;
    private int deviceType;
    private TextView tvTest;

    private SwitchView sv_mirror;
    private SwitchView sv_flipping;
    /**
     * Current mirror and flip switch states, each 0 or 1. Both switch listeners read the pair to
     * build one combined value for param 0x0005.
     */
    private int mirror = 0;
    private int flipping = 0;
    private LinearLayout ll_flipping;
    private LinearLayout ll_mirror;
    /**
     * Optional values from the last status reply. Each stays -1 when the reply lacks its key or
     * the key does not hold an int.
     */
    private int videomode = -1;
    private int MIC = -1;
    private int SPK = -1;
    private int lcdpwm = -1;
    /**
     * Set true when the audio button is released and set false only in onDestroy. Send threads
     * check it together with sendGeneration.
     */
    private volatile boolean isSendAudio = false;
    /**
     * Incremented by each sendAudio call. A send thread keeps running only while its own
     * generation is still the newest, so a new release stops the earlier upload at its next check.
     */
    private volatile int sendGeneration = 0;
    private int audioCount = 0;
    /**
     * Byte total of all chunks in audioList, sent as "total" in every chunk header.
     */
    private int audioLen = 0;
    /**
     * Recorded PCM chunks in arrival order. The list itself is the lock: the recorder callback,
     * the button's down handler and sendAudio's snapshot all hold it while touching audioList or
     * audioLen.
     */
    private ArrayList<byte[]> audioList = new ArrayList<byte[]>();

    private CustomAudioRecorder customAudioRecorder = null;
    private CustomBuffer AudioBuffer = null;

    /**
     * Both streams are opened in onCreate and closed in onDestroy, and they stay null if opening
     * failed. Only testOS receives data, in AudioRecordData.
     */
    FileOutputStream testOS = null;
    FileOutputStream testOSSend = null;

    private Device dnSHIXDevice;
    private DeviceSDK deviceSDK;//ap查看sdk
    /**
     * Created with the looper of the thread that builds the activity, so messages posted from SDK
     * callback threads are handled there. Message 1 carries a status JSON string for setEquInfo,
     * message 2 hides the loading indicator, and message 3 does nothing.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                setEquInfo((String) msg.obj);
                CommonUtil.Log2(1, "SHIXMIC " + MIC + "  SPK:" + SPK);
            }

            if (msg.what == 3) {

            } else if (msg.what == 2) {
                hideLoading();
            }

        }
    };
    /**
     * Receives the extend-data replies for the device id registered in onCreate. The body is
     * parsed as JSON, and a parse failure or a missing "result" is only printed.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {

        @Override
        public void onRecieve(String deviceId, MsgType type, byte[] data) {
            Log.i("SHIX", "SHIXINFO recive id:" + deviceId + "\n type:" + type
                    + "\nLen:" + data.length + "\n" + new String(data));

            String da = new String(data);
            JSONObject dataJson;
            try {
                dataJson = new JSONObject(da);
                int result = dataJson.getInt("result");
                // Only a reply with result 0 clears the loading indicator. Other results leave it
                // showing until message 2 hides it after 5 s.
                if (result == 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    // Only replies of at least 200 characters are checked for a cmd. A cmd of
                    // 0x6001 is treated as the status reply and posted to the handler, so
                    // setEquInfo runs on the main thread.
                    if (da.length() >= 200) {
                        int cmd = dataJson.getInt("cmd");
                        Log.d("SHIX", "SHIXINFO cmd:" + cmd);
                        if (cmd == 0x6001) {
                            Message msg = handler.obtainMessage(1, da);
                            handler.sendMessage(msg);
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Fills the info views from a status JSON string. Optional keys are read in their own try
     * blocks, but the display keys use getString and getInt, so the first missing one throws and
     * skips every later view while earlier views are already set. For example, a reply without
     * "mac" still shows version, name and id, but leaves MAC, Wi-Fi MAC, MCU, Wi-Fi state and
     * battery unchanged.
     */
    private void setEquInfo(String equInfo) {
        try {
            JSONObject obj = new JSONObject(equInfo);

            try {

                MIC = obj.getInt("involume");
                SPK = obj.getInt("outvolume");
            } catch (Exception e) {
                MIC = -1;
                SPK = -1;
            }


            try {
                lcdpwm = obj.getInt("lcdpwm");
            } catch (Exception e) {
                lcdpwm = -1;
            }

            try {
                videomode = obj.getInt("videomode");
            } catch (Exception e) {
                videomode = -1;
            }


            tvVersions.setText(obj.getString("sys_ver"));

            // In mode 1 the name comes from the platform device's alias when that device is known.
            // Otherwise it comes from the reply's alias.
            if (SystemValue.shix_devicetype == 1 && dnSHIXDevice != null) {
                tvEquName.setText(dnSHIXDevice.getAlias());
            } else {
                tvEquName.setText(obj.getString("alias"));
            }
            tvEquId.setText(obj.getString("deviceid"));
            tvMac.setText(obj.getString("mac"));
            tvWifiMac.setText(obj.getString("wifimac"));
            // The MCU version is shown in hex without a prefix, so 258 shows as "102".
            tvMcu.setText(Integer.toHexString(obj.getInt("mcuversion")));
            // Mode 1 reads the Wi-Fi state from externwifi and the other mode from wifi_status.
            // Only the value 1 shows as connected.
            if (SystemValue.shix_devicetype == 1) {
                if (obj.getInt("externwifi") == 1) {
                    tvWifiState.setText(getResources().getString(R.string.equ_connected));
                } else {
                    tvWifiState.setText(getResources().getString(R.string.equ_not_connected));
                }
            } else {
                if (obj.getInt("wifi_status") == 1) {
                    tvWifiState.setText(getResources().getString(R.string.equ_connected));
                } else {
                    tvWifiState.setText(getResources().getString(R.string.equ_not_connected));
                }
            }

            // The battery level is shown as a percent, so 85 becomes "85%".
            tvPower.setText(obj.getInt("batcapacity") + "%");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ForceLogoutBroadcastFinishReceiver mforceLogoutReceiver;//强制下线广播

    /**
     * Listens for the local force-logout broadcast with a receiver that is handed this activity.
     * onDestroy unregisters it.
     */
    private void registerForceLogoutBroadCast() {
        Log.e("FORCRLOGOUT", "regist broadcast");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velravik.video.force_logout");
        mforceLogoutReceiver = new ForceLogoutBroadcastFinishReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mforceLogoutReceiver, intentFilter);
    }

    private void unRegisterForceLogoutBroadCast() {
        // Skips unregistering when the receiver was never created.
        if (mforceLogoutReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mforceLogoutReceiver);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen works without a presenter.
        return null;
    }

    /**
     * Shows the loading indicator, opens the test PCM outputs, then sets up one of the two modes.
     * Mode 1 wires the audio button, registers the extend-data callback and requests the device
     * status. The other mode hides the mirror and flip rows and asks DeviceSDK for the parameters.
     * Both modes schedule the 5 s message that hides the loading indicator, and both register the
     * force-logout receiver last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        showLoading(getString(R.string.loading_tips));

        // If the folder cannot be made, opening the files below throws FileNotFoundException,
        // which is printed and leaves that stream null.
        File div = new File(Environment.getExternalStorageDirectory(), "MSHARE/audio");
        if (!div.exists()) {
            div.mkdirs();
        }

        File file = new File(div, "testAlarm.pcm");
        try {
            // FileOutputStream truncates any earlier file, so each visit to this screen starts a
            // fresh dump.
            testOS = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        File file1 = new File(div, "testOSSend.pcm");
        try {
            testOSSend = new FileOutputStream(file1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        customAudioRecorder = new CustomAudioRecorder(this);
        AudioBuffer = new CustomBuffer();
        audioCount = 0;
        audioLen = 0;
        CommonUtil.Log3(1, "SHIXAUDI");
        if (SystemValue.shix_devicetype == 1) {
            CommonUtil.Log3(1, "SHIXAUDI O0000000000 SystemValue.shix_devicetype == ContentCommon.SHIX_DEVICE_TYPE_DN  " + "");
            Button buttonAudio = (Button) findViewById(R.id.btnAudio);

            // Press and hold: pressing down starts a fresh recording, and releasing stops it and
            // uploads what was captured. Returning false leaves the event unconsumed, so the
            // button's own touch handling still runs.
            buttonAudio.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CommonUtil.Log3(3, "SHIXAUDIO----setOnTouchListener onTouch");

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:

                            if (customAudioRecorder != null) {
                                customAudioRecorder.StopRecord();
                            }
                            // isSendAudio must be true before sendAudio starts, or the new
                            // thread's first isSending check would end it at once.
                            isSendAudio = true;
                            sendAudio();
                            break;

                        case MotionEvent.ACTION_DOWN:
                            CommonUtil.Log3(3, "SHIXAUDIO----setOnTouchListener down");
                            if (customAudioRecorder != null) {

                                // Resetting under the list lock keeps the clear atomic with
                                // AudioRecordData appends and with sendAudio's snapshot.
                                synchronized (audioList) {
                                    audioList.clear();
                                    audioCount = 0;
                                    audioLen = 0;
                                }
                                customAudioRecorder.StartRecord();
                            } else {
                                CommonUtil.Log3(3, "SHIXAUDIO----customAudioRecorder == null down");
                            }


                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });

            // The device is the entry at the stored position in the shared device list. The
            // callback is registered for its id before the status request goes out, so it is
            // already listening when the reply comes back.
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            registerCallback(dnSHIXDevice.getDeviceId(), callback);
            Log.d("SHIX", "SHIXINFO registerCallback  ID:"
                    + (dnSHIXDevice.getDeviceId()));
            // The status request goes out as extend data on channel 1. Its content comes back
            // through callback, while onNext below only logs the send's result code.
            SendExtendDataRequest request = new SendExtendDataRequest();
            request.setCh_no(1);
            request.setData("get_status.cgi?user=admin&pwd=a123".getBytes());
            Velravik.get()
                    .getDeviceSdk()
                    .command()
                    .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                    .subscribe(

                            new Subscriber<BaseCmdResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                    Log.i("SHIXINFO sendExtendData", "SHIX " + e);
                                    // When the send fails, the loading indicator is hidden at once
                                    // and a timeout toast shows the error message.
                                    hideLoading();
                                    showToast(getResources().getString(R.string.n_get_timeout) + " " + e.getMessage());
                                }

                                @Override
                                public void onNext(BaseCmdResponse response) {

                                    Log.i("SHIX", "SHIXINFO send " + response.getCode() + " Len:"
                                            + "get_status.cgi?user=admin&pwd=a123".length()
                                            + "  Send:get_status.cgi?user=admin&pwd=a123");

                                }

                            });

            initDelaySleepHanlder(22);
            // As in AP mode, message 2 hides the loading indicator after 5 s if no usable reply came.
            handler.sendEmptyMessageDelayed(2, 5000);
            int product_type = CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());
            CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());
            // Product types 0 and 8 hide the MCU row, and any other type keeps it.
            switch (product_type) {
                case 0:

                    findViewById(R.id.ll_MCU).setVisibility(View.GONE);
                    break;

                case 8: {
                    findViewById(R.id.ll_MCU).setVisibility(View.GONE);
                    break;
                }

                default:
                    break;
            }


        } else {
            // The AP name passed in the intent is used only to look up the product type and mode.
            APName = getIntent().getStringExtra("deviceapname");
            int product_type = CommonUtil.GetProductType(this, APName);
            CommonUtil.GetProductMode(this, APName);
            switch (product_type) {
                case 0:

                    findViewById(R.id.ll_MCU).setVisibility(View.GONE);
                    break;

                case 8:
                    findViewById(R.id.ll_MCU).setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

            // The mirror and flip controls and their dividers are hidden in this mode.
            findViewById(R.id.ll_mirror).setVisibility(View.GONE);
            findViewById(R.id.viewSee5).setVisibility(View.GONE);
            findViewById(R.id.ll_flipping).setVisibility(View.GONE);
            findViewById(R.id.viewSee6).setVisibility(View.GONE);
            // This activity is set as the params callback before the request is made, so
            // onGetParamsResult receives the reply.
            deviceSDK = DeviceSDK.getInstance();
            deviceSDK.setDeviceParamsCallback(this);
            deviceSDK.getDeviceParam(userId, 9985);
            CommonUtil.Log2(1, "NEWALARM----发送新版报警协议获取1:" + String.format("%x", 24632) + "  userId:" + userId);
            handler.sendEmptyMessageDelayed(2, 5000);
        }
        registerForceLogoutBroadCast();
    }

    /**
     * Registration and removal both go through the SDK's extend-data dispatcher, keyed by device
     * id. onDestroy unregisters the same callback instance under the same id.
     */
    private void registerCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher()
                .register(deviceId, callback);
    }

    private void unregisterCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher()
                .unregister(deviceId, callback);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // userId defaults to -1 and deviceType to 0 when the intent lacks them.
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        initDelaySleepHanlder(deviceType);

    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_equ_info));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        tvVersions = (TextView) findViewById(R.id.tvVersions);
        tvEquName = (TextView) findViewById(R.id.tvEquName);
        tvEquId = (TextView) findViewById(R.id.tvEquId);
        tvMac = (TextView) findViewById(R.id.tvMac);
        tvWifiMac = (TextView) findViewById(R.id.tvWifiMac);
        tvWifiState = (TextView) findViewById(R.id.tvWifiState);
        tvPower = (TextView) findViewById(R.id.tvPower);
        tvMcu = (TextView) findViewById(R.id.tvMcu);
        tvCellState = (TextView) findViewById(R.id.tvCellState);
        // The battery rows are shown only for device types 21 and 22.
        if (deviceType != 21 && deviceType != 22) {
            findViewById(R.id.vPower).setVisibility(View.GONE);
            findViewById(R.id.vPowerState).setVisibility(View.GONE);
            findViewById(R.id.llPower).setVisibility(View.GONE);
            findViewById(R.id.llPowerState).setVisibility(View.GONE);
        }

        viewSee1 = (View) findViewById(R.id.viewSee1);
        viewSee2 = (View) findViewById(R.id.viewSee2);
        viewSee3 = (View) findViewById(R.id.viewSee3);
        viewSee4 = (View) findViewById(R.id.viewSee4);
        llSee1 = (LinearLayout) findViewById(R.id.llSee1);
        llSee2 = (LinearLayout) findViewById(R.id.llSee2);
        llSee3 = (LinearLayout) findViewById(R.id.llSee3);
        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
        seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
        tvSee1 = (TextView) findViewById(R.id.tvSee1);
        tvSee2 = (TextView) findViewById(R.id.tvSee2);
        tvSee3 = (TextView) findViewById(R.id.tvSee3);
        // Sliders 1 and 2 range from 0 to 31 and slider 3 from 0 to 255. Their progress values are
        // sent unchanged.
        seekBar1.setMax(31);
        seekBar2.setMax(31);
        seekBar3.setMax(255);
        tvTest = (TextView) findViewById(R.id.tvTest);
        ll_mirror = (LinearLayout) findViewById(R.id.ll_mirror);
        ll_flipping = (LinearLayout) findViewById(R.id.ll_flipping);
        viewSee5 = (View) findViewById(R.id.viewSee5);
        viewSee6 = (View) findViewById(R.id.viewSee6);
        sv_flipping = (SwitchView) findViewById(R.id.sv_flipping);
        sv_mirror = (SwitchView) findViewById(R.id.sv_mirror);

        // Mirror and flip share param 0x0005, with value = mirror + 2 × flipping. Mirror alone
        // sends 1, flip alone 2, both 3 and neither 0. Each handler sets its own flag first, so
        // exactly one of its two branches matches.
        sv_mirror.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                sv_mirror.setOpened(true);
                mirror = 1;
                if (mirror == 1 && flipping == 1) {
                    contrDev(0x0005, 3);
                } else if (mirror == 1 && flipping == 0) {
                    contrDev(0x0005, 1);
                }
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sv_mirror.setOpened(false);
                mirror = 0;
                if (mirror == 0 && flipping == 1) {
                    contrDev(0x0005, 2);
                } else if (mirror == 0 && flipping == 0) {
                    contrDev(0x0005, 0);
                }
            }
        });

        sv_flipping.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView view) {
                sv_flipping.setOpened(true);
                flipping = 1;
                if (mirror == 1 && flipping == 1) {
                    contrDev(0x0005, 3);
                } else if (mirror == 0 && flipping == 1) {
                    contrDev(0x0005, 2);
                }
            }

            @Override
            public void toggleToOff(SwitchView view) {
                sv_flipping.setOpened(false);
                flipping = 0;
                if (mirror == 1 && flipping == 0) {
                    contrDev(0x0005, 1);
                } else if (mirror == 0 && flipping == 0) {
                    contrDev(0x0005, 0);
                }
            }
        });

        // Each slider sends its value only when the finger is lifted, while its label follows
        // every progress change.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                contrDev(0x0018, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tvSee1.setText(String.valueOf(progress));
            }
        });
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                contrDev(0x0019, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tvSee2.setText(String.valueOf(progress));
            }
        });
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                contrDev(0x0028, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tvSee3.setText(String.valueOf(progress));
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        Log.e(TAG, "onGetParamsResult userId" + userId + "paramType" + paramType
                + "param" + param);

        hideLoading();
        if (paramType == 0x2701 && userId == this.userId) {
            Message msg = handler.obtainMessage(1, param);
            handler.sendMessage(msg);

        }

    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delay-sleep starts with the platform device in mode 1 and with the user id otherwise.
        // onPause stops it again.
        if (SystemValue.shix_devicetype == 1) {
            startDelaySleep(dnSHIXDevice);
        } else {
            startDelaySleep(userId);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();
    }

    /**
     * Closes the test PCM files and stops any running audio send. It then undoes the registration
     * made in onCreate for the current mode: the pending handler messages and the extend-data
     * callback in mode 1, or the pending handler messages and the DeviceSDK callback otherwise.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (testOS != null) {
                testOS.close();
            }
            if (testOSSend != null) {
                testOSSend.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Clearing the flag makes any running send thread leave at its next isSending check.
        isSendAudio = false;

        if (customAudioRecorder != null) {
            customAudioRecorder.releaseRecord();
        }
        unRegisterForceLogoutBroadCast();
        // dnSHIXDevice is assigned only in mode 1, so the extend-data callback is unregistered
        // only in that branch.
        if (SystemValue.shix_devicetype == 1) {
            unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
            handler.removeCallbacksAndMessages(null);
        } else {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            // Detaching the callback stops DeviceSDK from calling back into this finished
            // activity.
            deviceSDK.setDeviceParamsCallback(null);
        }

    }

    /**
     * Sends one {"param","value"} pair to the device. For example, parms 0x0018 with value 10
     * produces {"param":24,"value":10}. A P2P camera gets the pair through DeviceSDK; a platform
     * device (mode 1) gets it in a camera_control command sent as extend data to dnSHIXDevice.
     */
    private void contrDev(final int parms, final int value) {
        // The non-platform branch sends the JSON pair as parameter 8230 for the current userId.
        if (SystemValue.shix_devicetype != 1) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("param", parms);
                jsonObject.put("value", value);
                // 主线程调用
                deviceSDK.setDeviceParam(userId, 8230, jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // All the work sits in onPreExecute, which runs on the thread that calls execute,
            // while doInBackground does nothing. The JSON pair is appended after the command's
            // query string, so a value of 3 for param 5 ends the command with
            // &{"param":5,"value":3}.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("param", parms);
                        obj.put("value", value);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    String batcontrol = "camera_control.cgi?user=admin&pwd=a123&" + obj.toString();

                    SendExtendDataRequest request = new SendExtendDataRequest();
                    request.setCh_no(1);
                    request.setData(batcontrol.getBytes());
                    Velravik.get()
                            .getDeviceSdk().command()
                            .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                            .subscribe(new Subscriber<BaseCmdResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    CommonUtil.Log(1, "SHIXINFO onError e=" + e.getMessage());
                                }

                                @Override
                                public void onNext(BaseCmdResponse response) {
                                    CommonUtil.Log(1, "SHIXINFO   send " + response.getCode());
                                }

                            });
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                }
            }.execute();
        }

    }


    /**
     * Index of the chunk most recently handed to the SDK. It is read only in log lines, including
     * those in the reply callbacks.
     */
    private int postion = 0;

    /**
     * False from the moment a chunk is sent until that send's onNext or onError sets it back. The
     * send loop waits on it before each next chunk.
     */
    private volatile boolean isSendOk = true;

    /**
     * True only while sending is enabled and the given generation still equals sendGeneration.
     */
    private boolean isSending(int generation) {
        return isSendAudio && generation == sendGeneration;
    }

    /**
     * Uploads a snapshot of the recorded chunks on a new thread. Because the list is copied under
     * its lock, later recorder callbacks or a new press do not change what this run sends, and
     * total is fixed at the byte count present then. For example, three 640-byte chunks give a
     * total of 1920 and indexes 0, 1 and 2.
     */
    private void sendAudio() {
        final int generation = ++sendGeneration;
        final ArrayList<byte[]> chunks;
        final int total;
        synchronized (audioList) {
            chunks = new ArrayList<byte[]>(audioList);
            total = audioLen;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < chunks.size(); i++) {
                    if (!isSending(generation)) {
                        break;
                    }
                    // wait until the previous chunk has been acknowledged
                    if (!isSendOk) {
                        // Polls every 30 ms. The isSending check lets a run that was stopped or
                        // superseded leave while it is still waiting.
                        do {
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!isSending(generation)) {
                                break;
                            }
                        } while (!isSendOk);

                    }
                    // Checked again because the wait can end through the inner break as well as
                    // through an acknowledgement.
                    if (!isSending(generation)) {
                        break;
                    }
                    // Cleared before sending, so the next iteration waits for this chunk's reply.
                    isSendOk = false;

                    byte[] audioDate = chunks.get(i);

                    postion = i;
                    Log.d("tag", "send audio index:" + postion);


                    // Each chunk's header holds type 0, the chunk's index, its byte length and the
                    // snapshot total.
                    JSONObject obj = new JSONObject();
                    try
					{
						obj.put("type", 0);
						obj.put("index", i);
						obj.put("len", audioDate.length);
						obj.put("total", total);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					String audiosend="send_data.cgi?user=admin&pwd=a123&"+obj.toString();
					
					// The packet is the command string's bytes followed directly by the raw PCM
					// bytes, so a 640-byte chunk gives the string's byte length plus 640.
					byte[] data3 = new byte[audioDate.length+audiosend.getBytes().length];
					System.arraycopy(audiosend.getBytes(), 0, data3, 0, audiosend.getBytes().length);
					System.arraycopy(audioDate, 0, data3, audiosend.getBytes().length, audioDate.length);

                    SendExtendDataRequest request = new SendExtendDataRequest();
					request.setCh_no(1);
                    request.setData(data3);
                    Velravik.get().getDeviceSdk().command()
                            .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
							.subscribe(new Subscriber<BaseCmdResponse>() {
								@Override
								public void onCompleted()
								{
                                    
								}

								@Override
								public void onError(Throwable e)
								{
									CommonUtil.Log(1,"SHIXINFO onError e=" + e.getMessage());
                                    Log.d("tag", "send audio index:" + postion + "  onError:" + e.getMessage());

                                    // A failed send also releases the wait, so the loop moves on
                                    // to the next chunk and does not send the failed one again.
                                    isSendOk = true;
								}

								@Override
								public void onNext(BaseCmdResponse response)
								{
									CommonUtil.Log(1,"SHIXINFO   send " + response.getCode());
                                    CommonUtil.Log3(3, "SHIXAUDIO----response.getCode():" + response.getCode());
                                    Log.d("tag", "send audio index:" + postion + "  response.getCode():" + response.getCode());
                                    isSendOk = true;
								}

							});
                    
                    if (!isSending(generation)) {
                        break;
                    }
					
                }

            }
        }.start();
    }

    @Override
    public void AudioRecordData(byte[] pcm, int len) {
        CommonUtil.Log3(3, "SHIXAUDIO----AudioRecordData len:" + len);
        Log.d("tag", "read audio len:" + len);
        try {
            if (testOS != null) {
                testOS.write(pcm);
                testOS.flush();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The copy keeps exactly len bytes and does not share storage with the pcm array.
        byte[] yu = new byte[len];
        System.arraycopy(pcm, 0, yu, 0, len);
        // Appending and counting under one lock keeps audioList and audioLen in step for
        // sendAudio's snapshot.
        synchronized (audioList) {
            audioList.add(yu);
            audioLen += len;
        }

    }

}

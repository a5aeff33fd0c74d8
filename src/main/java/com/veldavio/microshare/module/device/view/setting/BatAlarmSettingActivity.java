/*
 * Loads, edits and saves the alarm settings of a battery device: motion detection on or off, its
 * sensitivity and record length, and radar on, off or mode and its record length. A global
 * device-type flag picks one of two transports. One sends text commands through the SDK's
 * extended-data channel and gets JSON replies through a registered callback; the other uses
 * DeviceSDK parameter get and set calls with their result callbacks. Replies fill the int fields,
 * then message 1 on the main-thread handler redraws the rows, picker choices rewrite the same
 * fields, and Save turns them into JSON. On the extended path the screen can also record a custom
 * alarm sound for about ten seconds, play it back and upload it chunk by chunk on a worker thread.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.entity.device.Device;
import com.elneren.tools.AudioPlayer;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.ContentCommon;
import com.elneren.tools.CustomAudioRecorder;
import com.elneren.tools.CustomBuffer;
import com.elneren.tools.CustomBufferData;
import com.elneren.tools.CustomBufferHead;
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
 * 电池的设置
 */
public class BatAlarmSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback, CustomAudioRecorder.AudioRecordResult {
    /**
     * Used only on the non-extended path; created in onCreate and released from callbacks in
     * onDestroy.
     */
    private DeviceSDK deviceSDK;
    /**
     * Read from the launching intent in initData, with -1 when absent. Both DeviceSDK callbacks
     * compare against it.
     */
    private long userId;

    /**
     * Rows and divider lines whose visibility follows the switch states; setAlarmInfo and the
     * switch listeners keep them in step.
     */
    private LinearLayout llPir;
    private LinearLayout llVideo, llVideoSwitch, llRDMode, llRDVideo;
    private View lineVideoSwitch, linePir, lineVideo;

    /**
     * Switches whose listeners write straight into pirEnable, rDEnable and rdVideoRecordTime.
     */
    private SwitchView svPir, svVideo, svRD, svRDVideo;
    private TextView tvPirSensitivity, tvVideoRecordTimes, tvRDMode, tvRDVideoRecordTimes;

    /**
     * One picker is shared by all four setting rows; onClick swaps its list and title before
     * showing it.
     */
    private OptionsPickerView pvOptions;
    /**
     * The picker's option lists. timeList depends on deviceType, and its order sets the
     * index-to-code arithmetic in the select listener.
     */
    private ArrayList<String> timeList, sensitivityList, modeList;

    /**
     * Device codes sent and received as-is. pirEnable is 0 or 1. pirSensitivity runs 0 low, 1
     * middle, 2 high. The two record times run 1 to 4 for 10, 20, 40 and 60 seconds, and 0 means
     * no radar recording.
     */
    private int pirEnable, pirSensitivity, videoRecordTime, rdVideoRecordTime;
    /**
     * 0 turns radar off; 1 shows mode 1 and any other non-zero value shows mode 2.
     */
    private int rDEnable;

    private static final String TAG = "DoorBellAlarmSettingActivity";
    private LinearLayout ll_ld_all;
    Button buttonAudio;

    private Dialog dlgExit;
    private ImageView img_voice;
    private Button btn_voice_play;
    private TextView tv_voice_show;

    /**
     * Set once a get-alarm reply is parsed, so the 5-second timeout in message 2 shows no failure
     * toast.
     */
    private boolean isGetSuccess = false;
    private int lowBatAlert;
    /**
     * Tells the picker listener whether a selectTime 0 choice is a record time (true) or a
     * sensitivity (false).
     */
    private boolean isSelectVideoTimes = false;

    /**
     * Reset on each new recording but read nowhere in this class.
     */
    private int audioCount = 0;

    /**
     * Created only on the extended path. Its recorded PCM arrives through AudioRecordData.
     */
    private CustomAudioRecorder customAudioRecorder = null;
    /**
     * Buffer shared by PlayAudio, which fills it, and audioPlayer, which reads it. It is created
     * lazily on the first preview.
     */
    private CustomBuffer AudioBuffer = null;

    private int deviceType;  //设备类型

    /**
     * Upload switch. tvExit sets it and a chunk error or onDestroy clears it. Clearing it ends the
     * sendAudio loop, and the handler counts the upload as done only while it is set.
     */
    private boolean isSendAudio = false;
    /**
     * audioLen is the sum of all recorded chunk lengths. sendLen is the running total queued by
     * the upload thread; the progress text shows both.
     */
    private int audioLen = 0;
    private int sendLen = 0;

    /**
     * Recorded PCM chunks in capture order. They are cleared on each new press and read by preview
     * playback and upload.
     */
    private ArrayList<byte[]> audioList = new ArrayList<>();
    /**
     * Seconds left in the recording countdown. The TIME message shows the value and decrements it
     * each second.
     */
    private int countTime = 10;
    /**
     * What codes for the handler. TIME drives the countdown, SENDHAND reports upload progress,
     * DISSBTN and SHOWBTN switch the preview animation and play button, and 1, 2 and 3 carry load,
     * timeout and save results.
     */
    private final int TIME = 123;
    private final int SENDHAND = 1234;

    /**
     * Set in onDestroy so any TIME message still running stops counting or starting playback.
     */
    private boolean isExit = false;

    /**
     * The selected entry of the global device list, which the extended path needs for every
     * command and for callback registration.
     */
    private Device dnSHIXDevice;

    /**
     * Guards against stopping the recorder twice. Release and the countdown end both try to stop
     * it, and the first to act sets this flag.
     */
    private boolean isStop = false;


    private AudioPlayer audioPlayer = null;
    private final int DISSBTN = 124;
    private final int SHOWBTN = 125;
    /**
     * Playback run flag. Dismissing the dialog clears it, which ends the PlayAudio feed loop
     * early.
     */
    private boolean isPlay = false;

    /**
     * All UI changes from SDK callbacks and worker threads go through this handler, so they run on
     * the main thread in posting order.
     */
    private Handler handler = new Handler() {

        // Dispatches on msg.what. Most branches change only views. The TIME branch also ends
        // recording and starts preview, and message 3 may close the screen.
        public void handleMessage(Message msg) {
            // Preview started: clears stale data from the buffer, starts the dialog's speaker
            // animation and hides the replay button.
            if (msg.what == DISSBTN) {
                isPlay = true;
                if (AudioBuffer != null) {
                    AudioBuffer.ClearAll();
                }
                AnimationDrawable animationDrawable = (AnimationDrawable) img_voice.getDrawable();
                animationDrawable.start();
                btn_voice_play.setVisibility(View.GONE);
            } else if (msg.what == SHOWBTN) {
                // Preview finished: stops the animation and offers the replay button again.
                AnimationDrawable animationDrawable = (AnimationDrawable) img_voice.getDrawable();
                animationDrawable.stop();
                btn_voice_play.setVisibility(View.VISIBLE);
            } else if (msg.what == SENDHAND) {
                // Example: after two acked chunks of 2048 bytes out of 6144 recorded, this shows
                // the upload label followed by "4096 / 6144". It can run ahead of the acks,
                // because the thread adds each length before sending.
                tv_voice_show.setText(getResources().getString(R.string.n_up_audio) + " " + sendLen + " / " + audioLen);

                // Upload is finished when the bytes sent equal the recorded total and no failed
                // chunk has stopped the upload.
                if (sendLen == audioLen && isSendAudio) {
                    tv_voice_show.setText(R.string.n_up_audio_ok);
                }
            } else if (msg.what == TIME) {
                // Trace from a press with countTime 10: one second later "10 S" shows and the
                // count drops to 9. The same happens each second until "1 S", and the next tick
                // finds 0 and ends the recording, about eleven seconds after the press.
                if (countTime > 0 && !isExit) {
                    tv_voice_show.setText(countTime + " S");
                    handler.sendEmptyMessageDelayed(TIME, 1000);
                }

                // Reached either by the countdown running out or by release, which forces
                // countTime to 0 and posts TIME at once.
                if (countTime <= 0 && !isExit) {
                    // On release the recorder is already stopped and isStop is set, so only the
                    // preview below runs.
                    if (!isStop) {
                        isStop = true;
                        countTime = 0;
                        buttonAudio.setText(R.string.n_hold_the_recording);
                        if (customAudioRecorder != null) {
                            customAudioRecorder.StopRecord();
                        }
                    }

                    tv_voice_show.setText(R.string.Custom_alarm_ringtone);

                    // Player and buffer are made once and reused for later recordings. The player
                    // is bound to this buffer, so the buffer must exist first.
                    if (AudioBuffer == null) {
                        AudioBuffer = new CustomBuffer();
                    }

                    if (audioPlayer == null) {
                        audioPlayer = new AudioPlayer(AudioBuffer);
                    }
                    // Clears the last preview's leftovers before PlayAudio refills the buffer from
                    // audioList.
                    AudioBuffer.ClearAll();
                    audioPlayer.AudioPlayStart();
                    isPlay = true;
                    new PlayAudio().start();
                    dlgExit.show();
                }
                // Also runs after the stop branch, so countTime goes negative until the next press
                // sets it back to 10.
                countTime--;
            } else if (msg.what == 1) {// 获取警戒参数
                // Sent by both load paths after they fill the fields from a reply.
                setAlarmInfo();
            } else if (msg.what == 2) {// 获取参数失败
                hideLoading();
                // A send error posts this at once, so the pending 5-second timeout is dropped.
                removeMessages(2);
                if (!isGetSuccess) {
                    showToast(getString(R.string.alarm_getparams_failed));
                }
            } else if (msg.what == 3) {
                // arg1 carries the DeviceSDK set result. 0 means failure and keeps the screen
                // open; any other value reports success and closes it.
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
     * Draws the rows from the loaded codes. A code outside the handled values leaves its label
     * unchanged.
     */
    private void setAlarmInfo() {
        // Codes run low to high, the reverse of sensitivityList's order; the picker listener
        // undoes this with 2 - index.
        switch (pirSensitivity) {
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
        // The record-time row is shown and its switch forced on here. The PIR-off branch below may
        // hide the row again.
        llVideo.setVisibility(View.VISIBLE);
        lineVideo.setVisibility(View.VISIBLE);
        svVideo.setOpened(true);
        // Code 0 is promoted to 1 (10 s), so saving after a load never sends 0 for the motion
        // record time.
        if (videoRecordTime == 0) {
            videoRecordTime = 1;
            tvVideoRecordTimes.setText(getString(R.string.n_video_time_10));
        } else if (videoRecordTime == 1) {
            tvVideoRecordTimes.setText(getString(R.string.n_video_time_10));
        } else if (videoRecordTime == 2) {
            tvVideoRecordTimes.setText(getString(R.string.n_video_time_20));
        } else if (videoRecordTime == 3) {
            tvVideoRecordTimes.setText(getString(R.string.n_video_time_40));
        } else if (videoRecordTime == 4) {
            tvVideoRecordTimes.setText(getString(R.string.n_video_time_60));
        }

        // The sensitivity and record-time rows only make sense with detection on, so they are
        // hidden when it is off. The separate video switch row stays hidden in both cases.
        if (pirEnable == 0) {//pir 0:关闭  ----   1：打开移动侦测
            svPir.setOpened(false);
            llPir.setVisibility(View.GONE);    //灵敏度
            llVideoSwitch.setVisibility(View.GONE);
            linePir.setVisibility(View.GONE);    //灵敏度
            lineVideoSwitch.setVisibility(View.GONE);
            llVideo.setVisibility(View.GONE);
            lineVideo.setVisibility(View.GONE);
        } else {
            svPir.setOpened(true);
            llPir.setVisibility(View.VISIBLE);
            llVideoSwitch.setVisibility(View.GONE);
            linePir.setVisibility(View.VISIBLE);
            lineVideoSwitch.setVisibility(View.GONE);
        }
        // The mode row is shown first and hidden again only when radar is off.
        llRDMode.setVisibility(View.VISIBLE);
        // Example: rDEnable 2 turns the switch on and shows the mode 2 label; rDEnable 1 shows
        // mode 1.
        if (rDEnable == 0) {
            llRDMode.setVisibility(View.GONE);
            svRD.setOpened(false);
        } else {
            svRD.setOpened(true);
            if (rDEnable == 1) {
                tvRDMode.setText(getString(R.string.rd_alarm_mode1));
            } else {
                tvRDMode.setText(getString(R.string.rd_alarm_mode2));
            }
        }

        // Defaults to on and visible. A code of 0 is the only case that turns the switch off and
        // hides the row.
        svRDVideo.setOpened(true);
        llRDVideo.setVisibility(View.VISIBLE);
        if (rdVideoRecordTime == 0) {
            svRDVideo.setOpened(false);
            llRDVideo.setVisibility(View.GONE);
        } else if (rdVideoRecordTime == 1) {
            tvRDVideoRecordTimes.setText(getString(R.string.n_video_time_10));
        } else if (rdVideoRecordTime == 2) {
            tvRDVideoRecordTimes.setText(getString(R.string.n_video_time_20));
        } else if (rdVideoRecordTime == 3) {
            tvRDVideoRecordTimes.setText(getString(R.string.n_video_time_40));
        } else if (rdVideoRecordTime == 4) {
            tvRDVideoRecordTimes.setText(getString(R.string.n_video_time_60));
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Shows a loading state, then on the chosen path sends the get-alarm request and posts message
     * 2 after 5 seconds as a timeout. Views found in initViews are assumed to exist by the time
     * replies arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_alarm_bat);
        showLoading(getString(R.string.loading_tips));

        // The record button and its status label are found here rather than in initViews, because
        // each path decides their visibility.
        buttonAudio = (Button) findViewById(R.id.btnAudio);
        tv_voice_show = (TextView) findViewById(R.id.tv_voice_show);

        // shix_devicetype 1 selects the Velravik extended-data path; any other value uses DeviceSDK
        // parameter calls. Both time out after 5 seconds.
        if (SystemValue.shix_devicetype == 1) {
            initExitDialog();
            // Depends on the global device list and position being set before this screen opens.
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            // The callback is registered before the get request goes out, so the reply can reach
            // the callback.
            registerCallback(dnSHIXDevice.getDeviceId(), callback);
            Log.d("SHIX", "SHIX registerCallback  ID:" + dnSHIXDevice.getDeviceId());

            ll_ld_all = (LinearLayout) findViewById(R.id.ll_ld_all);

            // Product type and mode decide whether the record button is offered. Types below 10
            // never get it; others get it only when the mode supports audio.
            int product_type = CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());
            int product_mode = CommonUtil.GetProductMode(this, dnSHIXDevice.getDeviceId());

            ll_ld_all.setVisibility(View.GONE);

            if (product_type < 10) {
                tv_voice_show.setVisibility(View.GONE);
                buttonAudio.setVisibility(View.GONE);
            } else {

                if (ContentCommon.isSupporAudio(product_mode)) {
                    tv_voice_show.setVisibility(View.VISIBLE);
                    buttonAudio.setVisibility(View.VISIBLE);
                } else {
                    tv_voice_show.setVisibility(View.GONE);
                    buttonAudio.setVisibility(View.GONE);
                }
            }


            // Resets recording state for this screen. The recorder reports its data to this
            // activity through AudioRecordData.
            isExit = false;
            customAudioRecorder = new CustomAudioRecorder(this);
            audioCount = 0;
            audioLen = 0;

            if (deviceType == 4) {
                buttonAudio.setVisibility(View.GONE);
                tv_voice_show.setVisibility(View.GONE);
            }

            // Press-and-hold recording. Press starts the recorder and the one-second countdown;
            // release stops it early and jumps to preview. Returning false leaves the touch to the
            // button's own handling.
            buttonAudio.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    CommonUtil.Log3(3, "SHIXAUDIO----setOnTouchListener onTouch");
                    switch (event.getAction()) {
                        // Clears the previous recording. audioList and audioLen start empty, so
                        // the preview and upload cover only this take.
                        case MotionEvent.ACTION_DOWN:

                            CommonUtil.Log3(3, "SHIXAUDIO----setOnTouchListener down");
                            isStop = false;
                            buttonAudio.setText("");

                            countTime = 10;

                            if (AudioBuffer != null) {
                                AudioBuffer.ClearAll();
                            }
                            // The first countdown tick is one second after the press; the handler
                            // then reschedules itself each second.
                            handler.sendEmptyMessageDelayed(TIME, 1000);
                            //判断是否录音
                            if (customAudioRecorder != null) {
                                audioList.clear();
                                audioCount = 0;
                                audioLen = 0;
                                customAudioRecorder.StartRecord();
                            } else {
                                CommonUtil.Log3(3, "SHIXAUDIO----customAudioRecorder == null down");
                            }
                            break;

                        // Only the first stop counts. If the countdown already ended the take,
                        // release does nothing.
                        case MotionEvent.ACTION_UP:
                            if (!isStop) {
                                isStop = true;
                                countTime = 0;
                                if (customAudioRecorder != null) {
                                    customAudioRecorder.StopRecord();
                                }
                                // Drops the pending tick and posts TIME at once with countTime 0,
                                // which takes the handler's stop-and-preview branch straight away.
                                handler.removeMessages(TIME);
                                handler.sendEmptyMessageDelayed(TIME, 0);
                                buttonAudio.setText(R.string.n_hold_the_recording);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            // 打开报警页面时获取报警参数
            SendExtendDataRequest request = new SendExtendDataRequest();
            // The get command is a text query on channel 1; the settings come back as JSON through
            // the registered callback, not through onNext.
            request.setCh_no(1);
            String dataSend = "get_alarm_v1.cgi?user=admin&pwd=a123&";
            request.setData(dataSend.getBytes());
            // Sends the get command; the settings arrive later through the registered callback.
            Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                    .subscribe(new Subscriber<BaseCmdResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A send error posts message 2 at once, which hides the loading state
                            // and shows the failure toast.
                            Log.i("SHIX sendExtendData", "SHIX " + e);
                            handler.sendEmptyMessage(2);
                        }

                        // onNext only confirms the send; the settings arrive later through the
                        // registered callback.
                        @Override
                        public void onNext(BaseCmdResponse response) {
                            Log.i("SHIX", "SHIX send " + response.getCode() + " Len:" + dataSend.length() + "  Send:" + "get_bat_doorbell_param.cgi?user=admin&pwd=a123");

                        }
                    });

            initDelaySleepHanlder(22); // 休眠
            // Timeout. If no reply has set isGetSuccess within 5 seconds, message 2 hides loading
            // and shows the failure toast.
            handler.sendEmptyMessageDelayed(2, 5000);
            switch (product_type) {
                default:
                    break;
            }
        } else {
            // Audio recording is offered only on the extended path.
            tv_voice_show.setVisibility(View.GONE);
            buttonAudio.setVisibility(View.GONE);

            if (SystemValue.isLonginForAP == 300) {
            }

            // Registers this activity for the parameter callbacks before the request, then asks
            // for the alarm parameter type that onGetParamsResult parses.
            deviceSDK = DeviceSDK.getInstance();
            deviceSDK.setDeviceParamsCallback(this);
            deviceSDK.getDeviceParam(userId, 0x6038);
            CommonUtil.Log3(3, "SHIXGETALRM  :" + 0x6038);
            handler.sendEmptyMessageDelayed(2, 5000);
            // Only battery-type devices get the delayed-sleep handler on this path.
            if (isBatDevice(deviceType)) {
                initDelaySleepHanlder(deviceType);
            }

        }
    }

    /**
     * Builds the preview dialog once. It shows after each recording and its buttons feed onClick.
     */
    private void initExitDialog() {
        dlgExit = new Dialog(this, R.style.customDialog);
        dlgExit.setContentView(R.layout.dialog_void_play);
        // tvExit confirms and starts the upload; tvCancel only closes. Both reach onClick through
        // this activity.
        dlgExit.findViewById(R.id.tvCancel).setOnClickListener(this);
        dlgExit.findViewById(R.id.tvExit).setOnClickListener(this);

        img_voice = (ImageView) dlgExit.findViewById(R.id.img_voice);
        btn_voice_play = (Button) dlgExit.findViewById(R.id.btn_voice_play);

        btn_voice_play.setOnClickListener(this);

        // Closing the dialog by any route stops playback, and the isPlay flag also ends the
        // PlayAudio feed loop.
        dlgExit.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (audioPlayer != null) {
                    isPlay = false;
                    audioPlayer.AudioPlayStop();
                }
            }
        });
    }

    /*
     * EXTEND CALLBACK
     */
    private void registerCallback(String deviceId, OnExtendDataCallback callback) {
        // Adds this device's handler to the SDK's extended-data dispatcher. unregisterCallback
        // must be given the same instance, which is why callback is a final field.
        Velravik.get().getDeviceSdk().cbDispatcher()
                .extendDispatcher().register(deviceId, callback);
    }

    private void unregisterCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher()
                .extendDispatcher().unregister(deviceId, callback);
    }

    /**
     * Reads the intent extras and fills the picker lists. The lists are appended to, so they keep
     * their items only because they start empty.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        if (timeList == null) {
            timeList = new ArrayList<>();
        }
        // Type 4 offers 10 and 20 seconds. Other types offer 20, 40 and 60, which fixes the index
        // offsets used in the picker listener.
        if (deviceType == 4) {
            timeList.add(getString(R.string.n_video_time_10));
            timeList.add(getString(R.string.n_video_time_20));
        } else {
            timeList.add(getString(R.string.n_video_time_20));
            timeList.add(getString(R.string.n_video_time_40));
            timeList.add(getString(R.string.n_video_time_60));
        }
        if (sensitivityList == null) {
            sensitivityList = new ArrayList<>();
        }
        // Listed high to low, so picker index 0 is high and maps to code 2.
        sensitivityList.add(getString(R.string.select_voice_high));
        sensitivityList.add(getString(R.string.select_voice_middle));
        sensitivityList.add(getString(R.string.select_voice_low));

        if (modeList == null) {
            modeList = new ArrayList<>();
        }
        // Two modes; the picker listener turns index 0 or 1 into rDEnable 1 or 2.
        modeList.add(getString(R.string.rd_alarm_mode1));
        modeList.add(getString(R.string.rd_alarm_mode2));
    }

    /**
     * Sets the title bar, with Save wired to onClick through tvOperator, and finds the rows. The
     * switch listeners change both visibility and the stored codes.
     */
    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_alarm));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        setOperatorOnClickListener(this);

        // The picker is built before any row can be tapped, using timeList, so initData must run
        // first.
        initOptionsPickerView();

        llPir = (LinearLayout) findViewById(R.id.llPir);
        llVideo = (LinearLayout) findViewById(R.id.llVideo);
        llVideoSwitch = (LinearLayout) findViewById(R.id.llVideoSwitch);
        lineVideoSwitch = (View) findViewById(R.id.lineVideoSwitch);
        linePir = (View) findViewById(R.id.linePir);
        lineVideo = (View) findViewById(R.id.lineVideo);


        tvPirSensitivity = (TextView) findViewById(R.id.tvPir);
        tvVideoRecordTimes = (TextView) findViewById(R.id.tvVideoTimes);
        tvRDVideoRecordTimes = (TextView) findViewById(R.id.tvRDVideoTimes);
        tvRDMode = (TextView) findViewById(R.id.tvRDMode);
        llRDVideo = (LinearLayout) findViewById(R.id.llRDVideo);
        llRDVideo.setOnClickListener(this);
        llRDMode = (LinearLayout) findViewById(R.id.llRDMode);
        llRDMode.setOnClickListener(this);
        svRD = (SwitchView) findViewById(R.id.svRD);
        svRD.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svRD.setOpened(true);
                // Turning radar on keeps an existing mode and picks mode 1 only when the code was
                // 0.
                if (rDEnable == 0) {
                    rDEnable = 1;
                    tvRDMode.setText(getString(R.string.rd_alarm_mode1));
                }
                llRDMode.setVisibility(View.VISIBLE);

                findViewById(R.id.viewrdMode).setVisibility(View.VISIBLE);
            }

            // Off stores 0, the value setAlarmInfo treats as radar disabled.
            @Override
            public void toggleToOff(SwitchView view) {
                svRD.setOpened(false);
                rDEnable = 0;
                llRDMode.setVisibility(View.GONE);
                findViewById(R.id.viewrdMode).setVisibility(View.GONE);
            }
        });
        svRDVideo = (SwitchView) findViewById(R.id.svRDVideo);
        // Radar record switch. On picks 10 seconds (code 1) when no time was set and shows the
        // time row.
        svRDVideo.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svRDVideo.setOpened(true);

                if (rdVideoRecordTime == 0) {
                    rdVideoRecordTime = 1;
                    tvRDVideoRecordTimes.setText(getString(R.string.n_video_time_10));
                }
                findViewById(R.id.viewRDVideo).setVisibility(View.GONE);
                llRDVideo.setVisibility(View.VISIBLE);
            }

            // Off only hides the row; rdVideoRecordTime keeps its value.
            @Override
            public void toggleToOff(SwitchView view) {
                svRDVideo.setOpened(false);
                llRDVideo.setVisibility(View.GONE);
                findViewById(R.id.viewRDVideo).setVisibility(View.GONE);
            }
        });
        svPir = (SwitchView) findViewById(R.id.svPir);
        // PIR switch. On stores 1 and shows the sensitivity row, plus the record-time row if its
        // switch is on. Off stores 0 and hides all dependent rows.
        svPir.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svPir.setOpened(true);
                llVideoSwitch.setVisibility(View.GONE);
                llPir.setVisibility(View.VISIBLE);


                linePir.setVisibility(View.VISIBLE);
                lineVideoSwitch.setVisibility(View.GONE);
                // The record-time row comes back only when its switch is on, which setAlarmInfo
                // sets for loaded settings.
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
                llPir.setVisibility(View.GONE);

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
            }

            @Override
            public void toggleToOff(SwitchView view) {
            }
        });
    }

    /**
     * Creates the shared picker. Its select listener reads selectTime and isSelectVideoTimes, set
     * by onClick, to decide which field the chosen index updates.
     */
    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView<>(this);
        pvOptions.setCancelable(true);
        pvOptions.setPicker(timeList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.alarm_move_value));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);

        // options1 is the index in whichever list onClick last passed to setPicker.
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                // selectTime 2 is radar mode, 0 is motion sensitivity or record time, and any
                // other value (1) is the radar record time.
                if (selectTime == 2) {
                    String selectStr = modeList.get(options1);
                    tvRDMode.setText(selectStr);
                    // Example: index 1 (mode 2) stores rDEnable 2.
                    rDEnable = options1 + 1;
                    if (pvOptions.isShowing()) {
                        pvOptions.dismiss();
                    }
                } else if (selectTime == 0) {
                    if (isSelectVideoTimes) {
                        String selectStr = timeList.get(options1);
                        tvVideoRecordTimes.setText(selectStr);
                        if (deviceType != 4) {
                            // Converts a list index to a code that keeps 1 as 10 s. Other types
                            // start at 20 s, so index 0 gives code 2 and index 2 gives code 4 (60
                            // s). Type 4 starts at 10 s, so index 1 gives code 2.
                            videoRecordTime = options1 + 2;
                        } else {
                            videoRecordTime = options1 + 1;
                        }
                    } else {
                        String selectStr = sensitivityList.get(options1);
                        tvPirSensitivity.setText(selectStr);
                        // Example: index 0 (high) stores 2 and index 2 (low) stores 0.
                        pirSensitivity = 2 - options1;
                    }
                    if (pvOptions.isShowing()) {
                        pvOptions.dismiss();
                    }
                } else {
                    String selectStr = timeList.get(options1);
                    tvRDVideoRecordTimes.setText(selectStr);
                    // Radar time follows the same split as the PIR video time: other types start
                    // at 20 seconds, type 4 at 10 seconds.
                    if (deviceType != 4) {
                        rdVideoRecordTime = options1 + 2;
                    } else {
                        rdVideoRecordTime = options1 + 1;
                    }
                    if (pvOptions.isShowing()) {
                        pvOptions.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Attaches the click handler to the motion rows; the radar rows get it in initViews.
     */
    @Override
    protected void initEvents() {
        llPir.setOnClickListener(this);
        llVideo.setOnClickListener(this);

    }

    /**
     * Which setting the next picker choice writes: 0 motion, 1 radar record time, 2 radar mode.
     */
    private int selectTime = 0;

    /**
     * One handler serves the setting rows, the preview dialog buttons and Save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPir:
                selectTime = 0;
                isSelectVideoTimes = false;
                pvOptions.setTitle(getString(R.string.alarm_pir_sensitivity));
                pvOptions.setPicker(sensitivityList);
                pvOptions.show();
                break;
            // Reuses selectTime 0 with isSelectVideoTimes set, so the listener writes
            // videoRecordTime instead of the sensitivity.
            case R.id.llVideo:
                selectTime = 0;
                isSelectVideoTimes = true;
                pvOptions.setTitle(getString(R.string.alarm_video_time));
                pvOptions.setPicker(timeList);
                pvOptions.show();
                break;
            // isSelectVideoTimes is left as it was, because the mode branch never reads it.
            case R.id.llRDMode:
                selectTime = 2;
                pvOptions.setTitle(getString(R.string.rd_alarm_mode));
                pvOptions.setPicker(modeList);
                pvOptions.show();
                break;
            // selectTime 1 routes the choice to the listener's else branch, which writes
            // rdVideoRecordTime.
            case R.id.llRDVideo:
                selectTime = 1;
                isSelectVideoTimes = true;
                pvOptions.setTitle(getString(R.string.rd_alarm_videotime));
                pvOptions.setPicker(timeList);
                pvOptions.show();
                break;

            // Confirming sets isSendAudio before the thread starts, because sendAudio's loop
            // checks it for each chunk.
            case R.id.tvExit:
                dlgExit.dismiss();
                isSendAudio = true;
                sendAudio();
                break;

            case R.id.tvCancel:
                dlgExit.dismiss();
                break;
            // Replays the recorded take by refilling the buffer on a new PlayAudio thread.
            case R.id.btn_voice_play:
                btn_voice_play.setVisibility(View.GONE);
                if (AudioBuffer != null) {
                    AudioBuffer.ClearAll();
                }
                if (audioPlayer != null) {
                    audioPlayer.AudioPlayStart();
                }
                isPlay = true;
                new PlayAudio().start();
                break;
            // Save shows loading. The extended path closes the screen on send success; the
            // DeviceSDK path waits for onSetParamsResult.
            case R.id.tvOperator:
                showLoading("");

                setAlarmParam();
                break;
            default:
                break;
        }
    }

    /**
     * Serializes the current codes to JSON and sends them on the same path that loaded them. A
     * JSON failure shows the set-failed toast.
     */
    private void setAlarmParam() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            // The PIR fields are written by both save paths; the radar fields are added only on
            // the extended-data path, the only one that reads them.
            obj.put("alarm_pir_enable", pirEnable);
            obj.put("alarm_pir_level", pirSensitivity);
            obj.put("alarm_pir_record", videoRecordTime);

            if (SystemValue.shix_devicetype == 1) {
                //ALARM pir
                obj.put("alarm_radar_enable", rDEnable);
                obj.put("alarm_radar_record", rdVideoRecordTime);
                SendExtendDataRequest request = new SendExtendDataRequest();
                request.setCh_no(1);
                // The JSON is appended straight after the query text as one string.
                String dataSend = "set_alarm_v1.cgi?user=admin&pwd=a123&" + obj.toString();
                request.setData(dataSend.getBytes());
                Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                        .subscribe(new Subscriber<BaseCmdResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("SHIX sendExtendData", "SHIX " + e);
                                // The SDK may call back off the main thread, so view work is
                                // posted to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        showToast(getString(R.string.alarm_set_failed));
                                    }
                                });
                            }

                            @Override
                            public void onNext(BaseCmdResponse response) {
                                Log.i("SHIX", "SHIX send " + response.getCode() + " Len:" + dataSend.length() + "  Send:" + dataSend);
                                // A successful send is taken as a successful save, and the screen
                                // closes without waiting for a device reply.
                                finish();
                            }
                        });

            } else {
                // Sends the set request for the alarm parameter type. The result comes back in
                // onSetParamsResult, which checks the same type.
                deviceSDK.setDeviceParam(userId, 0x6039, obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.alarm_set_failed));
        }
    }


    /**
     * DeviceSDK load result. Hides loading, then for this user's alarm parameter parses the three
     * PIR codes and posts message 1 to redraw.
     */
    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        Log.d("", "Get alarm param, reuslt:\n" + param);
        hideLoading();
        // The callback is shared, so results for another user or parameter type are ignored.
        if (paramType == 0x6038 && userId == this.userId) {// 获取警戒参数
            // Set before parsing, so a malformed reply still stops the timeout toast; the parse
            // error shows its own toast.
            isGetSuccess = true;
            try {
                JSONObject obj = new JSONObject(param);
                pirEnable = obj.getInt("alarm_pir_enable");
                pirSensitivity = obj.getInt("alarm_pir_level");
                videoRecordTime = obj.getInt("alarm_pir_record");
                // Redraw goes through the handler so setAlarmInfo runs on the main thread.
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
        if (paramType == 0x6039 && userId == this.userId) {
            // Sends the result code as arg1, which message 3 reads; the second argument is not
            // read.
            Message msg = handler.obtainMessage(3, result, 1);
            handler.sendMessage(msg);
        }
    }

    /**
     * Tears down per path. Extended: unregister the callback, cancel pending messages, stop the
     * countdown and upload loops, close the dialog and free the recorder. Otherwise: cancel
     * messages and detach from DeviceSDK.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (SystemValue.shix_devicetype == 1) {
            // Unregistering uses the same callback instance that was registered, so the dispatcher
            // stops calling into this activity.
            unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
            handler.removeCallbacksAndMessages(null);
            // Raised after the handler is cleared, so no TIME message still running goes on to
            // start playback.
            isExit = true;
            // Ends the upload thread at its next check, including one waiting for an ack.
            isSendAudio = false;
            if (dlgExit != null && dlgExit.isShowing()) {
                dlgExit.dismiss();
            }
            if (customAudioRecorder != null) {
                customAudioRecorder.releaseRecord();
            }
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // Detaches the shared DeviceSDK callback so later results don't reach a destroyed
            // activity.
            deviceSDK.setDeviceParamsCallback(null);
        }
    }

    /**
     * Starts the sleep timer with the device or user id the current path uses; onPause stops it,
     * so it runs only while resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (SystemValue.shix_devicetype == 1) {
            startDelaySleep(dnSHIXDevice); // 启动休眠
        } else {
            startDelaySleep(userId); // 启动休眠
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();
    }

    /**
     * Index of the chunk most recently sent, kept for logging in the send callbacks.
     */
    private int postion = 0;
    /**
     * Stop-and-wait flag. Cleared before each chunk is sent and set again by its ack or error, so
     * only one chunk is in flight.
     */
    private boolean isSendOk = true;

    /**
     * Uploads the recording on a background thread, one chunk per extended-data command, and waits
     * for each ack before the next. An error stops the upload with a toast; each ack posts
     * SENDHAND to update the progress text.
     */
    private void sendAudio() {
        // Snapshots the list and total, so a new recording started during the upload doesn't
        // change what is sent.
        final ArrayList<byte[]> sendList = new ArrayList<>(audioList);
        final int sendTotal = audioLen;

        new Thread() {
            @Override
            public void run() {
                super.run();
                // Reset on the worker thread before the first chunk, so progress counts only this
                // upload.
                sendLen = 0;
                for (int i = 0; i < sendList.size(); i++) {
                    if (isSendAudio) {

                        // Polls every 10 ms until the previous chunk's ack or error sets isSendOk,
                        // and leaves the thread if the upload is cancelled meanwhile.
                        if (!isSendOk) {

                            do {
                                try {
                                    sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (!isSendAudio) {
                                    return;
                                }

                            } while ((!isSendOk));

                        }
                        // Checked again after the wait, because an error on the previous chunk
                        // clears isSendAudio and sets isSendOk together.
                        if (!isSendAudio) {
                            break;
                        }
                        // Cleared before sending, so the next iteration blocks until this chunk's
                        // callback sets it again.
                        isSendOk = false;
                        byte[] audioDate = sendList.get(i);
                        postion = i;
                        Log.d("tag", "send audio index:" + postion);
                        // Counted when queued rather than when acked, so the progress can include
                        // the chunk still in flight.
                        sendLen += audioDate.length;

                        //ADD head data
                        JSONObject obj = new JSONObject();
                        try {
                            // Per-chunk header: type 0, this chunk's index, its byte length and
                            // the total length of the recording.
                            obj.put("type", 0);
                            obj.put("index", i);
                            obj.put("len", audioDate.length);
                            obj.put("total", sendTotal);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Packet layout is the query text with its JSON header, followed directly
                        // by the raw PCM bytes, with no separator.
                        String audiosend = "send_data.cgi?user=admin&pwd=a123&" + obj.toString();
                        // Example: a 40-byte header and a 2048-byte chunk give a 2088-byte packet,
                        // with PCM starting at offset 40.
                        byte[] packet = new byte[audioDate.length + audiosend.getBytes().length];
                        System.arraycopy(audiosend.getBytes(), 0, packet, 0, audiosend.getBytes().length);
                        System.arraycopy(audioDate, 0, packet, audiosend.getBytes().length, audioDate.length);

                        SendExtendDataRequest request = new SendExtendDataRequest();
                        request.setCh_no(1);
                        request.setData(packet);
                        // Sends the packet on channel 1; one of the callbacks below releases the
                        // wait.
                        Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                                .subscribe(new Subscriber<BaseCmdResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        CommonUtil.Log(1, "SHIXINFO onError e=" + e.getMessage());
                                        Log.d("tag", "send audio index:" + postion + "  onError:" + e.getMessage());
                                        // Clearing isSendAudio and setting isSendOk together wakes
                                        // the waiting loop and makes it stop.
                                        isSendAudio = false;
                                        isSendOk = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast(getString(R.string.alarm_set_failed));
                                            }
                                        });

                                    }

                                    @Override
                                    public void onNext(BaseCmdResponse response) {
                                        CommonUtil.Log(1, "SHIXINFO   send " + response.getCode());
                                        CommonUtil.Log3(3, "SHIXAUDIO----response.getCode():" + response.getCode());
                                        Log.d("tag", "send audio index:" + postion + "  response.getCode():" + response.getCode());
                                        // Releases the next chunk and posts a progress update to
                                        // the handler.
                                        isSendOk = true;
                                        handler.sendEmptyMessage(SENDHAND);
                                    }
                                });
                    } else {
                        break;
                    }
                }
            }

        }.start();

    }


    /**
     * Recorder callback for each captured block. A copy is taken because the recorder may reuse
     * pcm, and the length is added to the total.
     */
    @Override
    public void AudioRecordData(byte[] pcm, int len) {

        CommonUtil.Log3(3, "SHIXAUDIO----AudioRecordData len:" + len);
        Log.d("tag", "read audio len:" + len);

        byte[] copy = new byte[len];
        // Only the first len bytes were read, so a longer pcm array is copied up to len.
        System.arraycopy(pcm, 0, copy, 0, len);

        // Order of arrival is the order played back and uploaded, with the index starting at 0 for
        // each take.
        audioList.add(copy);
        audioLen += len;

    }

    /**
     * Feeds the recorded chunks into the shared playback buffer, one every 20 ms, while isPlay
     * stays set, then restores the play button a second after the last chunk.
     */
    private class PlayAudio extends Thread {
        public void run() {
            // Posted first, so the buffer clear and animation start run before chunks are added.
            handler.sendEmptyMessageDelayed(DISSBTN, 0);
            // Walks the live audioList, so a take is played only after its recording has stopped.
            for (int i = 0; i < audioList.size(); i++) {

                // Dismissing the dialog clears isPlay; the thread then returns without posting
                // SHOWBTN.
                if (!isPlay) {
                    return;
                }

                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                byte[] audioDate = audioList.get(i);

                // Wraps each chunk in the header and data form the buffer accepts, with its length
                // and start code set, before the player reads it.
                CustomBufferHead head = new CustomBufferHead();
                CustomBufferData data = new CustomBufferData();
                head.length = audioDate.length;
                head.startcode = 16711935;
                data.head = head;
                data.data = audioDate;
                AudioBuffer.addData(data);
            }
            // Only a run that fed every chunk restores the replay button.
            if (isPlay) {
                handler.sendEmptyMessageDelayed(SHOWBTN, 1000);
                super.run();
            }
        }
    }

    ;


    /*
     * EXTEND CALLBACk
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {
        // Handles JSON replies on the extended path. A non-zero result is ignored, and a short
        // reply only hides loading. A get-alarm reply fills all five codes and posts message 1.
        @Override
        public void onRecieve(String deviceId, MsgType type, byte[] data) {
            Log.i("SHIX", "SHIX recive id:" + deviceId + "\n" + " type:" + type + "\n" + "Len:" + data.length + "\n" + new String(data));
            // The payload is read as text JSON; a parse error is only printed, and the timeout
            // message then reports the failure.
            String da = new String(data);

            try {
                JSONObject dataJson = new JSONObject(da);
                int result = dataJson.getInt("result");

                // Hiding the loading view is posted to the main thread because this callback can
                // arrive on another thread.
                if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });

                    // Replies shorter than 18 characters carry no cmd field to read, so only
                    // loading is hidden for them.
                    if (da.length() < 18) {
                        return;
                    }
                    int cmd = dataJson.getInt("cmd");
                    Log.d("SHIX", "SHIX cmd:" + cmd);
                    switch (cmd) {
                        // Unlike onGetParamsResult, this reply also carries the two radar fields.
                        // A missing field throws and skips the redraw.
                        case 0x6038://get alarm
                            isGetSuccess = true;
                            pirEnable = dataJson.getInt("alarm_pir_enable");
                            pirSensitivity = dataJson.getInt("alarm_pir_level");
                            videoRecordTime = dataJson.getInt("alarm_pir_record");
                            rDEnable = dataJson.getInt("alarm_radar_enable");
                            rdVideoRecordTime = dataJson.getInt("alarm_radar_record");
                            handler.sendEmptyMessage(1);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}

/*
 * Runs one camera's viewing screen: it plays the live stream into a GL surface, shows a scrollable
 * time bar of recorded segments, and handles audio, talk, local recording, screenshots,
 * resolution, the door-bell lock and a door-bell message. Device callbacks for play status, play
 * time, record search results, online state and parameters become messages to two Handlers. One
 * Handler repaints UI state and runs one-second ticks; the other switches between live and record
 * playback. Bar times are epoch seconds plus the device's UTC offset, and that offset is taken off
 * again just before a record play request. Playback state is saved in onPause and restored in
 * onResume, and a reply for parameter type 9985 updates the offset, rebuilds the time bar and
 * starts a record search.
 */
package com.veldavio.microshare.module.device.view.live;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.utils.CollectionUtil;
import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.util.DeviceTurnController;
import com.veldavio.microshare.module.device.widget.ResolutionPopupView;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.sdk.entity.RecordFile;
import com.veldavio.microshare.util.AnimationUtil;
import com.veldavio.microshare.util.DeviceHelper;
import com.veldavio.microshare.util.DeviceManager;
import com.veldavio.microshare.util.TimeUtil;
import com.veldavio.microshare.util.media.GLRender;
import com.veldavio.microshare.widget.scaletimebar.RecordDataExistTimeSegment;
import com.veldavio.microshare.widget.scaletimebar.ScalableTimebarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for touches, play status, record search results, device status, record
 * playback, pan gestures and parameter replies. All of them feed the same shared fields, such as
 * isOnline, recordFileList and curPlayRecordIndex.
 */
public class CameraLiveActivity extends BaseActivity implements View.OnTouchListener, DeviceHelper.PlayStatusListener, DeviceSDK.RecordFileCallback, DeviceSDK.DeviceStatusCallback, DeviceSDK.PlayRecordCallback, DeviceTurnController.DeviceTurnStateListener, DeviceSDK.DeviceParamsCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState, boolean isApplyStatusBarTranslucency) {
        super.onCreate(savedInstanceState, isApplyStatusBarTranslucency);
    }

    /**
     * No presenter is used, so every device call goes through deviceHelper and DeviceSDK directly.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    private static final String TAG = "CameraLiveActivity";
    //Handler refresh UI status
    private static final int REFRESH_PLAY_TIME = 0;     //Refresh TimeBar
    /**
     * These what-codes go to refreshUIHandler, except that START_PLAY_RECORD and START_PLAY_LIVE
     * below also serve as what-codes for playRecordHandler. The two sets overlap in value, so a
     * code only has meaning together with the Handler it is sent to.
     */
    private static final int REFRESH_PLAY_STATUS = 1;   //Refresh play status
    private static final int REFRESH_DEVICE_STATUS = 2; //Refresh device status (off line)
    private static final int REFRESH_TIMEBAR = 3;       //TimeBar move to current time
    private static final int REFRESH_RECORD_TIME = 4;   //Refresh current record time length
    private static final int SHOW_CAMERA_DIRECTION = 5; //Show direction of camera when scroll view
    private static final int QUERY_RECORD_FILE = 6;  //Query record files

    //play back status
    private static final int START_PLAY_RECORD = 1;
    /**
     * START_PLAY_LIVE is a playRecordHandler what-code. NO_RECORD_PLAY, PLAY_RECORD_ERROR and
     * PLAY_VIDEO_OR_RECORD are carried as msg.obj of REFRESH_PLAY_STATUS.
     */
    private static final int START_PLAY_LIVE = 2;
    private static final int NO_RECORD_PLAY = 3;
    private static final int PLAY_RECORD_ERROR = 4;
    private static final int PLAY_VIDEO_OR_RECORD = 5;

    // Message data keys
    private static final String PARAM_PLAY_FILE = "playFile";
    /**
     * Keys in the Bundle of a START_PLAY_RECORD message. The time stored under this key includes
     * the device UTC offset, and the handler takes it off again.
     */
    private static final String PARAM_PLAY_TIME = "playTime";

    /**
     * Lengths in milliseconds: 60,000 for a minute, 3,600,000 for an hour and 86,400,000 for a
     * day. They are used to lay out the time bar.
     */
    private static long ONE_MINUTE_IN_MS = 60 * 1000;
    private static long ONE_HOUR_IN_MS = 60 * ONE_MINUTE_IN_MS;
    private static long ONE_DAY_IN_MS = 24 * ONE_HOUR_IN_MS;
    /**
     * Stores the chosen video resolution per device under the key "ret_" plus the device id.
     * initData reads it and onDestroy writes it.
     */
    private SharedPreferences preRet;
    //Video
    private GLSurfaceView glVideo;
    private View lyHeader;
    private View rlTopBar;
    private View rlBottomBar;
    private ImageView ivVoice, ivFullVoice;
    private ImageView ivRecord, ivFullRecord;
    private ImageView ivSpeak, ivFullSpeak;
    private ImageView ivFullScreen;
    private LinearLayout llRecordTips;
    private ImageView ivRecordTips;
    private TextView tvRecordTime;
    private ResolutionPopupView resolutionPopView;
    private boolean isFullscreen = false;
    /**
     * Set to 9/16 of the screen width in initData. It is the video height in portrait and is
     * restored when leaving fullscreen.
     */
    private int glVideoHeight = 0;
    private GLRender render;
    /**
     * Tracks whether the fullscreen top and bottom bars are shown. A tap on the video flips it,
     * and toggleFullscreen resets it to false.
     */
    private boolean isShowOperatorView = false;
    /**
     * How far back, in days, the time bar extends and the record search reaches. It is used by
     * initTimeBar and queryRecordFile.
     */
    private int recordDays = 7;
    private ScalableTimebarView vTimeBar;
    private ImageView ivDirection;
    private ImageView ivLock;
    private ImageView ivFullLock;
    private ImageView ivMessage;
    private ImageView ivFullMessage;
    private TextView tvPlayStatusTips;
    private TextView tvVideoStatus;
    private TextView tvMiddleTime;
    private LinearLayout llPlayLive;
    private LinearLayout llLoading;

    //Animation
    private AlphaAnimation alphaAnimation;
    private ObjectAnimator topBarEnterAnim;
    private ObjectAnimator topBarExitAnim;
    private ObjectAnimator bottomBarEnterAnim;
    private ObjectAnimator bottomBarExitAnim;
    private OperatorClickListener operatorClickListener = new OperatorClickListener();
    //Device Data
    private Device device;
    private DeviceHelper deviceHelper;
    private DeviceManager deviceManager;
    /**
     * Starts true. Each tap on a lock button sends the opposite door-bell state and then flips
     * this flag.
     */
    private boolean isLock = true;
    /**
     * Record files from the latest search. They are replaced on the UI thread and searched by time
     * when the bar stops moving. The next-file step also walks through them by index.
     */
    private List<RecordFile> recordFileList = new ArrayList<RecordFile>();
    private int recordTime;
    /**
     * An index of -1 means no record file is selected. Status 2 in onPlayStatusChanged advances it
     * to play the next file.
     */
    private int curPlayRecordIndex = -1;    //current record file index
    private String curPlayRecordFile;       //current record file name.
    /**
     * True while the user drags the bar. In that state onPlayTimeChanged does not push positions,
     * so the bar is not pulled away from the user's finger.
     */
    private boolean isTimeBarMoving = false;
    private boolean isFromPush = false;
    //Dialog
    private Dialog dlgExit;
    //PickerView for message
    private OptionsPickerView pvOptions;
    private ArrayList<String> msgList;
    private boolean isOnline = false;
    /**
     * Throttles play-time updates to at most one every 1000 ms.
     */
    private long lastRrefreshTime = System.currentTimeMillis(); //Refresh duration for reduce performance loss
    /**
     * Segments drawn on the time bar, in milliseconds. It is filled from a search result and then
     * passed whole to the bar.
     */
    private CopyOnWriteArrayList<RecordDataExistTimeSegment> recordDataList = new CopyOnWriteArrayList<RecordDataExistTimeSegment>(); // store video file.
    /**
     * Formats the time-bar centre label. Once onGetParamsResult sets its zone to UTC, the
     * offset-adjusted times show as the device's wall clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long currentTime = 0; //current time
    /**
     * Shared by onResume and the empty-result path of onSearchRecordFileResult. Battery devices
     * only re-query while this count is below 2.
     */
    private int queryRecordFileCount = 0; //send query record file command count

    private boolean isTalking = false;
    private boolean isPlayingAudio = false;
    private boolean isPlayingVideo = false;
    private boolean isPlayingRecord = false;
    /**
     * The last record position reported by onPlayTimeChanged, in device seconds without the
     * offset. onResume uses it to resume record playback where it stopped.
     */
    private long currentPlayRecordTime = 0;
    private GestureDetector gestureDetector;

    /**
     * Set in onPause and cleared in onResume. While it is set, search results and queued queries
     * are ignored.
     */
    private boolean isActivityOnPaused = false;

    /**
     * Reads the Device extra, and finishes at once if it is missing. Otherwise it wires
     * deviceHelper callbacks and restores the saved resolution, which defaults to 2 when nothing
     * is stored. For example, a 1080-pixel-wide screen gives glVideoHeight = (int)(1080 × 9 / 16)
     * = 607.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        device = (Device) getIntent().getSerializableExtra("device");
        if (device == null) {
            finish();
        } else {
            isFromPush = getIntent().getBooleanExtra("isFromPush", false);
            deviceHelper = new DeviceHelper(this, device);
            // onCreate also assigns preRet, so this check only matters if initData runs before it.
            if(preRet == null) {
                preRet = getSharedPreferences("shix_ret", Context.MODE_PRIVATE);
            }
            int nResolution = preRet.getInt("ret_"+ device.getDeviceId(), 2);
            deviceHelper.setVideoResolution(nResolution);
            deviceHelper.setPlayStatusListener(this);
            deviceHelper.setPlayRecordCallback(this);
            deviceHelper.setDeviceStatusCallback(this);
            // Registers with the SDK singleton, so parameter replies for any device reach this
            // screen. onGetParamsResult filters them by type and userId.
            DeviceSDK.getInstance().setDeviceParamsCallback(this);
            deviceManager = DeviceManager.getInstance();
            glVideoHeight = (int) (getResources().getDisplayMetrics().widthPixels * 9f / 16f);
            // DeviceTurnController turns gestures into onBeforeTurn, onTurning and onStopTurn
            // calls on this activity.
            gestureDetector = new GestureDetector(this, new DeviceTurnController(this));
        }
    }

    @Override
    protected void initViews() {
        setHeadTitle(device.getDeviceName());
        showBack(true);
        setBackListener(this);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);

        showOperatorImage(true);
        setOperatorImage(R.drawable.top_btn_video);
        setOperatorImageOnClickListener(this);

        lyHeader = findViewById(R.id.lyHeader);
        rlTopBar = findViewById(R.id.rlTopBar);
        rlBottomBar = findViewById(R.id.rlBottomBar);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        glVideo = (GLSurfaceView) findViewById(R.id.glVideo);
        // The same render object is passed to every playVideo and startPlayRecord call, so live
        // and record frames draw on one surface.
        render = new GLRender(glVideo);
        glVideo.setRenderer(render);
        // Portrait video height is fixed at 16:9 of the screen width. toggleFullscreen swaps this
        // height for MATCH_PARENT and back.
        glVideo.getLayoutParams().height = glVideoHeight;

        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        ivFullVoice = (ImageView) rlBottomBar.findViewById(R.id.ivFullVoice);

        ivRecord = (ImageView) findViewById(R.id.ivRecord);
        ivFullRecord = (ImageView) rlBottomBar.findViewById(R.id.ivFullRecord);

        ivSpeak = (ImageView) findViewById(R.id.ivSpeak);
        ivFullSpeak = (ImageView) findViewById(R.id.ivFullSpeak);

        llRecordTips = (LinearLayout) findViewById(R.id.llRecordTips);
        ivRecordTips = (ImageView) llRecordTips.findViewById(R.id.ivRecordTips);
        tvRecordTime = (TextView) llRecordTips.findViewById(R.id.tvRecordTime);

        // The popup is built once and reused. Its listener, set in initEvents, sends the chosen
        // type to deviceHelper.
        resolutionPopView = new ResolutionPopupView(this);

        glVideo.setFocusable(true);
        glVideo.setClickable(true);
        glVideo.setLongClickable(true);

        vTimeBar = (ScalableTimebarView) findViewById(R.id.vTimeBar);
        ivDirection = (ImageView) findViewById(R.id.ivDirection);
        ivLock = (ImageView) findViewById(R.id.ivLock);
        ivFullLock = (ImageView) findViewById(R.id.ivFullLock);
        ivMessage = (ImageView) findViewById(R.id.ivMessage);
        ivFullMessage = (ImageView) findViewById(R.id.ivFullMessage);
        tvPlayStatusTips = (TextView) findViewById(R.id.tvPlayStatusTips);
        tvVideoStatus = (TextView) findViewById(R.id.tvVideoStatus);
        tvMiddleTime = (TextView) findViewById(R.id.tvMiddleTime);
        llPlayLive = (LinearLayout) findViewById(R.id.llPlayLive);
        ivFullScreen = (ImageView) findViewById(R.id.ivFullScreen);

        ((TextView)rlTopBar.findViewById(R.id.tvDeviceName)).setText(device.getDeviceName());

        initExitDialog();
        initOptionsPickerView();
    }

    @Override
    protected void initEvents() {
        // Operator buttons share one listener, which refuses every action while the device is
        // offline. Speak buttons use touch instead, so talk lasts only while the button is held.
        ivVoice.setOnClickListener(operatorClickListener);
        ivFullVoice.setOnClickListener(operatorClickListener);

        ivRecord.setOnClickListener(operatorClickListener);
        ivFullRecord.setOnClickListener(operatorClickListener);

        rlBottomBar.findViewById(R.id.ivFullScreenShot).setOnClickListener(operatorClickListener);
        findViewById(R.id.ivScreenShot).setOnClickListener(operatorClickListener);
        findViewById(R.id.ivResolution).setOnClickListener(operatorClickListener);
        findViewById(R.id.ivFullResolution).setOnClickListener(operatorClickListener);

        findViewById(R.id.ivMessage).setOnClickListener(operatorClickListener);
        findViewById(R.id.ivFullMessage).setOnClickListener(operatorClickListener);
        ivLock.setOnClickListener(operatorClickListener);
        ivFullLock.setOnClickListener(operatorClickListener);
        ivSpeak.setOnTouchListener(this);
        ivFullSpeak.setOnTouchListener(this);
        ivFullScreen.setOnClickListener(this);

        // Video touches go to onTouch, which feeds pan gestures or toggles the fullscreen bars.
        glVideo.setOnTouchListener(this);
        llPlayLive.setOnClickListener(this);

        rlTopBar.findViewById(R.id.ivBack).setOnClickListener(this);
        resolutionPopView.setResolutionStatusListener(new ResolutionPopupView.ResolutionStatusListener() {
            @Override
            public void onResolutionChanged(int videoType) {
                // Only the helper is updated here. onDestroy saves the helper's current resolution
                // to preferences.
                deviceHelper.toggleVideoResolution(videoType);
                Log.d("SHIX", "SHIX  resolution:" + videoType);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChangeStatusBar(false);
        // Set to 1 here and back to 0 in onDestroy, so it marks this screen as active for the tool
        // library.
        SystemValue.isHeartBeatSend = 1;
        preRet = getSharedPreferences("shix_ret", Context.MODE_PRIVATE);
        // Current time shifted to UTC, only logged
        Calendar calendar1 = Calendar.getInstance();
        int zoneOffset1 = calendar1.get(Calendar.ZONE_OFFSET);
        int dstOffset1 = calendar1.get(Calendar.DST_OFFSET);
        calendar1.add(Calendar.MILLISECOND, -(zoneOffset1 + dstOffset1));

        Log.e(TAG, "Zone 0-1:" + calendar1.getTimeInMillis());
        setContentView(R.layout.activity_camera_live);
        initAnim();
        // initTimeBar must run before any playback, because it also starts the one-second
        // REFRESH_TIMEBAR tick.
        initTimeBar();
        if (!isFromPush){
            Log.e(TAG, "is not from push, start to play video.");
            isOnline = true;
            deviceHelper.playVideo(render);
            // Live video starts muted. The voice buttons show the mute icons until the user turns
            // audio on.
            stopPlayAudio();
            if (device.isBatDevice()) {
                Log.d(TAG, "onCreate, send delay sleep command");
                initDelaySleepHanlder(device.getDeviceType());
                startDelaySleep(device.getUserId());
            }
            // Requests parameter type 9985. Its reply, handled in onGetParamsResult, sets the UTC
            // offset and starts the record search.
            DeviceSDK.getInstance().getDeviceParam(device.getUserId(), 9985);
        }else{
            if (!DeviceSDK.getInstance().isInit()) {
                Log.e(TAG, "SDK is not init, start to init...");
                DeviceSDK.init("");
            }
            Log.e(TAG, "app is stop, reconnect device...");
            deviceManager.createDevice(device);
            deviceManager.connectDevice(device);
        }
        if(resolutionPopView != null) {
            // Marks the saved resolution as selected in the popup.
            resolutionPopView.setDefualtSelect(deviceHelper.getVideoResolution());
        }
    }

    /**
     * Releases the helper first, and also closes the device when this screen opened it from a
     * push. It removes every refreshUIHandler code so no tick fires after the activity is gone.
     * Finally it stores the current resolution under the same key that initData reads.
     */
    @Override
    protected void onDestroy() {
        CommonUtil.Log(1, "SHIXAP  deviceHelper.destory() start");
        deviceHelper.destory();
        CommonUtil.Log(1, "SHIXAP  deviceHelper.destory() end");
        if (isFromPush) {
            CommonUtil.Log(1, "SHIXAP isFromPush closeDevice start");
            DeviceSDK.getInstance().closeDevice(device.getUserId());
            CommonUtil.Log(1, "SHIXAP isFromPush closeDevice end");
        }
        refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
        refreshUIHandler.removeMessages(REFRESH_PLAY_TIME);
        refreshUIHandler.removeMessages(REFRESH_PLAY_STATUS);
        refreshUIHandler.removeMessages(REFRESH_DEVICE_STATUS);
        refreshUIHandler.removeMessages(REFRESH_RECORD_TIME);
        refreshUIHandler.removeMessages(SHOW_CAMERA_DIRECTION);
        refreshUIHandler.removeMessages(QUERY_RECORD_FILE);

        SharedPreferences.Editor editorTet = preRet.edit();
        editorTet.putInt("ret_"+device.getDeviceId(), deviceHelper.getVideoResolution());
        editorTet.commit();
        SystemValue.isHeartBeatSend = 0;

        super.onDestroy();
    }

    private OrientationEventListener mOrientationListener; //屏幕方向改变监听器
    private boolean isAllowOrientationLand = true;
    private boolean isAllowOrientationPort = true;

    /**
     * Maps raw sensor angles to orientations. Angles 0–57 and 306–359 request sensor portrait,
     * 125–236 request reverse portrait, and 58–124 and 237–305 request sensor landscape. For
     * example, 200 falls in 125–236 and gives reverse portrait, while 90 gives landscape. The
     * isAllowOrientation flags let a manual fullscreen choice hold until the device is turned to
     * match it.
     */
    private final void startScreenListener() {

        mOrientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int rotation) {
                Log.e(TAG, "rotation:" + rotation);
                int currentOrientation = getRequestedOrientation();

                // Angle -1 (device lying flat) matches neither range, so it changes nothing.
                if (((rotation >= 0) && (rotation <= 57)) || (rotation >= 306) || ((rotation >= 125) && (rotation <= 236))) {

                    // Reaching a portrait angle re-enables landscape, which the back key may have
                    // blocked.
                    isAllowOrientationLand = true;

                    if ((currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) && (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) && isAllowOrientationPort) {
                        if ((rotation >= 125) && (rotation <= 236)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                        // Returns after a portrait request so the landscape check below is not
                        // evaluated in the same callback.
                        return;
                    }
                }

                if (((rotation >= 58) && (rotation < 125)) || ((rotation >= 237) && (rotation < 306))) {
                    // Reaching a landscape angle re-enables portrait, which manual fullscreen
                    // blocks.
                    isAllowOrientationPort = true;

                    if ((currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) && isAllowOrientationLand) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            }
        };

        mOrientationListener.enable();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e(TAG, "现在是竖屏");
            toggleFullscreen(false);
            isFullscreen = false;
        } else {
            Log.e(TAG, "现在是横屏");
            toggleFullscreen(true);
            isFullscreen = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only runs after a real pause, not on the first resume after onCreate.
        if (isActivityOnPaused) {
            //Battery devices query the record files again, at most twice
            if (device.isBatDevice() && queryRecordFileCount < 2) {
                // A query still pending from before the pause is dropped, so only this one runs.
                refreshUIHandler.removeMessages(QUERY_RECORD_FILE);
                refreshUIHandler.sendEmptyMessage(QUERY_RECORD_FILE);
            }
            // The count rises on every resume after a pause, so battery devices stop re-querying
            // after two such rounds.
            queryRecordFileCount++;
        }
        isActivityOnPaused = false;
        if (deviceHelper != null) {
            // Callbacks are registered again on every resume, whether or not the device is online.
            deviceHelper.registCallback();
        }
        //恢复之前的状态
        if (isPlayingAudio) {
            deviceHelper.startPlayAudio();
        }
        if (isTalking)
            deviceHelper.startTalk();
        if (isPlayingVideo) {
            // Live takes priority over record. The isPlaying flags come from onPause, so only the
            // mode that was active then is restored.
            playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
        } else if (isPlayingRecord) {
            Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
            // The offset is added here because the START_PLAY_RECORD handler subtracts it. The
            // request therefore uses the raw position last reported by onPlayTimeChanged.
            bundle.putLong(PARAM_PLAY_TIME, currentPlayRecordTime + device.getUtcOffset());
            msg.setData(bundle);
            playRecordHandler.sendMessage(msg);
        }
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnPaused = true;
        refreshUIHandler.removeCallbacksAndMessages(QUERY_RECORD_FILE);
        isPlayingAudio = deviceHelper.isAudioOn();
        isTalking = deviceHelper.isSpeaking();
        isPlayingVideo = deviceHelper.isPlayingVideo();
        isPlayingRecord = deviceHelper.isPlayingRecord();

        if (isPlayingAudio && deviceHelper != null) {
            CommonUtil.Log(1, "SHIXAP  deviceHelper.stopPlayAudio start");
            deviceHelper.stopPlayAudio();
            CommonUtil.Log(1, "SHIXAP  deviceHelper.stopPlayAudio end");
        }
        if (isTalking && deviceHelper != null) {
            deviceHelper.stopTalk();
        }
        if (isPlayingVideo && deviceHelper != null) {
            CommonUtil.Log(1, "SHIXAP  deviceHelper.stopPlayVideo start");
            deviceHelper.stopPlayVideo();
            CommonUtil.Log(1, "SHIXAP  deviceHelper.stopPlayVideo end");
        }
        if (isPlayingRecord && deviceHelper != null) {
            deviceHelper.stopPlayRecord();
        }

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /**
     * Handles every operator button in both portrait and fullscreen. Each portrait/fullscreen pair
     * shares one case and updates both icons, so the two bars stay in step.
     */
    private class OperatorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!isOnline) {
                showToast(getResources().getString(R.string.device_offline));
                return;
            }
            switch (v.getId()) {

                case R.id.ivVoice:
                case R.id.ivFullVoice:
                    // Audio is toggled from the helper's state rather than from the icon, so the
                    // two cannot drift apart.
                    if (deviceHelper.isAudioOn()) {
                        stopPlayAudio();
                    } else {
                        startPlayAudio();
                    }
                    break;

                case R.id.ivRecord:
                case R.id.ivFullRecord:
                    // Local recording, screenshots and resolution are refused during record
                    // playback. Only live video can be captured or rescaled.
                    if (deviceHelper.isPlayingRecord()) {
                        showToast(R.string.live_not_support_in_playback);
                    } else {
                        if (deviceHelper.isRecording()) {
                            // Both record icons are switched before the helper call, and the
                            // blinking timer is started or stopped with it.
                            ivRecord.setImageResource(R.drawable.icon_record);
                            ivFullRecord.setImageResource(R.drawable.icon_fullscreen_movie);
                            deviceHelper.stopRecordVideo();
                            hideRecordTimeTips();
                        } else {
                            ivRecord.setImageResource(R.drawable.preview_icon_movie_stop);
                            ivFullRecord.setImageResource(R.drawable.preview_full_icon_movie_stop);
                            deviceHelper.startRecordVideo();
                            showRecordTimeTips();
                        }
                    }
                    break;

                case R.id.ivSpeak:
                case R.id.ivFullSpeak:
                    // Talk needs live video; during playback or when stopped it shows the playback
                    // toast instead.
                    if (!deviceHelper.isPlayingVideo()) {
                        showToast(R.string.live_not_support_in_playback);
                    } else {
                        if (deviceHelper.isSpeaking()) {
                            stopTalk();
                        } else {
                            startTalk();
                        }
                    }
                    break;

                case R.id.ivScreenShot:
                case R.id.ivFullScreenShot:
                    if (deviceHelper.isPlayingRecord()) {
                        showToast(R.string.live_not_support_in_playback);
                    } else {
                        try {
                            deviceHelper.takePicture();
                        } catch (Exception e) {
                        }
                    }
                    break;
                case R.id.ivResolution:
                case R.id.ivFullResolution:
                    if (deviceHelper.isPlayingRecord()) {
                        showToast(R.string.live_not_support_in_playback);
                    } else {
                        // The portrait popup drops down centred under the button. For example, a
                        // 100-pixel button and a 300-pixel popup give an x offset of 50 − 150 =
                        // −100. In fullscreen, the popup is placed by absolute window position,
                        // centred on the button and raised 70 dp plus its own height from the
                        // bottom of the screen.
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        if (v.getId() == R.id.ivResolution) {
                            resolutionPopView.showAsDropDown(v, (v.getWidth() / 2) - (resolutionPopView.getWidth() / 2), 0);
                        } else {
                            resolutionPopView.showAtLocation(v, Gravity.NO_GRAVITY, ((location[0] + (v.getWidth() / 2))) - (resolutionPopView.getWidth() / 2), v.getResources().getDisplayMetrics().heightPixels - (DisplayUtil.dip2px(CameraLiveActivity.this, 70)) - resolutionPopView.getHeight());
                        }
                    }
                    break;
                case R.id.ivLock:
                case R.id.ivFullLock:
                    // When the flag is true, the lock icon is shown and false is sent; when it is
                    // false, the unlock icon is shown and true is sent. Either way the flag then
                    // flips.
                    if (isLock) {
                        ivLock.setImageResource(R.drawable.icon_lock);
                        ivFullLock.setImageResource(R.drawable.icon_fullscreen_lock);
                        deviceHelper.setDoorBellOnOff(false);
                    } else {
                        ivLock.setImageResource(R.drawable.icon_unlock);
                        ivFullLock.setImageResource(R.drawable.icon_fullscreen_unlock);
                        deviceHelper.setDoorBellOnOff(true);
                    }
                    isLock = !isLock;
                    break;
                case R.id.ivMessage:
                case R.id.ivFullMessage:
                    // The picker holds a single message. Choosing it sends that option's index to
                    // the device.
                    pvOptions.show();
                    break;
            }
        }
    }

    /**
     * These helpers keep both icon sets and the helper's state together. Callers should use them
     * instead of calling deviceHelper directly, or the icons fall out of step.
     */
    private void startPlayAudio() {
        ivVoice.setImageResource(R.drawable.icon_voice);
        ivFullVoice.setImageResource(R.drawable.icon_fullscreen_voice);
        deviceHelper.startPlayAudio();
    }

    private void stopPlayAudio() {
        ivVoice.setImageResource(R.drawable.preview_icon_voice_mute);
        ivFullVoice.setImageResource(R.drawable.preview_full_icon_voice_mute);
        deviceHelper.stopPlayAudio();
    }

    private void startTalk() {
        ivFullSpeak.setImageResource(R.drawable.preview_icon_talk_white_pre);
        ivSpeak.setImageResource(R.drawable.preview_icon_talk_pre);
        deviceHelper.startTalk();
    }

    private void stopTalk() {
        ivFullSpeak.setImageResource(R.drawable.preview_icon_talk_white);
        ivSpeak.setImageResource(R.drawable.preview_icon_talk);
        deviceHelper.stopTalk();
    }

    /**
     * Builds a bar whose right end is three hours past device-local now and whose left end is
     * recordDays earlier. With recordDays 7, left = right − 604,800,000 ms. The cursor starts at
     * the right end, and the REFRESH_TIMEBAR tick then moves it to now. onGetParamsResult calls
     * this again after the offset changes.
     */
    private void initTimeBar() {

        long currentRealDateTime = getCurrentTimeSec() * 1000;
        long timebarRightEndPointTime = currentRealDateTime + 3 * ONE_HOUR_IN_MS;
        long timebarLeftEndPointTime = timebarRightEndPointTime - recordDays * ONE_DAY_IN_MS;
        long timabarCursorCurrentTime = timebarRightEndPointTime;
        vTimeBar.setUtcOffset(device.getUtcOffset());
        vTimeBar.initTimebarLengthAndPosition(timebarLeftEndPointTime, timebarRightEndPointTime, timabarCursorCurrentTime);
        vTimeBar.setOnBarMoveListener(new ScalableTimebarView.OnBarMoveListener() {
            @Override
            public void onBarMove(long leftTime, long rightTime, long currentTime) {
                // Dragging cancels any pending play request and stops both time updates, so the
                // bar only moves under the user's finger.
                playRecordHandler.removeCallbacksAndMessages(null);
                refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                refreshUIHandler.removeMessages(REFRESH_PLAY_TIME);
                isTimeBarMoving = true;
                tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
            }

            @Override
            public void OnBarMoveFinish(long leftTime, long rightTime, long currentTime, boolean isNow) {
                isTimeBarMoving = false;
                Log.d(TAG, "OnBarMoveFinish()");
                tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
                Log.e(TAG, "screen left time:" + leftTime + ", screenRightTime:" + rightTime + ", currentTime:" + currentTime);
                // While offline, only the label changes and no playback is attempted.
                if (!isOnline) {
                    Log.e(TAG, "device is offline.");
                } else {
                    if (!isNow) {
                        // Both streams are stopped at once so no frames from the old position show
                        // during the 500 ms delay.
                        deviceHelper.stopPlayVideo();
                        deviceHelper.stopPlayRecord();
                        long playTime = currentTime / 1000;
                        Log.e(TAG, "playTime:" + playTime);
                        int playIndex = -1;
                        String playRecordFile = null;
                        //Find the file to be played in events.
                        for (int i = 0; i < recordFileList.size(); i++) {
                            RecordFile videoFile = recordFileList.get(i);
                            if ((videoFile.getStartTime() + device.getUtcOffset()) <= playTime && (videoFile.getEndTime() + device.getUtcOffset()) > playTime) {
                                playIndex = i;
                                playRecordFile = videoFile.getFileName();
                                break;
                            }
                        }
                        curPlayRecordIndex = playIndex;
                        curPlayRecordFile = playRecordFile;
                        if (curPlayRecordIndex == -1) {
                            //Find the first file after the time in events, if not, display black screen.
                            for (int i = 0; i < recordFileList.size(); i++) {
                                RecordFile videoFile = recordFileList.get(i);
                                // The fallback takes the first file that starts after the cursor
                                // and ends before the visible right edge, and playback starts at
                                // that file's start. If there is none, NO_RECORD_PLAY stops live
                                // video and shows a message.
                                if ((videoFile.getStartTime() + device.getUtcOffset()) >= playTime && (videoFile.getEndTime() + device.getUtcOffset()) <= rightTime / 1000) {
                                    curPlayRecordIndex = i;
                                    curPlayRecordFile = videoFile.getFileName();
                                    playTime = videoFile.getStartTime() + device.getUtcOffset();
                                    break;
                                }
                            }
                            if (curPlayRecordIndex == -1) {
                                refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, NO_RECORD_PLAY).sendToTarget();
                                return;
                            }
                        }
                        Log.e(TAG, "play record time" + playTime + ", utc offset :" + device.getUtcOffset());
                        Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                        Bundle bundle = new Bundle();
                        bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                        bundle.putLong(PARAM_PLAY_TIME, playTime);
                        msg.setData(bundle);
                        // The 500 ms delay lets the stop calls above settle. A new drag clears
                        // this message, so only the last release plays.
                        playRecordHandler.sendMessageDelayed(msg, 500);
                    } else {
                        playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                    }
                }
            }
        });
        vTimeBar.setOnBarScaledListener(new ScalableTimebarView.OnBarScaledListener() {
            @Override
            public void onBarScaled(long leftScreenTime, long rightScreenTime, long currentScreenTime) {
            }

            @Override
            public void onBarScaleFinish(long leftScreenTime, long rightScreenTime, long currentScreenTime) {
                isTimeBarMoving = false;
            }
        });
        // Starts the one-second REFRESH_TIMEBAR tick that keeps the cursor on now during live
        // viewing.
        refreshUIHandler.obtainMessage(REFRESH_TIMEBAR).sendToTarget();
    }

    private void initExitDialog() {
        // Both dialog buttons route to the activity's onClick, by the ids tvCancel and tvExit.
        dlgExit = new Dialog(this, R.style.customDialog);
        dlgExit.setContentView(R.layout.dialog_exit_play);

        dlgExit.findViewById(R.id.tvCancel).setOnClickListener(this);
        dlgExit.findViewById(R.id.tvExit).setOnClickListener(this);
    }

    private void initAnim() {
        // The record dot fades from fully visible to hidden over 500 ms and back again, repeating
        // until hideRecordTimeTips clears it.
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        // Four ObjectAnimators slide the top and bottom bars in and out. onTouch starts a pair on
        // each fullscreen tap.
        topBarEnterAnim = AnimationUtil.translateFromTop(rlTopBar, true);

        topBarExitAnim = AnimationUtil.translateFromTop(rlTopBar, false);

        bottomBarEnterAnim = AnimationUtil.translateFromBottom(rlBottomBar, true);

        bottomBarExitAnim = AnimationUtil.translateFromBottom(rlBottomBar, false);
    }

    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView(this);
        pvOptions.setCancelable(true);
        msgList = new ArrayList<String>();
        msgList.add(getString(R.string.doorbell_leave_msg_1));

        pvOptions.setPicker(msgList);
        // The cancel text is empty, so only selecting an option or tapping outside (setCancelable)
        // dismisses it.
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.doorbell_choose_leave_msg_title));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Log.e(TAG, "tlq suspend select options index:" + options1);
                // Sends the index of the chosen option, which here can only be 0, then closes the
                // picker and shows a success toast.
                deviceHelper.sendDoorBellMsg(options1);
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
                showToast(getString(R.string.doorbell_send_msg_success));
            }
        });

    }

    //Handler for refreshing UI
    private Handler refreshUIHandler = new Handler(){
        // REFRESH_TIMEBAR and REFRESH_RECORD_TIME re-post themselves every 1000 ms. Each one runs
        // until its code is removed, so every place that stops a tick must call removeMessages for
        // that code.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_TIMEBAR:
                    // The cursor time is epoch milliseconds plus the device offset, so the label
                    // and bar show device-local time.
                    currentTime = getCurrentTimeSec() * 1000;
                    tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
                    vTimeBar.setCurrentTimeInMillisecond(currentTime);
                    refreshUIHandler.sendMessageDelayed(refreshUIHandler.obtainMessage(REFRESH_TIMEBAR), 1000);
                    break;
                case REFRESH_PLAY_STATUS:
                    // msg.obj carries one of the status constants, boxed as Integer, and is
                    // unboxed here.
                    int status = (int) msg.obj;
                    switch (status) {
                        case PLAY_VIDEO_OR_RECORD:
                            llLoading.setVisibility(View.INVISIBLE);
                            break;

                        case PLAY_RECORD_ERROR:
                            llLoading.setVisibility(View.INVISIBLE);
                            tvVideoStatus.setText(getString(R.string.play_record_error));
                            tvVideoStatus.setVisibility(View.VISIBLE);
                            break;

                        case NO_RECORD_PLAY:
                            // With no file to play, talk and live video are stopped, and the
                            // llPlayLive button is offered to go back to live.
                            if (deviceHelper.isSpeaking()) {
                                stopTalk();
                            }
                            if (deviceHelper.isPlayingVideo()) {
                                deviceHelper.stopPlayVideo();
                            }
                            tvPlayStatusTips.setText(getString(R.string.record_play));
                            tvVideoStatus.setText(getString(R.string.play_record_no_record_file));
                            tvVideoStatus.setVisibility(View.VISIBLE);
                            llPlayLive.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;

                    }
                    break;
                case REFRESH_PLAY_TIME:
                    // The value is offset-adjusted milliseconds from onPlayTimeChanged.
                    long time = (long) msg.obj;
                    tvMiddleTime.setText(dateFormat.format(new Date(time)));
                    vTimeBar.setCurrentTimeInMillisecond(time);
                    break;

                case REFRESH_DEVICE_STATUS:
                    // The offline state hides the loading spinner and shows an offline message
                    // over the video.
                    tvVideoStatus.setText(getString(R.string.device_offline));
                    tvVideoStatus.setVisibility(View.VISIBLE);
                    llLoading.setVisibility(View.INVISIBLE);
                    break;

                case REFRESH_RECORD_TIME:
                    // Counts seconds since recording began, for example 65 ticks read as
                    // TimeUtil's description of 65 seconds.
                    recordTime++;
                    tvRecordTime.setText(TimeUtil.getTimeDesc(recordTime));
                    refreshUIHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME, 1000);
                    break;

                case SHOW_CAMERA_DIRECTION:
                    boolean isShow = (boolean) msg.obj;
                    ivDirection.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
                    break;
                case QUERY_RECORD_FILE:
                    // A query that fires while paused is dropped. onResume sends a new one for
                    // battery devices.
                    if(!isActivityOnPaused) {
                        Log.e(TAG, "Handler Search Record File");
                        queryRecordFile();
                    }
                    break;
            }
        }
    };
    //Handler for play back
    private Handler playRecordHandler = new Handler() {
        // Serialises switching between live and record playback on the main thread. Callers may
        // post from SDK callbacks, and a drag clears all of its pending messages.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAY_RECORD:
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD1");
                    // Live and any earlier record are stopped before the new record starts, so the
                    // two never play at once on the shared render.
                    deviceHelper.stopPlayVideo();
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD11");
                    deviceHelper.stopPlayRecord();
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD2");
                    if (deviceHelper.isSpeaking()){
                        stopTalk();
                    }
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD3");
                    // The live tick is stopped so that only onPlayTimeChanged moves the bar during
                    // playback.
                    refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                    llPlayLive.setVisibility(View.VISIBLE);
                    //Here is the record file name that will play.
                    String playFile = msg.getData().getString(PARAM_PLAY_FILE);
                    //Here is actual time of play. not world time (UTC)
                    long startPlayTime = msg.getData().getLong(PARAM_PLAY_TIME);
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD4");
                    CommonUtil.GetProductType(CameraLiveActivity.this, device.getDeviceAPName());
                    // Removes the offset added by every sender, giving the device's own record
                    // time. For example, 5000 with offset 3600 requests 1400.
                    startPlayTime = startPlayTime - device.getUtcOffset();
                    deviceHelper.startPlayRecord(render, playFile, startPlayTime);
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD5");
                    tvPlayStatusTips.setText(getString(R.string.record_play));
                    tvVideoStatus.setVisibility(View.INVISIBLE);
                    llLoading.setVisibility(View.VISIBLE);
                    // Sends START_PLAY_RECORD's value as a REFRESH_PLAY_STATUS status. It matches
                    // no case there, so the loading spinner stays up until status 1 or onStartPlay
                    // arrives.
                    refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, START_PLAY_RECORD).sendToTarget();
                    break;

                case START_PLAY_LIVE:
                    CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时流，再次停止stopPlayRecord start");
                    // Any record playback is stopped even when live is already running. Live is
                    // not restarted if it is still playing.
                    deviceHelper.stopPlayRecord();
                    CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时流，再次停止stopPlayRecord end");
                    if (deviceHelper.isPlayingVideo()) {
                        return;
                    }
                    CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时流 start");
                    deviceHelper.playVideo(render);
                    CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时流 end");
                    // Audio is restarted when the helper reports it was on, because playVideo
                    // alone does not bring it back.
                    if (deviceHelper.isAudioOn()) {
                        CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时音频 start");
                        deviceHelper.startPlayAudio();
                        CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时音频 end");
                    }
                    tvVideoStatus.setVisibility(View.INVISIBLE);
                    tvPlayStatusTips.setText(getString(R.string.live_play));
                    llLoading.setVisibility(View.VISIBLE);
                    llPlayLive.setVisibility(View.INVISIBLE);
                    // The tick is removed before it is re-sent so that a second live request never
                    // runs two ticks at once.
                    refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                    refreshUIHandler.obtainMessage(REFRESH_TIMEBAR).sendToTarget();
                    break;
            }
        }
    };

    private void queryRecordFile() {
        // Searches from recordDays ago up to device-local now, in seconds. With 7 days the window
        // is 604,800 seconds long. Results arrive in onSearchRecordFileResult.
        long startSearchTime = getCurrentTimeSec() - recordDays * 24 * 60 * 60;
        long endSearchTime = getCurrentTimeSec();
        deviceHelper.searchRecordFile(startSearchTime, endSearchTime, this);
    }

    /**
     * The bars are always hidden and the flag is reset, so the first fullscreen tap shows them.
     * Fullscreen hides the header, clears the status bar colour and fills the screen. Portrait
     * restores the header and the 16:9 height.
     */
    private void toggleFullscreen(boolean isFullscreen) {
        rlTopBar.setVisibility(View.GONE);
        rlBottomBar.setVisibility(View.GONE);
        isShowOperatorView = false;

        if (isFullscreen) {
            lyHeader.setVisibility(View.GONE);
            ivFullScreen.setVisibility(View.GONE);
            setStatusBarColor(android.R.color.transparent);
            //隐藏状态栏
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            glVideo.setLayoutParams(lp);
        } else {
            lyHeader.setVisibility(View.VISIBLE);
            ivFullScreen.setVisibility(View.VISIBLE);
            setStatusBarColor(R.color.yellow);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, glVideoHeight);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            glVideo.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyBack:
                dlgExit.show();
                break;

            case R.id.tvCancel:
                dlgExit.dismiss();
                break;

            case R.id.tvExit:
                // Both Handlers are cleared before leaving so no tick or play request runs after
                // finish. The clear-top intent returns to an existing MainActivity.
                refreshUIHandler.removeCallbacksAndMessages(null);
                playRecordHandler.removeCallbacksAndMessages(null);
                stopDelaySleep();
                dlgExit.dismiss();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.llPlayLive:
                // The live button does nothing while offline.
                if (isOnline) {
                    playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                }
                break;

            case R.id.ivOperator:
                Intent intent2 = new Intent(this, RecordFileSearchActivity.class);
                // The record list screen receives the user id and UTC offset, so it can request
                // and show files the same way.
                intent2.putExtra("userId", device.getUserId());
                intent2.putExtra("deviceUTCOffset", device.getUtcOffset());
                startActivity(intent2);
                break;

            case R.id.ivBack:
            case R.id.ivFullScreen:
                // A manual switch locks the orientation. It blocks the opposite orientation until
                // the sensor listener sees the device turned to match, which is why both flags are
                // set here.
                isFullscreen = !isFullscreen;
                toggleFullscreen(isFullscreen);
                // 切换横竖屏
                setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isAllowOrientationLand = isFullscreen ? true : false;
                isAllowOrientationPort = isFullscreen ? false : true;
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ivSpeak:
            case R.id.ivFullSpeak:
                // Talk is push-to-talk: it starts on press if live video is playing and stops on
                // release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopTalk();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!deviceHelper.isPlayingVideo()) {
                        showToast(R.string.live_not_support_in_playback);
                    } else {
                        startTalk();
                    }
                }
                break;
            case R.id.glVideo:
                //Gesture turning only for device type 16
                if (device.getDeviceType() == 16 && gestureDetector.onTouchEvent(event)) {
                    // A gesture the detector consumed does not also toggle the fullscreen bars.
                    break;
                }
                // Only a tap while in fullscreen slides the bars in or out, and it flips
                // isShowOperatorView.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isFullscreen) {
                        if (isShowOperatorView) {
                            topBarExitAnim.start();
                            bottomBarExitAnim.start();
                        } else {
                            topBarEnterAnim.start();
                            bottomBarEnterAnim.start();
                        }
                        isShowOperatorView = !isShowOperatorView;
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDispose = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) { // 取消横竖屏切换
                isFullscreen = false;
                toggleFullscreen(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isAllowOrientationLand = false;
            } else {
                dlgExit.show();
            }
        } else {
            isDispose = super.onKeyDown(keyCode, event);
        }
        return isDispose;
    }

    /**
     * The first tick is posted one second ahead, so the counter is reset before it fires and the
     * display starts at 00:00.
     */
    private void showRecordTimeTips() {
        llRecordTips.setVisibility(View.VISIBLE);
        Message msg = refreshUIHandler.obtainMessage(REFRESH_RECORD_TIME);
        refreshUIHandler.sendMessageDelayed(msg, 1000);
        tvRecordTime.setText("00:00");
        recordTime = 0;
        ivRecordTips.startAnimation(alphaAnimation);
    }

    /**
     * Stops the blink and the counter together. recordTime is reset the next time recording
     * starts.
     */
    private void hideRecordTimeTips() {
        ivRecordTips.clearAnimation();
        refreshUIHandler.removeMessages(REFRESH_RECORD_TIME);
        llRecordTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBeforeTurn(int direction) {
        if (isOnline && deviceHelper.isPlayingVideo()) {
            int resId;
            int imageId = R.drawable.preview_icon_left;
            switch (direction) {
                case 4:
                    resId = isFullscreen ? R.drawable.preview_icon_left_big : R.drawable.preview_icon_left;
                    break;
                case 0:
                    resId = isFullscreen ? R.drawable.preview_icon_up_big : R.drawable.preview_icon_up;
                    break;
                case 2:
                    resId = isFullscreen ? R.drawable.preview_icon_down_big : R.drawable.preview_icon_down;
                    break;
                case 6:
                    resId = isFullscreen ? R.drawable.preview_icon_right_big : R.drawable.preview_icon_right;
                    break;
                default:
                    resId = imageId;
                    break;
            }
            ivDirection.setImageResource(resId);
            Message msg = refreshUIHandler.obtainMessage(SHOW_CAMERA_DIRECTION, true);
            msg.sendToTarget();
        }
    }

    @Override
    public void onTurning(int direction) {
        // The helper is sent the direction both during and at the end of a turn, and only while
        // live video plays.
        if (isOnline && deviceHelper.isPlayingVideo()) {
            deviceHelper.scrollDevice(direction);
        }
    }

    @Override
    public void onStopTurn(int direction) {
        if (isOnline && deviceHelper.isPlayingVideo()) {
            deviceHelper.scrollDevice(direction);
        }
        // The arrow is hidden even when offline, so it never stays on screen after a gesture.
        Message msg = refreshUIHandler.obtainMessage(SHOW_CAMERA_DIRECTION, false);
        msg.sendToTarget();
    }

    @Override
    public void onStartPlay() {
        refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, PLAY_VIDEO_OR_RECORD).sendToTarget();
    }

    @Override
    public void onPlayRecordPosChanged(int pos) {
    }

    @Override
    public void onSearchRecordFileResult(long userId, List<RecordFile> list) {
        Log.e(TAG, "onSearchRecordFileResult, file size:" + list.size());
        if (!isActivityOnPaused) {
            if (CollectionUtil.isEmpty(list)) {
                //Battery devices query the record files again, at most twice
                if (device.isBatDevice() && queryRecordFileCount < 2) {
                    refreshUIHandler.sendEmptyMessageDelayed(QUERY_RECORD_FILE, 3 * 1000);
                }
                queryRecordFileCount++;
            } else {
                RecordFile lastRecordFile = list.get(list.size() - 1);
                Log.e(TAG, "Last file, fileName:" + lastRecordFile.getFileName() + ", startTime:" + lastRecordFile.getStartTime() + ", endTime:" + lastRecordFile.getEndTime());
                recordDataList.clear();
                for (RecordFile file : list) {
                    if (file.getEndTime() != 0)
                        recordDataList.add(new RecordDataExistTimeSegment(file.getStartTime() * 1000L, file.getEndTime() * 1000L, file.getFileType()));
                }
                // A copy is taken so the UI-thread swap does not depend on the list the caller
                // passed in.
                final List<RecordFile> files = new ArrayList<RecordFile>(list);
                Log.e(TAG, "recordDataList size:" + recordDataList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordFileList.clear();
                        recordFileList.addAll(files);
                        vTimeBar.setRecordDataExistTimeClipsList(recordDataList);
                    }
                });
            }
        }

    }

    @Override
    public void onPlayStatusChanged(long userId, long status, String fileName) {
        CommonUtil.Log(1, "SHIXPLAYBACK onPlayStatusChanged, userId:" + userId + ", fileName:" + fileName + ", status:" + status);
        if (userId != device.getUserId()) {
            return;
        }
        int playStatus = new Long(status).intValue();
        switch (playStatus) {
            case 1: //播放起始状态
                refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, PLAY_VIDEO_OR_RECORD).sendToTarget();
                break;

            case 2:
                //play next video
                if (recordFileList.size() > curPlayRecordIndex + 1) {
                    // For example, index 2 in a list of 4 moves to index 3. At index 3 the size
                    // check fails and live starts.
                    curPlayRecordIndex++;
                    RecordFile recordFile = recordFileList.get(curPlayRecordIndex);
                    curPlayRecordFile = recordFile.getFileName();
                    Log.e(TAG, "SHIXPLAYBACK play next file:" + curPlayRecordFile);
                    Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                    // The handler subtracts the offset again, so playback starts at the file's start.
                    bundle.putLong(PARAM_PLAY_TIME, recordFile.getStartTime() + device.getUtcOffset());
                    msg.setData(bundle);
                    msg.sendToTarget();
                } else {
                    playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                }
                break;

            case 3:
                refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, PLAY_RECORD_ERROR).sendToTarget();
                deviceHelper.stopPlayRecord();
                break;

        }
    }

    @Override
    public void onPlayTimeChanged(long userId, long time, String fileName) {
        Log.e(TAG, "onPlayTimeChanged, fileName:" + fileName + ", time:" + time);
        //skip low values
        if (time < 100000) {
            return;
        }
        currentPlayRecordTime = time;
        curPlayRecordFile = fileName;
        // Updates are held back while the user drags, so the bar does not jump under their finger.
        if (!isTimeBarMoving && System.currentTimeMillis() - lastRrefreshTime >= 1000) {
            Log.e(TAG, "refreshTime...");
            if (curPlayRecordFile != null && curPlayRecordFile.equalsIgnoreCase(fileName)) //只有当播放的回放文件和callback文件一致时，才刷新UI
                refreshUIHandler.obtainMessage(REFRESH_PLAY_TIME, (time + device.getUtcOffset()) * 1000).sendToTarget();
            lastRrefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDeviceStatusChanged(long userId, int status) {
        Log.e(TAG, "onDeviceStatusChanged, userId:" + userId + ", status:" + status);

        switch (status) {
            case 5:
            case 7:
            case 8:
            case 200:
            case 203:
                isOnline = false;
                refreshUIHandler.obtainMessage(REFRESH_DEVICE_STATUS).sendToTarget();
                refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                break;

            case 204:
                isOnline = true;
                playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget(); //Log in successfully and send START_PLAY_LIVE

                if (deviceHelper.isAudioOn()) {
                    deviceHelper.startPlayAudio();
                }
                DeviceSDK.getInstance().getDeviceParam(userId, 9985);
                if (device.isBatDevice()) {
                    Log.d(TAG, "onDeviceStatusChanged, send delay sleep command");
                    // The delay-sleep timer is stopped before it starts again, so a reconnect
                    // never leaves two running.
                    stopDelaySleep();
                    startDelaySleep(device.getUserId());
                }
                break;
        }
    }


    @Override
    public void onDeviceP2PModeChanged(long userId, int mode) {

    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String params) {
        Log.e(TAG, "[onGetParamsResult] paramType:" + paramType + ", param:\n" + params);
        if (paramType == 9985 && device.getUserId() == userId) {
            try {
                final JSONObject obj = new JSONObject(params);

                device.setUtcOffset(obj.getInt("tz"));
                TimeZone.getAvailableIDs(device.getUtcOffset() * 1000);
                // From here on, offset-adjusted times format as the device's wall clock, whatever
                // the phone's own zone.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String deviceVersion = obj.getString("sys_ver");
                int battery = obj.getInt("batcapacity");
                device.setDeviceVersion(deviceVersion);
                device.setBattery(battery);

                device.setAlarmNum(obj.getInt("alarmunread"));
                device.setUtcOffset(obj.getInt("tz"));
                device.setMcuVersion(obj.getString("mcuversion"));

                try{
                        CommonUtil.Log2(1, "SHIXTYPE:JSONException 1e");
                        int nProductType = obj.getInt("product_type");
                        int nProductModel = obj.getInt("product_model");
                        CommonUtil.SaveProductModeAndType(this, device.getDeviceAPName(), nProductType, nProductModel);
                        CommonUtil.Log2(1, "SHIXTYPE product_type:" + nProductType + "  product_model:" + nProductModel + "  APname:" + device.getDeviceAPName());

                } catch (Exception e) {
                    CommonUtil.Log2(1, "SHIXTYPE:JSONException 1e");
                }

                // initTimeBar touches views and posts a new tick, so it runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initTimeBar();
                        Log.e(TAG, "Get param Search Record File");
                        queryRecordFile();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {

    }

    /**
     * Returns epoch seconds plus the device offset in seconds. For example, 1,000,000 with offset
     * −3,600 gives 996,400. Every time-bar and search time is measured in this shifted scale.
     */
    private long getCurrentTimeSec() {
        Log.e(TAG, "getCurrentTimeSec(): System:" + System.currentTimeMillis()/1000 + ", utc offset:" + device.getUtcOffset());
        return System.currentTimeMillis() / 1000 + device.getUtcOffset();
    }
}

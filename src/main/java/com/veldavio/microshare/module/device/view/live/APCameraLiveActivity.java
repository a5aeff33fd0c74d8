/*
 * Shows live video from a camera that the phone reaches through the camera's own Wi-Fi access
 * point during setup, and lets the user drag a time bar back into the camera's SD-card recordings.
 * initData builds a Device from the SSID passed in the intent. The onCreate steps then create and
 * reconnect that device, start live playback into the GLSurfaceView, request device parameters and
 * push the phone's clock to the camera. SDK callbacks reach this activity through DeviceHelper and
 * DeviceSDK. UI changes go through refreshUIHandler, and switches between live and recorded
 * playback go through playRecordHandler. A background CheckThread closes the screen when the phone
 * leaves the expected network or when video data stops arriving.
 */
package com.veldavio.microshare.module.device.view.live;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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

import com.velravik.video.util.ActivityStack;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.utils.CollectionUtil;
import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.util.DeviceTurnController;
import com.veldavio.microshare.module.device.view.AlarmMsgActivity;
import com.veldavio.microshare.module.device.view.add.ApSettingActivity;
import com.veldavio.microshare.module.device.view.setting.DeviceSettingsActivity;
import com.veldavio.microshare.module.device.widget.ResolutionPopupView;
import com.veldavio.microshare.module.me.view.MyFileActivity;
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
 * AP配置过程中的设备播放界面
 */
public class APCameraLiveActivity extends BaseActivity implements View.OnTouchListener,
        DeviceHelper.PlayStatusListener, DeviceSDK.RecordFileCallback,
        DeviceSDK.DeviceStatusCallback, DeviceSDK.PlayRecordCallback,
        DeviceTurnController.DeviceTurnStateListener, DeviceSDK.DeviceParamsCallback {

    private static final String TAG = "CameraLiveActivity";
    /**
     * Bundle keys for START_PLAY_RECORD messages. PARAM_PLAY_TIME carries seconds that already
     * include the device UTC offset, and playRecordHandler subtracts that offset again before
     * starting playback.
     */
    private static final String PARAM_PLAY_TIME = "playTime";
    private static final String PARAM_PLAY_FILE = "playFile";

    /**
     * Values for `what` in refreshUIHandler messages. REFRESH_PLAY_STATUS carries one of the
     * play-state codes below in `obj`.
     */
    private static final int REFRESH_PLAY_TIME = 0;
    private static final int REFRESH_PLAY_STATUS = 1;
    private static final int REFRESH_DEVICE_STATUS = 2;
    private static final int REFRESH_TIMEBAR = 3;
    private static final int REFRESH_RECORD_TIME = 4;
    private static final int SHOW_CAMERA_DIRECTION = 5;
    private static final int QUERY_RECORD_FILE = 6;
    // 播放状态
    private static final int START_PLAY_RECORD = 1;
    /**
     * START_PLAY_RECORD and START_PLAY_LIVE are the `what` values of playRecordHandler messages.
     * These codes are also sent as `obj` of REFRESH_PLAY_STATUS, where only NO_RECORD_PLAY,
     * PLAY_VIDEO_OR_RECORD and PLAY_RECORD_ERROR change the UI.
     */
    private static final int START_PLAY_LIVE = 2;
    private static final int NO_RECORD_PLAY = 3;
    private static final int PLAY_RECORD_ERROR = 4;
    private static final int PLAY_VIDEO_OR_RECORD = 5;

    /**
     * Millisecond spans used for time-bar math; for example ONE_DAY_IN_MS = 24 * 60 * 60 * 1000 =
     * 86,400,000.
     */
    private static long ONE_MINUTE_IN_MS = 60 * 1000L;
    private static long ONE_HOUR_IN_MS = 60 * ONE_MINUTE_IN_MS;
    private static long ONE_DAY_IN_MS = 24 * ONE_HOUR_IN_MS;

    /**
     * One listener serves each portrait button and its full-screen twin, and it rejects every
     * action while isOnline is false.
     */
    private OperatorClickListener operatorClickListener = new OperatorClickListener();
    private Device device;
    private DeviceHelper deviceHelper;
    private DeviceManager deviceManager;
    private GLSurfaceView glVideo;
    private GLRender render;
    private ImageView ivVoice;
    private ImageView ivFullVoice;
    private ImageView ivRecord;
    private ImageView ivFullRecord;
    private ImageView ivSpeak;
    private ImageView ivFullSpeak;
    private ImageView ivLock;
    private ImageView ivFullLock;
    private ImageView ivMessage;
    private ImageView ivFullMessage;
    private ImageView ivFullScreen;
    private ImageView ivDirection;
    private TextView tvVideoStatus;
    private TextView tvMiddleTime;
    private TextView tvPlayStatusTips;

    private ObjectAnimator topBarEnterAnim;
    private ObjectAnimator bottomBarEnterAnim;
    private ObjectAnimator topBarExitAnim;
    private ObjectAnimator bottomBarExitAnim;

    private boolean isFullscreen = false;
    private View lyHeader;
    private View rlTopBar;
    private View rlBottomBar;
    private LinearLayout llLoading;
    private LinearLayout llPlayLive;

    private ResolutionPopupView resolutionPopView;// 清晰度
    private ScalableTimebarView vTimeBar;

    /**
     * Seconds of local recording shown in the record tip; reset to 0 on start and raised by one on
     * each REFRESH_RECORD_TIME tick.
     */
    private int recordTime;
    private ImageView ivRecordTips;
    private LinearLayout llRecordTips;
    private TextView tvRecordTime;

    private AlphaAnimation alphaAnimation;
    private GestureDetector gestureDetector;
    /**
     * Portrait height of the video view, set in initData to screen width * 0.5625 (16:9); a 1080
     * px wide screen gives 607 px.
     */
    private int glVideoHeight = 0;
    private Dialog dlgExit;
    private Dialog restartDialog;
    private boolean isShowOperatorView = false;// 全屏时操作栏是否显示

    /**
     * Number of days the time bar reaches back from its right end.
     */
    private int recordDays = 7;
    /**
     * When true, the next lock press shows the lock icon and turns the doorbell off; each press
     * flips it.
     */
    private boolean isLock = true;

    /**
     * Files from the latest non-empty search. It is replaced on the UI thread and indexed by
     * curPlayRecordIndex, both for lookups after a drag and for chaining from one file to the
     * next.
     */
    private List<RecordFile> recordFileList = new ArrayList<>();
    /**
     * -1 means no file is selected; an end-of-file status in that state starts the file at index 0
     * if the list is not empty.
     */
    private int curPlayRecordIndex = -1;
    /**
     * True while the time bar is being dragged; onPlayTimeChanged then skips cursor updates so the
     * drag is not overridden.
     */
    private boolean isTimeBarMoving = false;
    private boolean isFromPush = false;
    /**
     * Gates the operator buttons, camera turning, playback after a drag and the play-live button.
     */
    private boolean isOnline = true;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean changeStatusBar) {
        super.onCreate(savedInstanceState, changeStatusBar);
    }

    /**
     * No presenter is used by this screen.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Reads the "apnowssid" extra. If it is missing or shorter than 4 characters, the activity
     * finishes and device stays null, so onCreate and onDestroy skip all of their device work.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        apnowSSID = getIntent().getStringExtra("apnowssid");
        if(apnowSSID==null || apnowSSID.length() < 4){
            finish();
            return;
        }
        // The device is assembled here with fixed id, name, admin credentials, status and type.
        // Only the AP name comes from the intent.
        device = new Device();
        device.setDeviceId("HSL-536863-NPHTG");
        device.setDeviceName("Camera");
        device.setDeviceMgrUserPwd("a123");
        device.setDeviceMgrUser("admin");
        device.setDeviceAPName(apnowSSID);
        device.setDeviceStatus(-1);
        device.setDeviceType(39);
        isFromPush = getIntent().getBooleanExtra("isFromPush",false);

        deviceHelper = new DeviceHelper(this, device);
        // Opened here if it is not yet set, so the stored resolution can be applied before any
        // playback starts.
        if(preRet==null) {
            preRet = this.getSharedPreferences("shix_ret", 0); //  存在/data/data/包名下
        }
        // Resolution saved per device id by onDestroy, with 2 as the value when nothing is stored
        // yet.
        int ret = preRet.getInt("ret_"+device.getDeviceId(), 2); //分辨率
        deviceHelper.setVideoResolution(ret);
        deviceHelper.setPlayStatusListener(this);
        deviceHelper.setPlayRecordCallback(this);
        deviceHelper.setDeviceStatusCallback(this);
        // The parameters callback is registered on the SDK singleton so that the 0x2701 reply
        // requested in onCreate reaches onGetParamsResult.
        DeviceSDK.getInstance().setDeviceParamsCallback(this);
        deviceManager = DeviceManager.getInstance();

        //设置播放窗口高度
        glVideoHeight = (int) (getResources().getDisplayMetrics().widthPixels * 0.5625f);

        // DeviceTurnController is given this activity as its listener, so gestures it recognises
        // come back as onBeforeTurn, onTurning and onStopTurn. onTouch feeds it only for device
        // type 16.
        gestureDetector = new GestureDetector(this, new DeviceTurnController(this));
    }

    @Override
    protected void initViews() {
        setHeadTitle(device.getDeviceName());
        showBack(true);
        setBackListener(this);
        setBackImageResouce(R.drawable.icon_my_f);
        setStatusBarColor(R.color.yellow);
        showOperatorImage(true);
        setOperatorImage(R.drawable.top_btn_video);
        setOperatorImageOnClickListener(this);

        lyHeader = findViewById(R.id.lyHeader);

        rlTopBar = findViewById(R.id.rlTopBar);
        rlBottomBar = findViewById(R.id.rlBottomBar);

        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        glVideo = (GLSurfaceView) findViewById(R.id.glVideo);
        // The same renderer is handed to playVideo and startPlayRecord, so live and recorded
        // frames are drawn through this one surface.
        render = new GLRender(glVideo);
        glVideo.setRenderer(render);
        // Portrait height comes from initData; toggleFullscreen later replaces these layout params
        // in both directions.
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
        // Created here so that initEvents can attach its listener and onCreate can preselect the
        // stored resolution.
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

        ((TextView) rlTopBar.findViewById(R.id.tvDeviceName)).setText(device.getDeviceName());

        // Dialog and picker are built once and reused; their buttons route back to onClick and to
        // the picker listener.
        initExitDialog();
        initOptionsPickerView();
    }

    /**
     * Operator buttons go to operatorClickListener, which checks isOnline first. Navigation
     * buttons, the exit dialog and the play-live bar go to this activity's onClick.
     */
    @Override
    protected void initEvents() {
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

        findViewById(R.id.ivOperator1).setOnClickListener(this);
        findViewById(R.id.ivOperator2).setOnClickListener(this);
        findViewById(R.id.ivOperator3).setOnClickListener(this);

        // Speak buttons use touch rather than click, so talking lasts while the finger is down;
        // see onTouch.
        ivSpeak.setOnTouchListener(this);
        ivFullSpeak.setOnTouchListener(this);
        ivFullScreen.setOnClickListener(this);
        // Touches on the video drive camera turning and, in full screen, show or hide the overlay
        // bars.
        glVideo.setOnTouchListener(this);
        llPlayLive.setOnClickListener(this);
        rlTopBar.findViewById(R.id.ivBack).setOnClickListener(this);

        resolutionPopView.setResolutionStatusListener(new ResolutionPopupView.ResolutionStatusListener() {
            @Override
            public void onResolutionChanged(int resolution) {
                // The chosen resolution takes effect at once and is written to preferences in
                // onDestroy.
                deviceHelper.toggleVideoResolution(resolution);
                Log.d("SHIX","SHIX  resolution:"+resolution);
            }
        });
    }

    /**
     * Preferences file that keeps the video resolution per device id, under keys of the form
     * "ret_" + device id.
     */
    private SharedPreferences preRet;
    private String apnowSSID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null device means initData rejected the SSID and finished the activity, so no
        // connection or playback is set up.
        if (device == null) {
            return;
        }
        setChangeStatusBar(false);
        // Global flag kept at 1 while this screen is alive and reset to 0 in onDestroy.
        SystemValue.isHeartBeatSend = 1;
        preRet = this.getSharedPreferences("shix_ret", 0); //  存在/data/data/包名下

        // Shifts the local time back by zone plus DST offsets to get UTC; in UTC+8 without DST,
        // 28,800,000 ms are subtracted. The result is only logged.
        Calendar cal = Calendar.getInstance();
        int zone = cal.get(java.util.Calendar.ZONE_OFFSET);  //时区
        int dst = cal.get(java.util.Calendar.DST_OFFSET);  //夏令时
        cal.add(java.util.Calendar.MILLISECOND, -(zone + dst));
        Log.e(TAG, "Zone 0-1:" + cal.getTimeInMillis());

        // The layout must be inflated before initAnim and initTimeBar, which use rlTopBar,
        // rlBottomBar and vTimeBar found in initViews.
        setContentView(R.layout.activity_camera_live_ap);
        initAnim();
        initTimeBar();
        initRestartDialog();


        // 1.1 SDK可能没有初始化
        DeviceSDK.getInstance();
        // Initialises the SDK if it is not running yet, before any device is created.
        if (!DeviceSDK.isInit()) {
            Log.e(TAG, "SDK is not init, start to init...");
            DeviceSDK.init("");
        }

        // 1.2 设备没有create,要先创建设备
        Log.e(TAG, "app is stop, reconnect device...");
        // The device has to be created and reconnected before playVideo, which streams from that
        // connection.
        deviceManager.CreateAPDevice(device);
        deviceManager.reConnectAPDevice(device);

        // 1.3 开始播放视频
        deviceHelper.playVideo(render);

        // The reply arrives in onGetParamsResult, which sets the device UTC offset and then
        // rebuilds the time bar with it.
        DeviceSDK.getInstance().getDeviceParam(device.getUserId(), 0x2701);

        // 2.1 设置时区
        TimeZone tz = TimeZone.getDefault ();
        // The raw offset excludes DST; in UTC+8 it is 28800 s. With `now` as epoch seconds and NTP
        // off, it is sent to the camera under 0x2015. The same payload is sent again after the
        // parameters reply.
        int tzDelta = tz.getRawOffset() / 1000; // 相对于GMT的偏移量（单位s）
        Calendar calendar = Calendar.getInstance();
        int now = (int) (calendar.getTimeInMillis() / 1000);

        try {
            JSONObject obj = new JSONObject();
            obj.put("now", now);
            obj.put("timezone", tzDelta);
            obj.put("ntp_enable", 0);
            obj.put("ntp_svr", "");

            DeviceSDK.getInstance().setDeviceParam(device.getUserId(), 0x2015, obj.toString());
            CommonUtil.Log(1, "SHIX APTIME:" + obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Paired with stopDelaySleep in the exit-dialog path.
        startDelaySleep(device.getUserId());

        if(resolutionPopView!=null){
            resolutionPopView.setDefualtSelect(deviceHelper.getVideoResolution());
        }

        // The check thread loops until isCheckVideo is cleared, either in onDestroy or when the
        // thread finishes the activity itself.
        isCheckVideo = true;
        new CheckThread().start();


    }


    /**
     * isCheckVideo is the loop flag of CheckThread.
     */
    private boolean isCheckVideo = false;
    private boolean isVideo = false;
    /**
     * checkCount counts the seconds CheckThread sees while not paused; every fifth one triggers a
     * video check.
     */
    private int checkCount = 0;



    /**
     * The setup prompt is shown again each time the activity becomes visible, unless it is already
     * showing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (restartDialog != null && !restartDialog.isShowing()) {
            restartDialog.show();
        }
    }

    /**
     * Cancel only dismisses the prompt; confirm opens ApSettingActivity with this device.
     */
    private void initRestartDialog() {
        restartDialog = new Dialog(this, R.style.customDialog);
        restartDialog.setContentView(R.layout.dialog_restart_equ);
        ((TextView) restartDialog.findViewById(R.id.title)).setText(R.string.ap_dialog_config_show_title);
        ((TextView) restartDialog.findViewById(R.id.tvTips)).setText(R.string.ap_dialog_config_show_mid);
        ((TextView) restartDialog.findViewById(R.id.tvCancel)).setText(R.string.ap_dialog_config_show_no);
        ((TextView) restartDialog.findViewById(R.id.tvRestart)).setText(R.string.ap_dialog_config_show_sure);

        restartDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartDialog.dismiss();
            }
        });
        restartDialog.findViewById(R.id.tvRestart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartDialog.dismiss();
                Intent intentAP = new Intent(APCameraLiveActivity.this, ApSettingActivity.class);
                intentAP.putExtra("device", device);
                startActivity(intentAP);
            }
        });
    }

    /**
     * Teardown order: stop the check loop, release the helper, close the SDK device, drop every
     * pending handler message, then persist the resolution.
     */
    @Override
    protected void onDestroy() {
        if (device == null) {
            super.onDestroy();
            return;
        }
        isCheckVideo=false;
        // Cleared so that a check thread still running does not see stale video data.
        deviceHelper.isHaveVideoDate = false;
        deviceHelper.destory();
        DeviceSDK.getInstance().closeDevice(device.getUserId());
        // A null token removes every pending message and callback on this handler.
        refreshUIHandler.removeCallbacksAndMessages(null);
        refreshUIHandler.removeCallbacksAndMessages(REFRESH_PLAY_STATUS);
        refreshUIHandler.removeCallbacksAndMessages(REFRESH_DEVICE_STATUS);
        refreshUIHandler.removeCallbacksAndMessages(REFRESH_RECORD_TIME);
        refreshUIHandler.removeCallbacksAndMessages(SHOW_CAMERA_DIRECTION);
        refreshUIHandler.removeCallbacksAndMessages(QUERY_RECORD_FILE);

        // commit writes the resolution synchronously, before super.onDestroy runs.
        SharedPreferences.Editor editorTet =  preRet.edit();
        editorTet.putInt("ret_"+device.getDeviceId(), deviceHelper.getVideoResolution());
        editorTet.commit();

        SystemValue.isHeartBeatSend = 0;

        super.onDestroy();
    }

    /**
     * Choices for the doorbell message picker; the selected index is sent to the device.
     */
    private ArrayList<String> msgList;
    private OptionsPickerView pvOptions;

    /**
     * Maps sensor angles to orientations: 0–57 and 306 up give portrait, 125–236 give reverse
     * portrait, and 58–124 and 237–305 give landscape. Reaching one range re-allows the opposite
     * orientation. After a manual toggle has blocked one side, the phone must pass through the
     * other range before the sensor may switch back.
     */
    private final void startScreenListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                Log.e(TAG, "rotation:" + rotation);
                int currentOrientation = getRequestedOrientation();
                // Example: at rotation 180 with the port flag allowed and the current request not
                // already a portrait mode, reverse portrait is requested.
                if ((rotation >= 0 && rotation <= 57) || rotation >= 306 || (rotation >= 125 && rotation <= 236)) {
                    isAllowOrientationLand = true;
                    if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT &&
                            currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT && isAllowOrientationPort) {
                        if (rotation >= 125 && rotation <= 236) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                    }
                } else if ((rotation >= 58 && rotation < 125) || (rotation >= 237 && rotation < 306)) {
                    // Example: at rotation 90 with the land flag allowed and not already sensor
                    // landscape, sensor landscape is requested.
                    isAllowOrientationPort = true;
                    if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && isAllowOrientationLand) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            }
        };

        // The listener is disabled in onPause and enabled again in onResume.
        mOrientationListener.enable();

    }

    /**
     * Portrait leaves full screen and landscape enters it, keeping isFullscreen in step with the
     * actual screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 这里可以做一些横竖屏切换不同的ui调整
        if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            Log.e(TAG,"现在是竖屏");
            toggleFullscreen(false);
            isFullscreen = false;
        } else {
            Log.e(TAG,"现在是横屏");
            toggleFullscreen(true);
            isFullscreen = true;
        }
    }

    private WifiManager mWifiManager;

    /**
     * Returns "" when Wi-Fi is off. Otherwise it strips the surrounding quotes that WifiInfo puts
     * around UTF-8 SSIDs; for example "\"BCM_x\"" becomes BCM_x.
     */
    private String getWifiSSID() {
        String ssid = "";
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
            ssid = WifiInfo1.getSSID();
            int iLen = ssid.length();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, iLen - 1);
            }
        }
        return ssid;
    }

    /**
     * Read by CheckThread, which pauses its checks while this is true.
     */
    private boolean isOnpause = false;

    /**
     * The phone must still be joined to an SSID starting with "BCM_"; otherwise the screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String nowssid = getWifiSSID();

        isOnpause = false;
        if (nowssid == null || nowssid.length() <= 0 || !nowssid.startsWith("BCM_")) {
            finish();
            return;
        }

        // Only after a pause: battery devices get a fresh record search. The count is shared with
        // onSearchRecordFileResult, so retries stop after two attempts in total.
        if (isActivityOnPaused) {
            if (device.isBatDevice() && queryRecordFileCount < 2) {
                // A query still pending from before the pause is dropped, so only this one runs.
                refreshUIHandler.removeMessages(QUERY_RECORD_FILE);
                refreshUIHandler.sendEmptyMessage(QUERY_RECORD_FILE);
            }
            queryRecordFileCount++;
        }
        isActivityOnPaused = false;


        // Registers the helper's callbacks again on each resume.
        if (deviceHelper != null) {
            deviceHelper.registCallback();
        }

        // Restores what onPause stopped. A recording restarts at the last reported position; the
        // UTC offset is added because START_PLAY_RECORD subtracts it. For example, time 1,000,000
        // with offset 3,600 goes into the bundle as 1,003,600 and back to 1,000,000 in the
        // handler.
        if (isPlayingVideo) {
            playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
        } else if (isPlayingRecord) {
            Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
            bundle.putLong(PARAM_PLAY_TIME, currentPlayRecordTime + device.getUtcOffset());
            msg.setData(bundle);
            playRecordHandler.sendMessage(msg);
        }
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }


    private boolean isActivityOnPaused = false;


    /**
     * Captures the audio, talk, video and record states before stopping them, so onResume knows
     * what to restart.
     */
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
            stopTalk();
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
        // Set last, after all playback has been stopped, so CheckThread resets its count and skips
        // its checks while paused.
        isOnpause = true;

    }

    /**
     * Right end = device-local now + 3 hours; left end = 7 days before that; cursor at the right
     * end. Example: now T ms gives right T + 10,800,000 and left right − 604,800,000.
     * onGetParamsResult repeats this once the real offset is known.
     */
    private void initTimeBar() {

        long currentRealDateTime = getCurrentTimeSec() * 1000;
        long timebarRightEndPointTime = currentRealDateTime + 3 * ONE_HOUR_IN_MS;
        long timebarLeftEndPointTime = timebarRightEndPointTime - recordDays * ONE_DAY_IN_MS;
        long timabarCursorCurrentTime = timebarRightEndPointTime;
        vTimeBar.setUtcOffset(device.getUtcOffset());
        vTimeBar.initTimebarLengthAndPosition(timebarLeftEndPointTime, timebarRightEndPointTime, timabarCursorCurrentTime);

        // During a drag, pending play switches are cancelled and the clock loop and play-time
        // updates are stopped, so the cursor follows the finger. The time under the cursor is
        // shown meanwhile.
        vTimeBar.setOnBarMoveListener(new ScalableTimebarView.OnBarMoveListener() {
            @Override
            public void onBarMove(long screenLeftTime, long screenRightTime, long currentTime) {
                playRecordHandler.removeCallbacksAndMessages(null);
                refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                refreshUIHandler.removeMessages(REFRESH_PLAY_TIME);
                isTimeBarMoving = true;
                tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
            }

            @Override
            public void OnBarMoveFinish(long screenLeftTime, long screenRightTime, long currentTime, boolean isLiveTime) {
                isTimeBarMoving = false;
                Log.d(TAG, "OnBarMoveFinish()");
                tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
                Log.e(TAG, "screen left time:" + screenLeftTime
                        + ", screenRightTime:" + screenRightTime
                        + ", currentTime:" + currentTime);
                if (!isOnline) {
                    Log.e(TAG, "device is offline.");
                } else {
                    if (!isLiveTime) {
                        deviceHelper.stopPlayVideo();
                        deviceHelper.stopPlayRecord();
                        // Seconds, compared below against file times shifted by the device UTC
                        // offset.
                        long playTime = currentTime / 1000;
                        Log.e(TAG, "playTime:" + playTime);
                        int playIndex = -1;
                        String playRecordFile = null;
                        //拖动时间轴后，查找落在录像拖动点上的录像文件
                        for (int i = 0; i < recordFileList.size(); i++) {
                            RecordFile videoFile = recordFileList.get(i);
                            if ((videoFile.getStartTime() + device.getUtcOffset() <= playTime) && (videoFile.getEndTime() + device.getUtcOffset() > playTime)) {
                                playIndex = i;
                                playRecordFile = videoFile.getFileName();
                                break;
                            }
                        }

                        curPlayRecordIndex = playIndex;
                        curPlayRecordFile = playRecordFile;

                        // If no file contains the point, takes the first file starting at or after
                        // it and ending before the right screen edge, and plays it from its start.
                        // If there is none either, NO_RECORD_PLAY is shown.
                        if (curPlayRecordIndex == -1) {
                            for (int i = 0; i < recordFileList.size(); i++) {
                                RecordFile videoFile = recordFileList.get(i);
                                if ((videoFile.getStartTime() + device.getUtcOffset() >= playTime) && (videoFile.getEndTime() + device.getUtcOffset()) <= (screenRightTime / 1000)) {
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
                        // Sent with a 500 ms delay; a new drag within that time clears
                        // playRecordHandler in onBarMove and so cancels it.
                        Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                        Bundle bundle = new Bundle();
                        bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                        bundle.putLong(PARAM_PLAY_TIME, playTime);
                        msg.setData(bundle);
                        playRecordHandler.sendMessageDelayed(msg, 500);
                    } else {
                        playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                    }
                }
            }
        });

        vTimeBar.setOnBarScaledListener(new ScalableTimebarView.OnBarScaledListener() {
            @Override
            public void onBarScaled(long screenLeftTime, long screenRightTime, long currentTime) {
            }

            @Override
            public void onBarScaleFinish(long screenLeftTime, long screenRightTime, long currentTime) {
                isTimeBarMoving = false;
            }
        });
        // Starts the one-second clock loop that moves the cursor with the current time.
        refreshUIHandler.obtainMessage(REFRESH_TIMEBAR).sendToTarget();
    }


    /**
     * Both buttons route to onClick (tvCancel and tvExit).
     */
    private void initExitDialog() {
        dlgExit = new Dialog(this, R.style.customDialog);
        dlgExit.setContentView(R.layout.dialog_exit_play);
        dlgExit.findViewById(R.id.tvCancel).setOnClickListener(this);
        dlgExit.findViewById(R.id.tvExit).setOnClickListener(this);
    }

    private void initAnim() {
        // Record-dot blink: a 500 ms fade reversing forever gives a one-second cycle. The four bar
        // animators slide the overlays in and out in full screen.
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        topBarEnterAnim = AnimationUtil.translateFromTop(rlTopBar, true);
        topBarExitAnim = AnimationUtil.translateFromTop(rlTopBar, false);
        bottomBarEnterAnim = AnimationUtil.translateFromBottom(rlBottomBar, true);
        bottomBarExitAnim = AnimationUtil.translateFromBottom(rlBottomBar, false);
    }

    /**
     * Cancel text is blank; choosing an item sends its index as the doorbell message and shows a
     * confirmation.
     */
    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView<>(this);
        pvOptions.setCancelable(true);
        msgList = new ArrayList<>();
        msgList.add(getString(R.string.doorbell_leave_msg_1));

        pvOptions.setPicker(msgList);//一级选择器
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
                deviceHelper.sendDoorBellMsg(options1);
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
                showToast(getString(R.string.doorbell_send_msg_success));
            }
        });
    }

    /**
     * Searches the last 7 days, 604,800 s, in device-local seconds; results arrive in
     * onSearchRecordFileResult.
     */
    private void queryRecordFile() {
        long startTime = getCurrentTimeSec() - 60 * 60 * 24 * 7;
        long endTime = getCurrentTimeSec();
        deviceHelper.searchRecordFile(startTime, endTime, this);
    }


    /**
     * Always hides both overlay bars and clears isShowOperatorView, so the first tap in full
     * screen shows them. Full screen makes the video fill its parent; leaving it restores
     * glVideoHeight.
     */
    private void toggleFullscreen(boolean isFullscreen) {
        rlTopBar.setVisibility(View.GONE);
        rlBottomBar.setVisibility(View.GONE);
        isShowOperatorView = false;
        if (isFullscreen) {
            lyHeader.setVisibility(View.GONE);
            ivFullScreen.setVisibility(View.GONE);
            setStatusBarColor(android.R.color.transparent);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            glVideo.setLayoutParams(lp);
        } else {
            lyHeader.setVisibility(View.VISIBLE);
            ivFullScreen.setVisibility(View.VISIBLE);
            setStatusBarColor(R.color.yellow);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    glVideoHeight);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            glVideo.setLayoutParams(lp);
        }
    }


    /**
     * ivBack (in the full-screen top bar) and ivFullScreen share the toggle. The orientation is
     * locked explicitly, and the allow flags keep the sensor listener from undoing the choice
     * until the phone turns the other way.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
            case R.id.ivFullScreen:
                isFullscreen = !isFullscreen;
                toggleFullscreen(isFullscreen);
                setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isAllowOrientationLand = isFullscreen;
                isAllowOrientationPort = !isFullscreen;
                break;
            case R.id.tvCancel:
                dlgExit.dismiss();
                break;
            // Stops all scheduled UI and playback work, ends the delay-sleep, and clears the
            // activity stack.
            case R.id.tvExit:
                refreshUIHandler.removeCallbacksAndMessages(null);
                playRecordHandler.removeCallbacksAndMessages(null);
                stopDelaySleep();
                dlgExit.dismiss();
                ActivityStack.clearAll();
                break;

            // Opens the record search with the device user id and UTC offset.
            case R.id.ivOperator:
                Intent intent = new Intent(this, RecordFileSearchActivity.class);
                intent.putExtra("userId", device.getUserId());
                intent.putExtra("deviceUTCOffset", device.getUtcOffset());
                startActivity(intent);
                break;
            case R.id.lyBack:
                Intent intentFile = new Intent(this, MyFileActivity.class);
                startActivity(intentFile);
                break;

            case R.id.ivOperator2:
                // The global device-type value is set before the alarm screen opens, as it is
                // before the settings screen.
                SystemValue.shix_devicetype = 10;

                Intent intent2 = new Intent(this, AlarmMsgActivity.class);
                intent2.putExtra("device",device);
                startActivity(intent2);

                break;
            case R.id.ivOperator3:
                Intent intentAP = new Intent(this, ApSettingActivity.class);
                intentAP.putExtra("device", device);
                startActivity(intentAP);
                break;
            case R.id.ivOperator1:
                SystemValue.shix_devicetype = 10;
                Intent intent3 = new Intent(this, DeviceSettingsActivity.class);
                intent3.putExtra("device", device);
                startActivity(intent3);

                break;

            // Returns from recorded playback to live video, only while online.
            case R.id.llPlayLive:
                if (isOnline) {
                    playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                }
                break;
        }
    }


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
     * Shows the record timer from 00:00; the first tick comes after one second and each tick posts
     * the next. hideRecordTimeTips removes the pending tick, which ends the loop.
     */
    private void showRecordTimeTips() {
        llRecordTips.setVisibility(View.VISIBLE);
        Message msg = refreshUIHandler.obtainMessage(REFRESH_RECORD_TIME);
        refreshUIHandler.sendMessageDelayed(msg, 1000);
        tvRecordTime.setText("00:00");
        recordTime = 0;
        ivRecordTips.startAnimation(alphaAnimation);
    }

    private void hideRecordTimeTips() {
        ivRecordTips.clearAnimation();
        refreshUIHandler.removeMessages(REFRESH_RECORD_TIME);
        llRecordTips.setVisibility(View.INVISIBLE);
    }


    /**
     * Allow flags consulted by the sensor listener; onClick and onKeyDown set them when the user
     * toggles full screen.
     */
    private boolean isAllowOrientationLand = true;
    private boolean isAllowOrientationPort = true;
    private OrientationEventListener mOrientationListener;

    /**
     * Always returns true, consuming every touch on the speak buttons and the video view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ivFullSpeak:
            case R.id.ivSpeak:
                // Press-and-hold talk: DOWN starts talking only while live video plays, and UP
                // always stops it.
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
                //过滤手势
                if (device.getDeviceType() == 16
                        && gestureDetector.onTouchEvent(event)) {
                    break;
                }
                // Only a finger lift in full screen toggles the overlay bars, which slide in or
                // out depending on their current state.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    break;
                }
                if (!isFullscreen) {
                    break;
                }
                if (isShowOperatorView) {
                    topBarExitAnim.start();
                    bottomBarExitAnim.start();
                } else {
                    topBarEnterAnim.start();
                    bottomBarEnterAnim.start();
                }
                isShowOperatorView = !isShowOperatorView;
                break;
        }
        return true;
    }


    /**
     * 转动前动画
     */
    @Override
    public void onBeforeTurn(int direction) {
        if (isOnline && deviceHelper.isPlayingVideo()) {
            int directionImageResourceId = R.drawable.preview_icon_left;
            switch (direction) {
                case 4:
                    directionImageResourceId = isFullscreen ? R.drawable.preview_icon_left_big
                            : R.drawable.preview_icon_left;
                    break;
                case 6:
                    directionImageResourceId = isFullscreen ? R.drawable.preview_icon_right_big
                            : R.drawable.preview_icon_right;
                    break;
                case 0:
                    directionImageResourceId = isFullscreen ? R.drawable.preview_icon_up_big
                            : R.drawable.preview_icon_up;
                    break;
                case 2:
                    directionImageResourceId = isFullscreen ? R.drawable.preview_icon_down_big
                            : R.drawable.preview_icon_down;
                    break;
            }
            ivDirection.setImageResource(directionImageResourceId);
            refreshUIHandler.obtainMessage(SHOW_CAMERA_DIRECTION, true).sendToTarget();
        }
    }

    /**
     * 转动时
     */
    @Override
    public void onTurning(int direction) {
        if (isOnline && deviceHelper.isPlayingVideo()) {
            deviceHelper.scrollDevice(direction);
        }
    }

    /**
     * 转动结束后恢复
     */
    @Override
    public void onStopTurn(int direction) {
        if (isOnline && deviceHelper.isPlayingVideo()) {
            deviceHelper.scrollDevice(direction);
        }
        refreshUIHandler.obtainMessage(SHOW_CAMERA_DIRECTION, false).sendToTarget();
    }

    /**
     * Runs once a second. While paused it resets the count. Every fifth second without new video
     * data it finishes the screen if the SSID lost its "BCM_" prefix. Otherwise it raises the
     * global finishCount and finishes only while that stays below 3: the first two stalls close
     * the screen, later ones keep it open.
     */
    class CheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isCheckVideo) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isCheckVideo) {
                    return;
                }

                if (isOnpause) {
                    checkCount = 0;
                    continue;
                }

                checkCount++;
                if (checkCount % 5 == 0) {

                    // With video data present, nothing is done beyond the stop check.
                    if (deviceHelper != null && deviceHelper.isHaveVideoDate) {
                        if (!isCheckVideo) {
                            return;
                        }
                    } else {
                        if (deviceHelper != null && !deviceHelper.isHaveVideoDate) {
                            if (!isCheckVideo) {
                                return;
                            }
                            String nowssid = getWifiSSID();

                            if (nowssid == null || nowssid.length() <= 0 || !nowssid.startsWith("BCM_")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isCheckVideo = false;
                                        finish();
                                    }
                                });
                            } else {
                                SystemValue.finishCount++;
                                if (SystemValue.finishCount < 3) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isCheckVideo = false;
                                            finish();
                                        }
                                    });
                                }
                            }

                        }
                    }
                    // Cleared after each five-second check so the next window is judged only on
                    // data that arrives during it.
                    deviceHelper.isHaveVideoDate = false;
                }
            }
        }
    }

    /**
     * 视频开始播放
     */
    @Override
    public void onStartPlay() {
        refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, PLAY_VIDEO_OR_RECORD).sendToTarget();
    }


    @Override
    public void onPlayRecordPosChanged(int pos) {

    }

    /**
     * Search attempts counted by onResume and onSearchRecordFileResult; battery devices retry only
     * while it is below 2.
     */
    private int queryRecordFileCount = 0;
    private boolean isTalking = false;
    private boolean isPlayingAudio = false;
    private boolean isPlayingVideo = false;
    private boolean isPlayingRecord = false;
    /**
     * Last played record time in device seconds; only values of 100000 and up are stored.
     */
    private long currentPlayRecordTime = 0;
    private String curPlayRecordFile;

    /**
     * Back in full screen returns to portrait and blocks sensor landscape. Otherwise Back opens
     * the exit dialog instead of finishing; other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                isFullscreen = false;
                toggleFullscreen(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isAllowOrientationLand = false;
            } else {
                dlgExit.show();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    /**
     * SDCard录像文件列表搜索成功
     *
     * @param userId
     * @param recordFileList
     */
    @Override
    public void onSearchRecordFileResult(long userId, List<RecordFile> recordFileList) {
        // Ignored while paused. An empty result lets battery devices retry after 3 s, up to two
        // attempts. A non-empty one rebuilds the time-bar segments and swaps the file list on the
        // UI thread.
        Log.e(TAG, "onSearchRecordFileResult, file size:" + recordFileList.size());

        if (isActivityOnPaused) {
            return;
        }


        if (CollectionUtil.isEmpty(recordFileList)) {
            if (device.isBatDevice() && queryRecordFileCount < 2) {
                refreshUIHandler.sendEmptyMessageDelayed(QUERY_RECORD_FILE, 3 * 1000);
            }
            queryRecordFileCount++;
        } else {
            RecordFile lastFile = recordFileList.get(recordFileList.size() - 1);
            Log.e(TAG, "Last file, fileName:" + lastFile.getFileName() + ", startTime:"
                    + lastFile.getStartTime() + ", endTime:" + lastFile.getEndTime());
            //将录像文件转换为时间轴上的录像片段
            recordDataList.clear();
            for (RecordFile recordFile : recordFileList) {
                if (recordFile.getEndTime() != 0) {
                    // Files with end time 0 are skipped. Segments are in milliseconds without the
                    // UTC offset, which the time bar applies through setUtcOffset.
                    recordDataList.add(new RecordDataExistTimeSegment((long) recordFile.getStartTime() * 1000,
                            (long) recordFile.getEndTime() * 1000, recordFile.getFileType()));
                }
            }
            // A copy is handed to the UI thread, where recordFileList is replaced in one step.
            final List<RecordFile> files = new ArrayList<>(recordFileList);
            Log.e(TAG, "recordDataList size:" + recordDataList.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    APCameraLiveActivity.this.recordFileList.clear();
                    APCameraLiveActivity.this.recordFileList.addAll(files);
                    vTimeBar.setRecordDataExistTimeClipsList(recordDataList);
                }
            });
        }
    }

    /**
     * 播放状态改变，1 开始播放，2 结束播放，3 播放出错
     *
     * @param userId
     * @param status
     * @param fileName
     */
    @Override
    public void onPlayStatusChanged(long userId, long status, String fileName) {
        CommonUtil.Log(1, "SHIXPLAYBACK onPlayStatusChanged, userId:" + userId + ", fileName:" + fileName + ", status:" + status);
        // Status 2 plays the next file from its start, or returns to live when none is left. For
        // example, with 3 files and index 1, index 2 plays; at index 2, live resumes. Status 1
        // hides the loading view; status 3 shows the error and stops playback.
        if (userId == device.getUserId()) {
            switch (new Long(status).intValue()) {
                case 2://结束播放
                    //判断本地还有录像文件，连续播放剩余的录像文件
                    if (recordFileList.size() > curPlayRecordIndex + 1) {
                        curPlayRecordIndex++;
                        RecordFile recordFile = recordFileList.get(curPlayRecordIndex);
                        curPlayRecordFile = recordFile.getFileName();
                        Log.e(TAG, "SHIXPLAYBACK play next file:" + curPlayRecordFile);
                        Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                        Bundle bundle = new Bundle();
                        bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                        bundle.putLong(PARAM_PLAY_TIME, recordFile.getStartTime() + device.getUtcOffset());
                        msg.setData(bundle);
                        // Sent at once, with no drag delay.
                        msg.sendToTarget();
                    } else {
                        playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                    }
                    break;
                case 1://开始播放
                    refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, PLAY_VIDEO_OR_RECORD).sendToTarget();
                    break;
                case 3:
                    //播放出错
                    refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, PLAY_RECORD_ERROR).sendToTarget();
                    deviceHelper.stopPlayRecord();
                    break;
            }
        }
    }

    /**
     * 播放时间
     *
     * @param userId
     * @param time
     * @param fileName
     */
    @Override
    public void onPlayTimeChanged(long userId, long time, String fileName) {
        Log.e(TAG, "onPlayTimeChanged, fileName:" + fileName + ", time:" + time);
        // Values below 100000 are ignored. Updates are limited to one per second and skipped while
        // dragging. The cursor time is (offset + time) * 1000 ms; for example, time 1,000,000 with
        // offset 3,600 gives 1,003,600,000.
        if (time >= 100000) {
            currentPlayRecordTime = time;
            curPlayRecordFile = fileName;
            if (isTimeBarMoving || System.currentTimeMillis() - lastRrefreshTime < 1000) {
                return;
            }
            Log.e(TAG, "refreshTime...");
            if (curPlayRecordFile != null && curPlayRecordFile.equalsIgnoreCase(fileName)) {
                refreshUIHandler.obtainMessage(REFRESH_PLAY_TIME, (device.getUtcOffset() + time) * 1000).sendToTarget();
            }
            // Updated whenever the time passes the threshold, so the one-second limit counts from
            // the last attempt.
            lastRrefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * 设备在线/离线状态
     *
     * @param userId
     * @param status
     */
    @Override
    public void onDeviceStatusChanged(long userId, int status) {
        // Only logs; isOnline stays as it is.
        Log.e(TAG, "onDeviceStatusChanged, userId:" + userId + ", status:" + status);
    }


    /**
     * 设备在线透传
     *
     * @param userId
     * @param mode
     */
    @Override
    public void onDeviceP2PModeChanged(long userId, int mode) {

    }


    /**
     * 获取设备参数
     *
     * @param userId
     * @param paramType
     * @param param
     */
    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        Log.e(TAG, "[onGetParamsResult] paramType:" + paramType + ", param:\n" + param);
        // Handles only the 0x2701 reply for this device. "tz" is an offset in seconds. A missing
        // required key throws JSONException and skips everything after it, including the time-bar
        // rebuild.
        if (paramType == 0x2701 && device.getUserId() == userId) {
            try {
                JSONObject obj = new JSONObject(param);
                device.setUtcOffset(obj.getInt("tz"));
                TimeZone.getAvailableIDs(device.getUtcOffset() * 1000);
                // Times given to dateFormat already include the device offset, so formatting them
                // in UTC shows the device's wall clock. With offset 28,800, epoch E is displayed
                // as E + 8 h.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String deviceVersion = obj.getString("sys_ver");
                int battery = obj.getInt("batcapacity");
                device.setDeviceVersion(deviceVersion);
                device.setBattery(battery);
                device.setAlarmNum(obj.getInt("alarmunread"));
                device.setUtcOffset(obj.getInt("tz"));
                device.setMcuVersion(obj.getString("mcuversion"));

                // Product type and model are optional; missing keys are ignored without stopping
                // the update below.
                try {
                    int product_type = obj.getInt("product_type");
                    int product_model = obj.getInt("product_model");
                    CommonUtil.SaveProductModeAndType(this, device.getDeviceAPName(), product_type, product_model);
                    CommonUtil.Log2(1, "SHIXTYPE product_type:" + product_type + "  product_model:" + product_model
                            + "  APname:" + device.getDeviceAPName());
                } catch (Exception ex) {
                }

                // Rebuilds the time bar with the offset now known and sends the phone clock again,
                // as onCreate did.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long timebarRightEndPointTime = getCurrentTimeSec() * 1000 + 3 * ONE_HOUR_IN_MS;
                        vTimeBar.setUtcOffset(device.getUtcOffset());
                        vTimeBar.initTimebarLengthAndPosition(timebarRightEndPointTime - recordDays * ONE_DAY_IN_MS,
                                timebarRightEndPointTime, timebarRightEndPointTime);
                        TimeZone tz = TimeZone.getDefault ();
                        int tzDelta = tz.getRawOffset() / 1000; // 相对于GMT的偏移量（单位s）
                        Calendar calendar = Calendar.getInstance();
                        int now = (int) (calendar.getTimeInMillis() / 1000);
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("now", now);
                            obj.put("timezone", tzDelta);
                            obj.put("ntp_enable", 0);
                            obj.put("ntp_svr", "");

                            DeviceSDK.getInstance().setDeviceParam(device.getUserId(), 0x2015, obj.toString());
                            CommonUtil.Log(1, "SHIX APTIME:" + obj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置设备参数
     *
     * @param userId
     * @param paramType
     * @param state
     */
    @Override
    public void onSetParamsResult(long userId, long paramType, int state) {

    }


    /**
     * Copy-on-write, so the time bar can read a snapshot on the UI thread while a search callback
     * refills the list.
     */
    private CopyOnWriteArrayList<RecordDataExistTimeSegment> recordDataList = new CopyOnWriteArrayList<>();
    /**
     * Uses the default zone until onGetParamsResult switches it to UTC.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Last clock-loop time in milliseconds.
     */
    private long currentTime = 0L;
    /**
     * Starts at creation time, so the first play-time update waits up to one second.
     */
    private long lastRrefreshTime = System.currentTimeMillis();

    private class OperatorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 设备离线时屏蔽所有操作
            if (!isOnline) {
                showToast(getResources().getString(R.string.device_offline));
                return;
            }
            switch (v.getId()) {
                case R.id.ivFullLock:
                case R.id.ivLock:
                    // With isLock true, the lock icon is shown and the doorbell is set off;
                    // otherwise the unlock icon is shown and it is set on. The flag then flips.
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
                case R.id.ivFullMessage:
                case R.id.ivMessage:
                    pvOptions.show();
                    break;
                case R.id.ivFullRecord:
                case R.id.ivRecord:
                    // Disabled during recorded playback; otherwise each press toggles local
                    // recording and its timer.
                    if (deviceHelper.isPlayingRecord()) {
                        showToast(R.string.live_not_support_in_playback);
                        break;
                    }
                    if (deviceHelper.isRecording()) {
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
                    break;
                case R.id.ivFullResolution:
                    if (deviceHelper.isPlayingRecord()) {
                        showToast(R.string.live_not_support_in_playback);
                        break;
                    }
                    int[] locations = new int[2];
                    v.getLocationInWindow(locations);
                    // x centres the popup on the button; y places it 70 dp above the screen
                    // bottom. With a 1080 px screen, 70 dp at density 3 (210 px) and a 300 px
                    // popup, y is 570.
                    resolutionPopView.showAtLocation(v, Gravity.NO_GRAVITY,
                            locations[0] + v.getWidth() / 2 - resolutionPopView.getWidth() / 2,
                            v.getResources().getDisplayMetrics().heightPixels - DisplayUtil.dip2px(APCameraLiveActivity.this, 70) - resolutionPopView.getHeight());
                    break;
                case R.id.ivFullScreenShot:
                case R.id.ivScreenShot:
                    if (deviceHelper.isPlayingRecord()) {
                        showToast(R.string.live_not_support_in_playback);
                        break;
                    }
                    // A failed snapshot is caught here and does not end the activity.
                    try {
                        deviceHelper.takePicture();
                    } catch (Exception e) {
                    }
                    break;
                case R.id.ivSpeak:
                case R.id.ivFullSpeak:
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
                case R.id.ivFullVoice:
                case R.id.ivVoice:
                    if (deviceHelper.isAudioOn()) {
                        stopPlayAudio();
                    } else {
                        startPlayAudio();
                    }
                    break;
                case R.id.ivResolution:
                    if (deviceHelper.isPlayingRecord()) {
                        showToast(R.string.live_not_support_in_playback);
                        break;
                    }
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    // Portrait picker drops below the button, centred, 30 px down.
                    resolutionPopView.showAsDropDown(v, v.getWidth() / 2 - resolutionPopView.getWidth() / 2, 30);
                    break;
            }
        }
    }

    /**
     * 获取当前时间，单位：秒
     *
     * @return
     */
    private long getCurrentTimeSec() {
        Log.e(TAG, "getCurrentTimeSec(): System:" + (System.currentTimeMillis() / 1000) + ", utc offset:" + device.getUtcOffset());
        return System.currentTimeMillis() / 1000 + device.getUtcOffset();
    }

    /**
     * Created on the main thread with no looper argument, so every case runs there and may touch
     * views.
     */
    private Handler refreshUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PLAY_TIME://刷新播放时间
                    // `obj` holds the cursor time in milliseconds, offset already applied.
                    long time = (long) msg.obj;
                    tvMiddleTime.setText(dateFormat.format(new Date(time)));
                    vTimeBar.setCurrentTimeInMillisecond(time);
                    break;
                case REFRESH_PLAY_STATUS://刷新播放状态
                    // `obj` is a play-state code; START_PLAY_RECORD matches no case and changes
                    // nothing.
                    switch ((int) msg.obj) {
                        case NO_RECORD_PLAY:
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
                        case PLAY_VIDEO_OR_RECORD:
                            llLoading.setVisibility(View.INVISIBLE);
                            break;

                        case PLAY_RECORD_ERROR:
                            llLoading.setVisibility(View.INVISIBLE);
                            tvVideoStatus.setText(getString(R.string.play_record_error));
                            tvVideoStatus.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                case REFRESH_TIMEBAR:
                    // Self-repeating one-second clock. It is stopped by drags and by recorded
                    // playback, and restarted by START_PLAY_LIVE.
                    currentTime = getCurrentTimeSec() * 1000;
                    tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
                    vTimeBar.setCurrentTimeInMillisecond(currentTime);
                    refreshUIHandler.sendMessageDelayed(refreshUIHandler.obtainMessage(REFRESH_TIMEBAR), 1000);
                    break;
                case REFRESH_RECORD_TIME://录像时间
                    recordTime++;
                    tvRecordTime.setText(TimeUtil.getTimeDesc(recordTime));
                    refreshUIHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME, 1000);
                    break;
                case SHOW_CAMERA_DIRECTION:
                    boolean isVisible = (boolean) msg.obj;
                    ivDirection.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                    break;
                case QUERY_RECORD_FILE:
                    queryRecordFile();
                    break;
                case REFRESH_DEVICE_STATUS:
                    tvVideoStatus.setText(getString(R.string.device_offline));
                    tvVideoStatus.setVisibility(View.VISIBLE);
                    llLoading.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    private Handler playRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each switch first stops the other kind of playback, so live and recorded video never
            // run together.
            switch (msg.what) {
                case START_PLAY_RECORD://播放录像
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD1");
                    // Stops live video, any earlier recording, talking and the clock loop, and
                    // shows the play-live bar.
                    deviceHelper.stopPlayVideo();
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD11");

                    deviceHelper.stopPlayRecord();
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD2");

                    if (deviceHelper.isSpeaking()) {
                        stopTalk();
                    }
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD3");

                    refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                    llPlayLive.setVisibility(View.VISIBLE);
                    String playFile = msg.getData().getString(PARAM_PLAY_FILE);
                    long startPlayTime = msg.getData().getLong(PARAM_PLAY_TIME);
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD4");

                    CommonUtil.GetProductType(APCameraLiveActivity.this, device.getDeviceAPName());
                    // The bundle time includes the UTC offset, so it is removed here to give
                    // device seconds; for example 1,003,600 − 3,600 = 1,000,000.
                    startPlayTime -= device.getUtcOffset();
                    deviceHelper.startPlayRecord(render, playFile, startPlayTime);
                    CommonUtil.Log(1, "SHIXPLAYBACK START_PLAY_RECORD5");

                    tvPlayStatusTips.setText(getString(R.string.record_play));
                    tvVideoStatus.setVisibility(View.INVISIBLE);
                    //播放
                    llLoading.setVisibility(View.VISIBLE);
                    refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, START_PLAY_RECORD).sendToTarget();
                    break;
                case START_PLAY_LIVE://播放视频
                    CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时流，再次停止stopPlayRecord start");
                    deviceHelper.stopPlayRecord();
                    CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时流，再次停止stopPlayRecord end");

                    // If live video is already running, the request only stops record playback and
                    // restarts the clock loop; the rest of the UI is left as it is.
                    if (!deviceHelper.isPlayingVideo()) {
                        CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时流 start");
                        deviceHelper.playVideo(render);
                        CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时流 end");
                        // Audio restarts if it was on before the pause; isPlayingAudio is cleared
                        // so that restore happens once.
                        if (deviceHelper.isAudioOn() || isPlayingAudio) {
                            isPlayingAudio = false;
                            CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时音频 start");
                            deviceHelper.startPlayAudio();
                            CommonUtil.Log(1, "SHIXPLAYBACK 开始播放实时音频 end");
                        }

                        tvVideoStatus.setVisibility(View.INVISIBLE);
                        tvPlayStatusTips.setText(getString(R.string.live_play));
                        //播放
                        llLoading.setVisibility(View.VISIBLE);
                        llPlayLive.setVisibility(View.INVISIBLE);
                    }
                    // The loop message is removed before posting so only one clock loop runs.
                    refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                    refreshUIHandler.obtainMessage(REFRESH_TIMEBAR).sendToTarget();
                    break;

            }
        }
    };


}

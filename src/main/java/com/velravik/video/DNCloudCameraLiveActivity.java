/*
 * Plays one camera's cloud recordings along a scalable time bar, or a single SD-card recording
 * when started with playType 2, and shows the camera's cloud subscription state. Dragging the time
 * bar picks a RecordFile and posts START_PLAY_RECORD to playRecordHandler. That handler rebuilds
 * the VideoPresenter and asks CloudAndSdPresenter for player info, and handleCloudStartVideo or
 * handleSDStartVideo then starts the stream. Once showVideoState reports RUNNING, a one-second
 * Timer drives callTimeCount, which advances the play clock, chains to the next file or finishes
 * the screen, and posts display updates to refreshUIHandler. Every shown time is an epoch value
 * shifted by shixUtcOffset seconds and formatted as UTC, so it reads as the device's wall clock.
 */
package com.velravik.video;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.cloud.activity.OrderDetailWebViewActivity;
import com.velravik.cloud.pay.braintree.SubscribeType;
import com.velravik.player.SPlayer;
import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.player.listener.MediaState;
import com.velravik.player.window.ScreenType;
import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.response.GetBaseInfoResponse;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.cloud.model.CloudDetailState;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.cloud.presenter.CloudStatePresenter;
import com.velravik.video.cloud.presenter.CloudStatePresenterImpl;
import com.velravik.video.cloud.view.CloudStateView;
import com.velravik.video.device.bean.CloudRecordInfo;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.presenter.ICloudAndSDPresenter;
import com.velravik.video.device.presenter.impl.CloudAndSdPresenter;
import com.velravik.video.device.presenter.impl.VideoPresenter;
import com.velravik.video.device.util.ClassCodeUtil;
import com.velravik.video.device.util.ServiceTypeUtil;
import com.velravik.video.device.view.ICloudAndSdView;
import com.velravik.video.device.view.ICloudSdPlayView;
import com.velravik.video.device.view.IPlayerGestureView;
import com.velravik.video.util.ToastUtil;
import com.msharepro.camera.R;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.common.utils.SystemBarHelper;
import com.veldavio.microshare.module.device.widget.ResolutionPopupView;
import com.veldavio.microshare.sdk.entity.RecordFile;
import com.veldavio.microshare.util.AnimationUtil;
import com.veldavio.microshare.util.TimeUtil;
import com.veldavio.microshare.widget.scaletimebar.RecordDataExistTimeSegment;
import com.veldavio.microshare.widget.scaletimebar.ScalableTimebarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view for four presenters: ICloudSdPlayView receives stream-ready callbacks,
 * ICloudAndSdView receives cloud state and record lists, CloudStateView receives subscription
 * state, and IPlayerGestureView receives taps on the player. It also handles clicks and touches
 * directly.
 */
public class DNCloudCameraLiveActivity extends BaseVideoActivity implements View.OnClickListener, View.OnTouchListener,
        ICloudSdPlayView, ICloudAndSdView, CloudStateView, IPlayerGestureView {
    private final static String TAG = "CameraLiveActivity";

    private View lyHeader;
    private View rlTopBar;
    private View rlBottomBar;
    private LinearLayout llLoading;
    private ObjectAnimator topBarEnterAnim;
    private ObjectAnimator topBarExitAnim;
    private ObjectAnimator bottomBarEnterAnim;
    private ObjectAnimator bottomBarExitAnim;
    private AlphaAnimation alphaAnimation;

    private ImageView ivVoice;
    private ImageView ivFullVoice;
    private ImageView ivRecord;
    private ImageView ivFullRecord;
    private LinearLayout llRecordTips;
    private TextView tvRecordTime;
    private ImageView ivRecordTips;
    private ScalableTimebarView vTimeBar;
    private ImageView ivDirection;
    private ImageView ivLock;
    private ImageView ivFullLock;
    private ImageView ivMessage;
    private ImageView ivFullMessage;
    private ImageView ivSpeak;
    private ImageView ivFullSpeak;
    private TextView tvPlayStatusTips;
    private TextView tvVideoStatus;
    private TextView tvMiddleTime;
    private LinearLayout llPlayLive;

    private ImageView ivFullScreen;
    /**
     * True while the landscape layout is shown. onConfigurationChanged, the full-screen button and
     * the back key keep it in step with toggleFullscreen.
     */
    private boolean isFullscreen = false;
    /**
     * Stays 0 because nothing in this class assigns it, so the portrait layout params built in
     * toggleFullscreen get a height of 0.
     */
    private int glVideoHeight = 0;
    /**
     * Tracks whether the full-screen top and bottom bars are currently shown, so onTouch knows
     * whether to run the enter or the exit animations.
     */
    private boolean isShowOperatorView = false;

    private AudioManager audioManager;
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;
    private GestureDetector gestureDetector;

    /**
     * Sets the timeline length in days. initTimeBar places the left end this many days (7 ×
     * 86,400,000 ms) before the right end.
     */
    private int recordDays = 7;

    /**
     * Toggled by the lock buttons, where it only swaps the lock and unlock icons.
     */
    private boolean isLock = true;
    private OptionsPickerView pvOptions;
    private ArrayList<String> msgList;

    /**
     * Filled by showRecordList with one entry per cloud clip, in the order the responses arrive.
     * Start and end are UTC seconds, and the name is the start in milliseconds written as text.
     * callTimeCount treats the clip with the nearest later start as the next clip.
     */
    private List<RecordFile> recordFileList = new ArrayList<>();
    /**
     * Index into recordFileList of the clip being played, or -1 when the time bar found none.
     */
    private int curPlayRecordIndex = -1;
    /**
     * Set while the user drags the time bar. callTimeCount skips all refreshes while it is true,
     * so the cursor is not pulled back under the finger.
     */
    private boolean isTimeBarMoving = false;
    private ResolutionPopupView resolutionPopView;

    private boolean isFromPush = false;
    private OperatorClickListener operatorClickListener = new OperatorClickListener();

    private boolean isOnline = false;
    /**
     * Stamped with wall-clock milliseconds after each play-time refresh in callTimeCount.
     */
    private long lastRrefreshTime = System.currentTimeMillis();

    /**
     * Holds time segments in milliseconds that are handed to the time bar. Because it is a
     * copy-on-write list, a reader iterating it sees a fixed snapshot while showRecordList appends
     * more segments.
     */
    private CopyOnWriteArrayList<RecordDataExistTimeSegment> recordDataList = new CopyOnWriteArrayList<>();
    /**
     * onCreate sets this to UTC, so values already shifted by shixUtcOffset print as the device's
     * local clock rather than the phone's.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Device dnSHIXDevice;
    private TextView mDevAliasTv;

    /**
     * Let the sensor listener switch into landscape or portrait. The full-screen button and back
     * key clear one side so a manual choice is not undone at once by the sensor.
     */
    private boolean isAllowOrientationLand = true;
    private boolean isAllowOrientationPort = true;

    /**
     * Millisecond units used by initTimeBar: a minute is 60,000, an hour is 3,600,000 and a day is
     * 86,400,000.
     */
    private static long ONE_MINUTE_IN_MS = 1000 * 60;
    private static long ONE_HOUR_IN_MS = ONE_MINUTE_IN_MS * 60;
    private static long ONE_DAY_IN_MS = ONE_HOUR_IN_MS * 24;

    private TextView stateTv;
    private Button cloudBtn;


    /**
     * Last live cursor time in shifted milliseconds, written by the REFRESH_TIMEBAR tick.
     */
    private long currentTime = 0;

    /**
     * Play clock in milliseconds, advanced by 1000 per timer tick. In cloud mode it is seeded from
     * the shifted play time. In playType 2 it is seeded from the raw file start (start seconds ×
     * 1000), which is why REFRESH_PLAY_TIME adds the offset before showing it in that mode.
     */
    private long currentPlayRecordTime = 0;
    /**
     * Length of the current clip in seconds (end minus start). callTimeCount uses it to detect the
     * end of the clip.
     */
    private long currentFileTimeLen = 0;
    /**
     * Message codes (what) for playRecordHandler.
     */
    private static final int START_PLAY_RECORD = 1;
    private static final int START_PLAY_LIVE = 2;
    private static final int PLAY_VIDEO_OR_RECORD = 5;
    private static final int SHOW_CAMERA_DIRECTION = 5;
    private static final int QUERY_RECORD_FILE = 6;
    private static final String PARAM_PLAY_FILE = "playFile";
    private static final String PARAM_PLAY_TIME = "playTime";
    /**
     * Message codes (what) for refreshUIHandler. NO_RECORD_PLAY and PLAY_RECORD_ERROR are not
     * codes: they are status values carried in the obj of a REFRESH_PLAY_STATUS message, so their
     * numbers may equal a what code without clashing.
     */
    private static final int REFRESH_PLAY_TIME = 0;
    private static final int REFRESH_PLAY_STATUS = 1;
    private static final int REFRESH_DEVICE_STATUS = 2;
    private static final int NO_RECORD_PLAY = 3;
    private static final int PLAY_RECORD_ERROR = 4;
    private static final int REFRESH_TIMEBAR = 3;
    private static final int REFRESH_RECORD_TIME = 4;

    /**
     * Name of the clip being played. For cloud clips it is the start in milliseconds as text. For
     * SD files it is parsed as a number and passed to getSDPlayerInfo. Code that uses it as a
     * number calls Long.parseLong on it.
     */
    private String curPlayRecordFile;
    private OrientationEventListener mOrientationListener;
    private Dialog dlgExit;

    /**
     * Remember the audio and talk toggles across streams. A newly started stream restarts audio
     * when shixIsAudio is set.
     */
    private boolean shixIsAudio = false;
    private boolean shixIsTalk = false;
    /**
     * DISK for playType 2 and CLOUD otherwise. It is fixed in onCreate and passed to every
     * VideoPresenter and to CloudAndSdPresenter.
     */
    VideoDataType shixDataType;
    /**
     * Offset in seconds added to UTC epoch seconds for display and for matching clips. The default
     * equals 8 hours, the same as the fallback read in onCreate for playType 2.
     */
    private int shixUtcOffset = 28800;
    /**
     * Taken from the intent. 2 means a single SD recording with no timeline or cloud status; any
     * other value means the cloud timeline.
     */
    private int playType = 0;
    private DeviceCloudInfo info;

    ICloudAndSDPresenter cloudAndSDPresenter;
    CloudStatePresenter cloudStatePresenter;
    SPlayer splayer;
    /**
     * Set once a stream has actually been started. onPause, onDestroy and START_PLAY_RECORD only
     * tear the presenter down when it is true.
     */
    private boolean isStartPlay = false;
    /**
     * Last cloud query time in UTC milliseconds sent to getCloudPlayerInfo.
     */
    private long testTime = 0;
    /**
     * Seconds of local recording shown in the tips, reset by showRecordTimeTips.
     */
    private int recordTime;
    /**
     * True only while the player state is RUNNING. OperatorClickListener ignores every button
     * while it is false.
     */
    private boolean isPlay = false;


    /**
     * Below API 23 on systems that are neither Flyme 4+ nor MIUI 6+, it only tints the status bar.
     * Otherwise it switches the bar to dark mode and tints it with the extra alpha argument of 0.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !SystemBarHelper.isFlyme4Later() && !SystemBarHelper.isMIUI6Later()) {
            SystemBarHelper.tintStatusBar(this, getResources().getColor(color));//通用状态栏变色方案
        } else {
            SystemBarHelper.setStatusBarDarkMode(this);
            SystemBarHelper.tintStatusBar(DNCloudCameraLiveActivity.this, getResources().getColor(color), 0);
        }
    }

    /**
     * Finds all views and fills in the device name. dnSHIXDevice must already be set, so onCreate
     * calls this only after reading the device from the global list.
     */
    protected void initViews() {
        CommonUtil.Log(1, "initViews");
        setStatusBarColor(R.color.white);
        lyHeader = findViewById(R.id.lyHeader);
        rlTopBar = findViewById(R.id.rlTopBar);
        rlBottomBar = findViewById(R.id.rlBottomBar);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);

        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        ivFullVoice = (ImageView) rlBottomBar.findViewById(R.id.ivFullVoice);
        ivRecord = (ImageView) findViewById(R.id.ivRecord);
        ivFullRecord = (ImageView) rlBottomBar.findViewById(R.id.ivFullRecord);
        ivSpeak = (ImageView) findViewById(R.id.ivSpeak);
        ivFullSpeak = (ImageView) findViewById(R.id.ivFullSpeak);

        llRecordTips = (LinearLayout) findViewById(R.id.llRecordTips);
        ivRecordTips = (ImageView) llRecordTips.findViewById(R.id.ivRecordTips);
        tvRecordTime = (TextView) llRecordTips.findViewById(R.id.tvRecordTime);

        resolutionPopView = new ResolutionPopupView(this);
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
        mDevAliasTv = (TextView) findViewById(R.id.tv_dev_alias);

        stateTv = (TextView) findViewById(R.id.tv_cloud_state);
        cloudBtn = (Button) findViewById(R.id.cloud_btn);

        TextView tvDeviceName = (TextView) rlTopBar.findViewById(R.id.tvDeviceName);
        tvDeviceName.setText(dnSHIXDevice.getAlias());
        initExitDialog();
        initOptionsPickerView();

        // Playback of a single SD file has no timeline, so the time bar, its tips and the cloud
        // status row are hidden.
        if (playType == 2) {
            tvPlayStatusTips.setVisibility(View.GONE);
            vTimeBar.setVisibility(View.GONE);
            findViewById(R.id.im_timedown).setVisibility(View.GONE);
            findViewById(R.id.Relay_CloudStatus).setVisibility(View.GONE);
        }
    }

    /**
     * Media buttons go through OperatorClickListener, which does nothing until the stream is
     * RUNNING. Full-screen, go-live and back are routed to this activity's onClick, which works at
     * any time.
     */
    protected void initEvents() {
        CommonUtil.Log(1, "initEvents");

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
        ivSpeak.setOnClickListener(operatorClickListener);
        ivFullSpeak.setOnClickListener(operatorClickListener);

        ivFullScreen.setOnClickListener(this);
        llPlayLive.setOnClickListener(this);
        rlTopBar.findViewById(R.id.ivBack).setOnClickListener(this);

        // Changing the resolution here only logs the chosen type. Nothing is sent to the player.
        resolutionPopView.setResolutionStatusListener(new ResolutionPopupView.ResolutionStatusListener() {
            @Override
            public void onResolutionChanged(int type) {
                Log.d("SHIX", "SHIX  resolution:" + type);
            }
        });

    }

    /**
     * Setup order matters. The play type and device must be read before the views are built, the
     * views must exist before events, animations and the time bar use them, and the extend-data
     * callback is registered before the presenters start querying.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_live_dn_cloud);
        isLoading=false;

        // Defaults to 0, which selects the cloud timeline.
        playType = getIntent().getIntExtra("playType", 0);
        // Reads the device from a shared global list at a shared position. The caller must have
        // set SystemValue.shix_position to a valid index before starting this screen.
        dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
        if (playType == 2) {
            // Offset in seconds stored per device under "common.tz" plus the device id, falling
            // back to 8 × 3600 = 28,800.
            shixUtcOffset = CommonUtil.GetCommonShareIntValue(this, "common.tz" + dnSHIXDevice.getDeviceId(), 8 * 3600);
            // Playback mode requires the "playRecordFile" extra. Its start seconds × 1000 seed the
            // play clock without any offset.
            recordFile = (RecordFile) getIntent().getSerializableExtra("playRecordFile");
            shixDataType = VideoDataType.DISK;
            currentPlayRecordTime = recordFile.getStartTime() * 1000;
            currentFileTimeLen = recordFile.getEndTime() - recordFile.getStartTime();

        } else {
            shixDataType = VideoDataType.CLOUD;
        }
        CommonUtil.Log(1, "shixDataType:" + shixDataType);

        // Global flag cleared again in onDestroy together with the heartbeat counter.
        SystemValue.isInListingOrPlay = true;
        // Computes the phone's UTC instant by subtracting the zone and DST offsets from local
        // time. The result is only logged.
        Calendar zcal = Calendar.getInstance();
        int ZoneOffset_m = zcal.get(java.util.Calendar.ZONE_OFFSET);
        int DstOffset_m = zcal.get(java.util.Calendar.DST_OFFSET);
        zcal.add(java.util.Calendar.MILLISECOND, -(ZoneOffset_m + DstOffset_m    ));
        Log.e(TAG, "Zone 0-1:" + zcal.getTimeInMillis());

        // device and device_id are inherited fields that the presenters and registerCallback read.
        device = dnSHIXDevice;
        device_id = dnSHIXDevice.getDeviceId();
        isOnline = true;
        shixIsAudio = false;
        shixIsTalk = false;

        findViewById(R.id.ivBack).setOnClickListener(this);

        initViews();
        initEvents();


        splayer = (SPlayer) findViewById(R.id.splayer);

        TextView tv = (TextView) findViewById(R.id.tvHeaderTitle);
        tv.setText(dnSHIXDevice.getAlias());
        // Shifted times are printed in UTC, so 1,028,800,000 ms with a 28,800 s offset shows the
        // device's local clock, not the phone's.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        initAnim();
        initTimeBar();
        initPlayer();

        // startTime becomes today's local midnight in milliseconds, and showCloudInfo steps back
        // from it one day per record-list query.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        startTime = cal.getTimeInMillis();


        // Must be undone in onDestroy with the same callback instance, which is why the callback
        // is held in a final field.
        registerCallback(dnSHIXDevice.getDeviceId(), callback);
        Log.d("SHIX", "SHIX1 registerCallback  ID:" + dnSHIXDevice.getDeviceId());

        // Cloud state is queried only for the timeline mode. The reply arrives in showCloudInfo,
        // which then fetches seven days of record lists.
        cloudAndSDPresenter = new CloudAndSdPresenter(this, shixDataType);
        cloudAndSDPresenter.setData(device_id);

        if (playType != 2) {
            if (shixDataType == VideoDataType.CLOUD) {
                cloudAndSDPresenter.getCloudState();

            } else if (shixDataType == VideoDataType.DISK) {
                cloudAndSDPresenter.getSDState();

            }
        }

        isStartPlay = false;

        // Routes sound to the loudspeaker in communication mode with Bluetooth SCO off, as two-way
        // talk needs. Audio starts muted with the normal icon.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);

        ivVoice.setImageResource(R.drawable.n_play_buttom_audionormal);
        ivFullVoice.setImageResource(R.drawable.n_play_buttom_audionormal);
        shixIsAudio = false;

        // Created only for the timeline mode. onResume checks it for null before loading the
        // subscription state.
        if (!(playType == 2)) {
            cloudStatePresenter = new CloudStatePresenterImpl(this);
        }
    }

    /**
     * Routes extend-data messages for this device id to the given callback through the SDK
     * dispatcher.
     */
    private void registerCallback(String deviceID, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(deviceID, callback);
    }

    private void unregisterCallback(String deviceID, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(deviceID, callback);
    }


    private void initPlayer() {
    }

    /**
     * Unregisters the device callback, stops every stream part only when one was started, and
     * stops the timer so callTimeCount cannot fire on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        CommonUtil.Log(1, "SHIX1 unregisterCallback");
        unregisterCallback(dnSHIXDevice.getDeviceId(), callback);

        if (videoPresenter != null && isStartPlay) {
            videoPresenter.stopAudio();
            videoPresenter.stopTalk();
            videoPresenter.stopVideoData();
            videoPresenter.stopVideo();
            videoPresenter = null;
        }

        stopTimer();
        refreshUIHandler.removeCallbacksAndMessages(null);
        playRecordHandler.removeCallbacksAndMessages(null);
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMode(savedAudioMode);
        SystemValue.isInListingOrPlay = false;
        SystemValue.isHeartBeatSend = 0;

        super.onDestroy();
    }

    /**
     * Maps sensor angles to requested orientations. 0–57 and 306+ give portrait, 125–236 give
     * reverse portrait, and 58–124 and 237–305 give landscape. For example, 180 requests reverse
     * portrait and 90 requests landscape. An unknown angle of -1 falls in no range and changes
     * nothing.
     */
    @SuppressWarnings("ResourceType")
    private final void startScreenListener() {
        mOrientationListener = new OrientationEventListener(this) {

            @SuppressWarnings("ResourceType")
            @Override
            public void onOrientationChanged(int rotation) {
                Log.e(TAG, "rotation:" + rotation);

                int currentOrientation = getRequestedOrientation();
                if (((rotation >= 0 && rotation <= 57) || rotation >= 306 || (rotation >= 125 && rotation <= 236))) {
                    isAllowOrientationLand = true;
                    // Portrait is requested only when the screen is not already in a portrait mode
                    // and the allow flag permits it. This prevents setting the same request again
                    // on every sensor event.
                    if ((currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                            && (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) && (isAllowOrientationPort)) {
                        if ((rotation >= 125 && rotation <= 236)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                    }
                } else if (((rotation >= 58 && rotation < 125) || (rotation >= 237 && rotation < 306))) {
                    isAllowOrientationPort = true;
                    if ((currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                            && (isAllowOrientationLand)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * Runs on every rotation. The bottom bar is hidden first, then toggleFullscreen shows or hides
     * the bars for the new orientation and isFullscreen is kept in step.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        rlBottomBar.setVisibility(View.GONE);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e(TAG, "现在是竖屏");
            toggleFullscreen(false);
            isFullscreen = false;
        } else {
            Log.e(TAG, "现在是横屏");
            toggleFullscreen(true);
            isFullscreen = true;
        }

    }

    /**
     * A fresh VideoPresenter is built on every resume because onPause nulls it once a stream has
     * started. The player is set up for a 16:9 window as wide as the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoPresenter = new VideoPresenter(DNCloudCameraLiveActivity.this, shixDataType, splayer);
        DisplayMetrics metrics = getDisplayMetrics();
        videoPresenter.setData(device_id);
        cloudAndSDPresenter.setData(device_id);
        videoPresenter.initPlay(metrics.widthPixels, 16f / 9f, ScreenType.One);

        // Playback mode restarts its file here. The file name must parse as a long, otherwise
        // parseLong throws NumberFormatException, and the number is passed to getSDPlayerInfo,
        // whose reply lands in handleSDStartVideo.
        if (playType == 2) {
            String read = recordFile.getFileName();
            curPlayRecordFile = read;
            long filetime = Long.parseLong(read);
            CommonUtil.Log(1, "SD回放文件文件时间：" + filetime);
            cloudAndSDPresenter.getSDPlayerInfo(filetime, 1);
            CommonUtil.Log(1, "SD回放文件：" + read);
        }


        // Subscription state is reloaded on each resume so a purchase made in the order screen
        // shows up when the user comes back.
        if (cloudStatePresenter != null && playType != 2) {
            if (dnSHIXDevice != null) {
                List<Device> mMyVideoDevices = new ArrayList<>();
                mMyVideoDevices.add(dnSHIXDevice);
                cloudStatePresenter.loadCloudState(mMyVideoDevices);
            }
        }

    }

    /**
     * Stops audio, talk and video and drops the presenter only when a stream was started. onResume
     * builds a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoPresenter != null && isStartPlay) {
            videoPresenter.stopAudio();
            videoPresenter.stopTalk();
            videoPresenter.stopVideoData();
            videoPresenter.stopVideo();
            videoPresenter = null;
        }
    }

    /**
     * With the shifted now at 1,000,000 s, the right end is 1,000,000,000 + 10,800,000 ms and the
     * left end is 604,800,000 ms earlier. The cursor starts at the right end, three hours ahead of
     * now.
     */
    private void initTimeBar() {
        long currentRealDateTime = getCurrentTimeSec() * 1000;

        long timebarRightEndPointTime = currentRealDateTime + 3 * ONE_HOUR_IN_MS;
        long timebarLeftEndPointTime = timebarRightEndPointTime - recordDays * ONE_DAY_IN_MS;
        long timabarCursorCurrentTime = timebarRightEndPointTime;
        vTimeBar.setUtcOffset(shixUtcOffset);
        CommonUtil.Log(1, "shixUtcOffset:" + shixUtcOffset);

        vTimeBar.initTimebarLengthAndPosition(timebarLeftEndPointTime, timebarRightEndPointTime, timabarCursorCurrentTime);

        vTimeBar.setOnBarMoveListener(new ScalableTimebarView.OnBarMoveListener() {
            // While dragging, it cancels any pending play request and stops the live and play-time
            // ticks so they do not move the cursor. It only echoes the cursor time. All of this is
            // skipped while a stream is loading.
            @Override
            public void onBarMove(long screenLeftTime, long screenRightTime, long currentTime) {
                if (!isLoading) {
                    playRecordHandler.removeCallbacksAndMessages(null);
                    refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                    refreshUIHandler.removeMessages(REFRESH_PLAY_TIME);
                    isTimeBarMoving = true;

                    tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
                }
            }

            // Chooses what to play when a drag ends. If the cursor is on live time, it sends
            // START_PLAY_LIVE. Otherwise it finds the clip under the cursor, or the next clip on
            // screen, and posts START_PLAY_RECORD with that clip and a play time in shifted
            // seconds.
            @Override
            public void OnBarMoveFinish(long screenLeftTime, long screenRightTime, long currentTime, boolean isLiveTime) {
                if (isLoading) {
                    return;
                }

                isTimeBarMoving = false;
                tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
                CommonUtil.Log(1, "screen left time:" + screenLeftTime + ", screenRightTime:" + screenRightTime + ", currentTime:" + currentTime);

                if (!isOnline) {
                    Log.e(TAG, "device is offline.");
                    return;
                }

                // A clip matches when start + offset <= playTime < end + offset. For example, a
                // clip at 1000–1060 s with offset 28,800 covers play times 29,800 to 29,859, and
                // 29,860 no longer matches.
                if (isLiveTime == false) {
                    long playTime = currentTime / 1000;
                    CommonUtil.Log(1, "screen left time:" + screenLeftTime + ", screenRightTime:" + screenRightTime
                            + ", currentTime:" + currentTime + "  playTime:" + playTime);
                    Log.e(TAG, "playTime:" + playTime);

                    int i;
                    RecordFile videoFile = null;
                    int playIndex = -1;
                    String playRecordFile = null;
                    for (i = 0; i < recordFileList.size(); i++) {
                        videoFile = recordFileList.get(i);
                        if (videoFile.getStartTime() + shixUtcOffset <= playTime
                                && videoFile.getEndTime() + shixUtcOffset > playTime) {
                            playIndex = i;
                            playRecordFile = videoFile.getFileName();
                            currentFileTimeLen = videoFile.getEndTime() - videoFile.getStartTime();
                            break;
                        }
                    }

                    curPlayRecordIndex = playIndex;
                    curPlayRecordFile = playRecordFile;
                    if (curPlayRecordIndex == -1) {
                        // no file covers the cursor: take the first one starting after it on screen
                        for (i = 0; i < recordFileList.size(); i++) {
                            videoFile = recordFileList.get(i);
                            // The fallback clip must start at or after the cursor and end before
                            // the right edge of the screen. Playback then begins at that clip's
                            // shifted start instead of the cursor.
                            if (videoFile.getStartTime() + shixUtcOffset >= playTime
                                    && videoFile.getEndTime() + shixUtcOffset <= screenRightTime / 1000) {
                                curPlayRecordIndex = i;
                                curPlayRecordFile = videoFile.getFileName();
                                playTime = videoFile.getStartTime() + shixUtcOffset;
                                currentFileTimeLen = videoFile.getEndTime() - videoFile.getStartTime();
                                break;
                            }
                        }

                        // Neither search found a clip, so the "no record file" status is shown and
                        // nothing is played.
                        if (curPlayRecordIndex == -1) {
                            refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, Integer.valueOf(NO_RECORD_PLAY)).sendToTarget();
                            return;
                        }
                    }

                    Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                    bundle.putLong(PARAM_PLAY_TIME, playTime);
                    msg.setData(bundle);

                    // The 500 ms delay combined with the removal in onBarMove acts as a debounce.
                    // If another drag starts within half a second, this request is dropped and
                    // only the last finished position plays.
                    playRecordHandler.sendMessageDelayed(msg, 500);
                } else {
                    // START_PLAY_LIVE only logs in playRecordHandler, so returning to live time
                    // starts no stream.
                    playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                }
            }
        });
        vTimeBar.setOnBarScaledListener(new ScalableTimebarView.OnBarScaledListener() {
            @Override
            public void onBarScaled(long screenLeftTime, long screenRightTime, long currentTime) {

            }

            @Override
            public void onBarScaleFinish(long screenLeftTime, long screenRightTime, long currentTime) {
                // Ends the moving state after pinch-zoom so callTimeCount resumes refreshing.
                isTimeBarMoving = false;
            }
        });

        // Starts the self-repeating one-second live cursor tick, only for the timeline mode.
        if (playType != 2) {
            refreshUIHandler.obtainMessage(REFRESH_TIMEBAR).sendToTarget();
        }
    }


    /**
     * The exit confirmation dialog's two buttons reuse this activity's onClick through the ids
     * tvCancel and tvExit.
     */
    private void initExitDialog() {
        dlgExit = new Dialog(this, R.style.customDialog);
        dlgExit.setContentView(R.layout.dialog_exit_play);
        dlgExit.findViewById(R.id.tvCancel).setOnClickListener(this);
        dlgExit.findViewById(R.id.tvExit).setOnClickListener(this);
    }

    /**
     * The alpha animation blinks the recording dot: it fades 1→0 over 500 ms and reverses forever
     * until hideRecordTimeTips clears it. The bar animations slide the top and bottom bars in and
     * out for onTouch.
     */
    private void initAnim() {
        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);

        topBarEnterAnim = AnimationUtil.translateFromTop(rlTopBar, true);
        topBarExitAnim = AnimationUtil.translateFromTop(rlTopBar, false);
        bottomBarEnterAnim = AnimationUtil.translateFromBottom(rlBottomBar, true);
        bottomBarExitAnim = AnimationUtil.translateFromBottom(rlBottomBar, false);
    }

    /**
     * Builds a picker with a single preset message. Selecting it only logs the index and closes
     * the picker.
     */
    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView(this);
        pvOptions.setCancelable(true);
        msgList = new ArrayList<>();
        msgList.add(getString(R.string.doorbell_leave_msg_1));
        pvOptions.setPicker(msgList);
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
                Log.e(TAG, "select options index:" + options1);
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }


    /**
     * Always hides both bars and resets isShowOperatorView first. Full-screen mode then shows them
     * again, hides the header and full-screen button, and sets the window to full screen. Portrait
     * mode restores the header and clears the flag.
     */
    private void toggleFullscreen(boolean enable) {
        rlTopBar.setVisibility(View.GONE);
        rlBottomBar.setVisibility(View.GONE);
        isShowOperatorView = false;

        if (enable) {
            rlBottomBar.setVisibility(View.VISIBLE);
            rlTopBar.setVisibility(View.VISIBLE);
            lyHeader.setVisibility(View.GONE);
            ivFullScreen.setVisibility(View.GONE);
            setStatusBarColor(android.R.color.transparent);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            lyHeader.setVisibility(View.VISIBLE);
            ivFullScreen.setVisibility(View.VISIBLE);
            setStatusBarColor(R.color.yellow);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置非全屏

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, glVideoHeight);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
    }


    /**
     * Handles navigation. Back stops a running local recording before showing the exit dialog. The
     * full-screen button flips the mode and locks the orientation request. Exit clears both
     * handlers so no delayed play or refresh message runs on a finishing activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                if (videoPresenter != null) {
                    switch (videoPresenter.getRecordState()) {
                        //停止录像
                        case RUNNING:
                        case STARTED:
                            videoPresenter.clickRecord();
                            ivRecord.setImageResource(R.drawable.n_play_buttom_video);
                            ivFullRecord.setImageResource(R.drawable.n_play_buttom_video);
                            hideRecordTimeTips();
                            break;
                    }
                }
                dlgExit.show();
                break;
            case R.id.ivFullScreen:
                // After a manual switch, only the chosen side stays allowed. For example, entering
                // full screen sets land=true and port=false, so the sensor listener will not
                // rotate back to portrait on its own.
                isFullscreen = !isFullscreen;
                toggleFullscreen(isFullscreen);
                setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isAllowOrientationLand = isFullscreen ? true : false;
                isAllowOrientationPort = isFullscreen ? false : true;
                break;
            case R.id.llPlayLive:
                if (isOnline) {
                    playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                }
                break;
            case R.id.tvCancel:
                dlgExit.dismiss();
                break;
            case R.id.tvExit:
                refreshUIHandler.removeCallbacksAndMessages(null);
                playRecordHandler.removeCallbacksAndMessages(null);
                dlgExit.dismiss();
                finish();
                break;
        }
    }

    /**
     * Requires a live videoPresenter. The icons are updated first, then the shixIsAudio flag that
     * handleCloudStartVideo and handleSDStartVideo use to re-enable audio on the next stream.
     */
    private void startPlayAudio() {
        ivVoice.setImageResource(R.drawable.n_play_buttom_audiopress);
        ivFullVoice.setImageResource(R.drawable.n_play_buttom_audiopress);

        videoPresenter.startAudio();
        shixIsAudio = true;
    }

    private void stopPlayAudio() {
        ivVoice.setImageResource(R.drawable.n_play_buttom_audionormal);
        ivFullVoice.setImageResource(R.drawable.n_play_buttom_audionormal);
        videoPresenter.stopAudio();
        shixIsAudio = false;
    }

    /**
     * Starts two-way talk through the presenter and marks the talk toggle so the next tap stops
     * it.
     */
    private void startTalk() {
        ivFullSpeak.setImageResource(R.drawable.preview_icon_talk_white_pre);
        ivSpeak.setImageResource(R.drawable.preview_icon_talk_pre);
        videoPresenter.startTalk();
        shixIsTalk = true;
    }

    private void stopTalk() {
        ivFullSpeak.setImageResource(R.drawable.preview_icon_talk_white);
        ivSpeak.setImageResource(R.drawable.preview_icon_talk);
        videoPresenter.stopTalk();
        shixIsTalk = false;
    }

    /**
     * Shows the tips, resets the counter to 0, and schedules the first REFRESH_RECORD_TIME tick in
     * 1 s. Each tick then reschedules itself, so the shown time counts up once per second.
     */
    private void showRecordTimeTips() {
        llRecordTips.setVisibility(View.VISIBLE);
        Message msg = refreshUIHandler.obtainMessage(REFRESH_RECORD_TIME);
        refreshUIHandler.sendMessageDelayed(msg, 1000);

        tvRecordTime.setText("00:00");
        recordTime = 0; //重置录像计数

        ivRecordTips.startAnimation(alphaAnimation);
    }

    /**
     * Stops the blink and removes the pending tick, which ends the self-rescheduling chain.
     */
    private void hideRecordTimeTips() {
        ivRecordTips.clearAnimation();
        refreshUIHandler.removeMessages(REFRESH_RECORD_TIME);
        llRecordTips.setVisibility(View.INVISIBLE);
    }

    /**
     * On finger-up over glVideo in full screen, it slides both bars in or out and flips
     * isShowOperatorView. It returns true for every view, so the event is always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.glVideo:
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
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
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * The back key first leaves full screen. Outside full screen it stops any local recording and
     * asks for confirmation, so it never closes directly. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                isFullscreen = false;
                toggleFullscreen(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isAllowOrientationLand = false;
            } else {
                if (videoPresenter != null) {
                    switch (videoPresenter.getRecordState()) {
                        //停止录像
                        case RUNNING:
                        case STARTED:
                            videoPresenter.clickRecord();
                            ivRecord.setImageResource(R.drawable.n_play_buttom_video);
                            ivFullRecord.setImageResource(R.drawable.n_play_buttom_video);
                            hideRecordTimeTips();
                            break;
                    }
                }
                dlgExit.show();
            }
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }

    /**
     * 操作按钮点击事件
     */
    private class OperatorClickListener implements View.OnClickListener {
        /**
         * Ignores every media button until the stream is RUNNING, as tracked by isPlay. The state
         * is logged before that check through getRecordState, which needs videoPresenter to be
         * non-null.
         */
        @Override
        public void onClick(View v) {
            CommonUtil.Log3(1, "videoPresenter.getRecordState():" + videoPresenter.getRecordState());
            if (isPlay == false) {
                return;
            }

            switch (v.getId()) {
                case R.id.ivFullVoice:
                case R.id.ivVoice:
                    if (shixIsAudio) {
                        stopPlayAudio();
                    } else {
                        startPlayAudio();
                    }
                    break;
                case R.id.ivFullRecord:
                case R.id.ivRecord:
                    // The icons are chosen from the state before the toggle. IDLE or STOPPED shows
                    // "recording" and starts the tips, STARTED or RUNNING shows "idle" and hides
                    // them. clickRecord then flips the presenter's state.
                    switch (videoPresenter.getRecordState()) {
                        //开始录像
                        case IDLE:
                        case STOPPED:
                            CommonUtil.Log(1, "startRecord");
                            ivRecord.setImageResource(R.drawable.n_play_buttom_videoing);
                            ivFullRecord.setImageResource(R.drawable.n_play_buttom_videoing);

                            showRecordTimeTips();
                            break;
                        //停止录像
                        case STARTED:
                        case RUNNING:
                            CommonUtil.Log(1, "stopRecord");
                            ivRecord.setImageResource(R.drawable.n_play_buttom_video);
                            ivFullRecord.setImageResource(R.drawable.n_play_buttom_video);

                            hideRecordTimeTips();
                            break;
                    }
                    videoPresenter.clickRecord();
                    break;
                case R.id.ivFullScreenShot:
                case R.id.ivScreenShot:
                    Log.e(TAG, "takePicture");
                    com.veldavio.common.utils.CommonUtil.showToast(DNCloudCameraLiveActivity.this, getResources().getString(R.string.take_picture_success));
                    videoPresenter.capture();
                    break;
                case R.id.ivResolution:
                    // The portrait popup drops below the button, centred on it. In full screen, x
                    // is the button centre minus half the popup width and y is the screen height
                    // minus 70 dp minus the popup height, which puts it above the bottom bar.
                    int[] xy = new int[2];
                    v.getLocationInWindow(xy);
                    resolutionPopView.showAsDropDown(v, (v.getWidth() / 2 - resolutionPopView.getWidth() / 2), 0);
                    break;
                case R.id.ivFullResolution:
                    xy = new int[2];
                    v.getLocationInWindow(xy);
                    resolutionPopView.showAtLocation(v, Gravity.NO_GRAVITY,
                            xy[0] + v.getWidth() / 2 - resolutionPopView.getWidth() / 2,
                            v.getResources().getDisplayMetrics().heightPixels - DisplayUtil.dip2px(DNCloudCameraLiveActivity.this, 70) - resolutionPopView.getHeight());
                    break;
                case R.id.ivFullLock:
                case R.id.ivLock:
                    if (isLock) {
                        ivLock.setImageResource(R.drawable.icon_lock);
                        ivFullLock.setImageResource(R.drawable.icon_fullscreen_lock);
                    } else {
                        ivLock.setImageResource(R.drawable.icon_unlock);
                        ivFullLock.setImageResource(R.drawable.icon_fullscreen_unlock);
                    }
                    isLock = !isLock;
                    break;
                case R.id.ivFullMessage:
                case R.id.ivMessage:
                    pvOptions.show();
                    break;
                case R.id.ivFullSpeak:
                case R.id.ivSpeak:
                    if (shixIsTalk) {
                        stopTalk();
                    } else {
                        startTalk();
                    }
                    break;
            }
        }
    }

    /**
     * Only errorCode 0 starts playback: it loads the cloud record into the presenter, prepares and
     * starts the video, and resumes audio if it was on. Any other code shows a failure toast and
     * leaves isStartPlay unchanged.
     */
    @Override
    public void handleCloudStartVideo(CloudRecordDevice device, int errorCode) {
        if (videoPresenter == null) {
            return;
        }
        if (errorCode == 0) {
            Log.d("test", "SHIXCLOUD handleCloudStartVideo id:" + device.getDevice().getDeviceId() + "    id:" + device.getId() + "   TIME:" + device.getTimestamp());

            videoPresenter.setCloudPlayData(device);
            videoPresenter.prepare();
            videoPresenter.startVideo();
            if (shixIsAudio) {
                videoPresenter.startAudio();
            }

            isStartPlay = true;
        } else {
            ToastUtil.showToast(DNCloudCameraLiveActivity.this, R.string.cloud_play_failure);
        }
    }

    /**
     * Does nothing when videoPresenter is null, for example when the reply arrives after onPause
     * dropped it.
     */
    @Override
    public void handleSDStartVideo(SdRecordDevice device) {
        CommonUtil.Log(1, "handleSDStartVideo");
        if (videoPresenter != null) {
            videoPresenter.setSDRecordData(device);
            videoPresenter.prepare();
            videoPresenter.startVideo();
            if (shixIsAudio) {
                videoPresenter.startAudio();
            }

            isStartPlay = true;
        }
    }

    /**
     * Today's local midnight in milliseconds, set in onCreate and stepped back by whole days in
     * showCloudInfo.
     */
    long startTime;

    /**
     * 显示SD卡状态回调
     *
     * @param response
     */
    @Override
    public void showSDState(GetBaseInfoResponse response) {
        // Only logs. The SD state reply is not shown anywhere.
        CommonUtil.Log(1, "showSDState");

    }

    /**
     * Counts showRecordList calls. The seventh call hands the segments to the time bar.
     */
    int testCount = 0;

    /**
     * Day offset in milliseconds for the record-list query being posted. It is rewritten on each
     * loop pass in showCloudInfo.
     */
    long ondaytime = 86400000;

    /**
     * 显示云存储状态回调
     *
     * @param info
     */
    @Override
    public void showCloudInfo(DeviceCloudInfo info) {
        // When the subscription is active or near expiry, a background thread requests one record
        // list per day. Other states request nothing, so the time bar stays empty.
        CommonUtil.Log(1, "showCloudInfo");
        if (playType != 2) {
            CloudDetailState state = info.getCloudState();
            switch (state) {
                case OPENED_NORMAL:
                case NEAR_EXPIRE:
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Passes i = 0…6 query from startTime, startTime − 86,400,000, and so
                            // on back to 6 days, 500 ms apart. Each request is posted to the UI
                            // thread, and each reply calls showRecordList.
                            for (int i = 0; i < 7; i++) {
                                ondaytime = 86400000 * i;
                                final long dayStart = startTime - ondaytime;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cloudAndSDPresenter.getCloudRecordList(dayStart, 1);
                                    }
                                });
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }.start();

                    break;
                case NOT_SUPPORT:
                case NOT_OPEN:
                case HAS_EXPIRED:
                default:
                    break;
            }
        }
    }

    /**
     * 云录像列表
     *
     * @param cloudRecordInfoList
     */
    @Override
    public void showRecordList(ArrayList<CloudRecordInfo> cloudRecordInfoList) {
        // Converts each cloud clip into a RecordFile appended to recordFileList, then adds
        // segments for the whole list to recordDataList. Only the seventh reply pushes the
        // segments to the time bar.
        CommonUtil.Log(1, "showRecordList");
        if (playType != 2) {
            if (cloudRecordInfoList != null && cloudRecordInfoList.size() > 0) {
                for (int i = 0; i < cloudRecordInfoList.size(); i++) {
                    CommonUtil.Log5(1, "SHIXCLOUD StartTime:" + cloudRecordInfoList.get(i).getStartTime() + "   Len:" + cloudRecordInfoList.get(i).getTimeLen());
                    CommonUtil.Log5(1, "SHIXCLOUD StartTime1:" + cloudRecordInfoList.get(i).getStartTime() / 1000 + "   Len:" + cloudRecordInfoList.get(i).getTimeLen() / 1000);

                    // For example, a start of 1,000,000,000 ms with a length of 60,000 ms gives
                    // the name "1000000000", start 1,000,000 s and end 1,000,060 s. The division
                    // truncates sub-second parts.
                    RecordFile mRecordFile = new RecordFile();
                    mRecordFile.setFileName("" + cloudRecordInfoList.get(i).getStartTime());
                    mRecordFile.setStartTime(cloudRecordInfoList.get(i).getStartTime() / 1000);
                    mRecordFile.setEndTime(cloudRecordInfoList.get(i).getStartTime() / 1000 + cloudRecordInfoList.get(i).getTimeLen() / 1000);
                    // Skips a clip whose end time is 0. Kept clips get type 4, which the time bar
                    // receives as the segment type.
                    if (mRecordFile.getEndTime() != 0) {
                        mRecordFile.setFileType(4);
                        recordFileList.add(mRecordFile);
                    }

                }
            }
            testCount++;

            if (recordFileList != null && recordFileList.size() > 0) {
                RecordFile file = recordFileList.get(recordFileList.size() - 1);
                Log.e(TAG, "Last file, fileName:" + file.getFileName() + ", startTime:" + file.getStartTime() + ", endTime:" + file.getEndTime() + "  testCount:" + testCount);

                // Segments are built in milliseconds from the UTC-second bounds, without the
                // offset.
                for (RecordFile recordFile : recordFileList) {
                    if (recordFile.getEndTime() != 0) {
                        recordDataList.add(
                                new RecordDataExistTimeSegment(
                                        recordFile.getStartTime() * 1000, recordFile.getEndTime() * 1000, recordFile.getFileType()));
                    }
                }

                Log.e(TAG, "recordDataList size:" + recordDataList.size());
            }

            // Matches the seven per-day queries. Fewer replies leave the time bar without
            // segments, and extra replies do not push again because testCount passes 7.
            if (testCount == 7) {
                Log.e(TAG, "recordDataList size:" + recordDataList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vTimeBar.setRecordDataExistTimeClipsList(recordDataList);
                    }
                });
            }
        }

    }

    /**
     * Only logs the chosen timestamp. Date selection does not change playback here.
     */
    @Override
    public void selectDateTime(long timeStamp) {
        CommonUtil.Log(1, "selectDateTime:" + timeStamp);
    }

    /**
     * Returns phone UTC seconds plus the device offset. For example, 1,000,000 s with 28,800 gives
     * 1,028,800, which initTimeBar and REFRESH_TIMEBAR then multiply by 1000.
     */
    private long getCurrentTimeSec() {
        Log.e(TAG, "getCurrentTimeSec(): System:" + System.currentTimeMillis() / 1000 + ", utc offset:" + shixUtcOffset);
        return System.currentTimeMillis() / 1000 + shixUtcOffset;
    }

    /**
     * True from STARTED until 2 s after the stream reaches a settled state. While true, the time
     * bar ignores drags so a new request cannot interrupt a stream that is still loading.
     */
    private boolean isLoading = false;

    /**
     * isPlay follows RUNNING alone. RUNNING restarts the timer from a count of 0. STOPPED stops
     * it. RUNNING, STOPPED, START_FAIL and TIME_OUT all clear isLoading after a 2 s delay.
     */
    @Override
    public void showVideoState(String s, MediaState state) {
        super.showVideoState(s, state);

        if (state == MediaState.RUNNING) {
            isPlay = true;
        } else {
            isPlay = false;
        }


        switch (state) {
            case RUNNING:
                delayChangeB();

                isPlaying = true;
                stopTimer();
                startTimer();
                break;
            case STARTED:
                isLoading = true;
                isPlaying = false;
                break;
            case STOPPED:
                stopTimer();

                delayChangeB();
                break;
            case START_FAIL:
                delayChangeB();
                break;
            case TIME_OUT:
                delayChangeB();
                break;
        }
    }

    /**
     * Sleeps 2 s on a background thread, then clears isLoading on the UI thread in onPostExecute.
     */
    private void delayChangeB() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void a) {
                super.onPostExecute(a);
                isLoading = false;
            }
        }.execute();
    }

    /**
     * Runs on the main thread. START_PLAY_RECORD replaces the presenter and requests the clip from
     * CloudAndSdPresenter. The stream itself starts later, in handleCloudStartVideo or
     * handleSDStartVideo.
     */
    private Handler playRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAY_RECORD:
                    SystemValue.iTimeCountMaxWork = 0;
                    // Playback mode ignores play requests because its single file is started from
                    // onResume.
                    if (!(playType == 2)) {
                        // A running stream is fully stopped and dropped before a new presenter is
                        // built, so two streams never render into the same splayer.
                        if (videoPresenter != null && isStartPlay) {
                            videoPresenter.stopVideo();
                            videoPresenter.stopAudio();
                            videoPresenter.stopTalk();
                            videoPresenter.stopVideoData();
                            videoPresenter = null;
                        }

                        videoPresenter = new VideoPresenter(DNCloudCameraLiveActivity.this, shixDataType, splayer);
                        DisplayMetrics metrics = getDisplayMetrics();
                        videoPresenter.setData(device_id);
                        cloudAndSDPresenter.setData(device_id);
                        videoPresenter.initPlay(metrics.widthPixels, 16f / 9,ScreenType.One);

                        // Stops the live cursor tick so it does not overwrite the playback cursor.
                        refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                        llPlayLive.setVisibility(View.INVISIBLE);


                        String playFile = msg.getData().getString(PARAM_PLAY_FILE);
                        long startPlayTime = msg.getData().getLong(PARAM_PLAY_TIME);

                        // The play clock starts at the shifted play time, so callTimeCount and
                        // REFRESH_PLAY_TIME keep showing device-local time.
                        currentPlayRecordTime = startPlayTime * 1000;
                        curPlayRecordFile = playFile;

                        if (shixDataType == VideoDataType.CLOUD) {
                            // Removes the offset to get UTC milliseconds. For example, play time
                            // 29,800 with offset 28,800 gives t = 1,000,000 ms.
                            long t = (startPlayTime - shixUtcOffset) * 1000;
                            cloudAndSDPresenter.getCloudPlayerInfo(t, 1);

                            testTime = t;
                            CommonUtil.Log5(1, "SHIXCLOUD time:" + t);
                            CommonUtil.Log(1, "getCloudPlayerInfo  playFile:" + playFile + "   startPlayTime:" + startPlayTime + "  t:" + t);
                        } else if (shixDataType == VideoDataType.DISK) {
                            // In SD mode the file name must parse as a long, otherwise parseLong
                            // throws NumberFormatException.
                            cloudAndSDPresenter.getSDPlayerInfo(Long.parseLong(playFile), 1);
                        }
                        tvPlayStatusTips.setText(getString(R.string.cloud_record));
                        tvVideoStatus.setVisibility(View.INVISIBLE);
                        llLoading.setVisibility(View.INVISIBLE);

                        refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, Integer.valueOf(START_PLAY_RECORD)).sendToTarget();
                    }
                    break;
                case START_PLAY_LIVE:
                    Log.e(TAG, "real time play...");
                    break;
            }
        }
    };

    /**
     * 操作视频回放
     */
    private RecordFile recordFile;
    /**
     * Runs on the main thread and is the only place the time texts and the time bar cursor are
     * updated. REFRESH_TIMEBAR and REFRESH_RECORD_TIME each reschedule themselves every second
     * until they are removed.
     */
    private Handler refreshUIHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_PLAY_TIME:
                    // obj carries the play clock in milliseconds as a Long posted by
                    // callTimeCount.
                    long currentTimeValue = (long) msg.obj;


                    // The cloud clock is already shifted and moves the cursor. The playback clock
                    // is raw, so only the text is shifted. For example, 1,000,000,000 ms with
                    // offset 28,800 is shown as 1,028,800,000.
                    if (playType != 2) {
                        tvMiddleTime.setText(dateFormat.format(new Date(currentTimeValue)));
                        vTimeBar.setCurrentTimeInMillisecond(currentTimeValue);
                    } else {
                        tvMiddleTime.setText(dateFormat.format(new Date(currentTimeValue + (shixUtcOffset * 1000))));
                    }
                    SystemValue.iTimeCountMaxWork = 0;
                    break;

                // Each tick reads the shifted now, shows it, moves the cursor there, and posts the
                // next tick 1 s later.
                case REFRESH_TIMEBAR:
                    SystemValue.iTimeCountMaxWork = 0;
                    currentTime = getCurrentTimeSec() * 1000;
                    tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
                    vTimeBar.setCurrentTimeInMillisecond(currentTime);
                    refreshUIHandler.sendMessageDelayed(refreshUIHandler.obtainMessage(REFRESH_TIMEBAR), 1000);
                    break;
                // obj is a status code. PLAY_VIDEO_OR_RECORD hides the loader, NO_RECORD_PLAY
                // shows the "no record file" text, and PLAY_RECORD_ERROR shows the error text. Any
                // other value changes nothing.
                case REFRESH_PLAY_STATUS:
                    int status = (Integer) msg.obj;
                    switch (status) {
                        case PLAY_VIDEO_OR_RECORD:
                            llLoading.setVisibility(View.INVISIBLE);
                            break;
                        case NO_RECORD_PLAY:
                            tvPlayStatusTips.setText(getString(R.string.cloud_record));
                            tvVideoStatus.setText(getString(R.string.play_record_no_record_file));
                            tvVideoStatus.setVisibility(View.VISIBLE);
                            llPlayLive.setVisibility(View.INVISIBLE);
                            break;
                        case PLAY_RECORD_ERROR:
                            llLoading.setVisibility(View.INVISIBLE);
                            tvVideoStatus.setText(getString(R.string.play_record_error));
                            tvVideoStatus.setVisibility(View.VISIBLE);
                            break;
                    }

                    break;
                // Shows the offline text and hides the loader.
                case REFRESH_DEVICE_STATUS:
                    tvVideoStatus.setText(R.string.device_offline);
                    tvVideoStatus.setVisibility(View.VISIBLE);
                    llLoading.setVisibility(View.INVISIBLE);

                    break;
                // Increments the recording counter and shows it through TimeUtil, then posts the
                // next tick.
                case REFRESH_RECORD_TIME:
                    recordTime++;
                    tvRecordTime.setText(TimeUtil.getTimeDesc(recordTime));
                    refreshUIHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME, 1000);
                    break;
                // obj carries a Boolean that shows or hides the direction arrow.
                case SHOW_CAMERA_DIRECTION:
                    boolean isShow = (boolean) msg.obj;
                    ivDirection.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);

                    break;
            }
        }
    };

    /**
     * 刷新播放时间
     */
    private void callTimeCount(int timeCount) {
        // Runs once per second on the UI thread, posted there by the timer task. It advances the
        // play clock by 1000 ms and posts UI work through refreshUIHandler or runOnUiThread. While the time
        // bar is being dragged, it neither refreshes nor chains to another clip.
        currentPlayRecordTime = currentPlayRecordTime + 1000;
        CommonUtil.Log5(1, "SHIXCLOUD callTimeCount:" + timeCount + "  Time:" + currentPlayRecordTime + "   File:" + curPlayRecordFile + "  currentFileTimeLen:" + currentFileTimeLen);
        if (!isTimeBarMoving) {
            long value;
            // Playback mode closes the screen once the clock passes the file's end. The end is the
            // file name × 1000 plus the length in ms, both raw like the clock. finish is posted to
            // the UI thread.
            if (playType == 2) {
                CommonUtil.Log2(1, "SHIXPLAYBACK4 currentPlayRecordTime:" + currentPlayRecordTime + "  shixUtcOffset:" + shixUtcOffset + "   X:" + (Long.parseLong(curPlayRecordFile) * 1000 + currentFileTimeLen * 1000));
                if (shixUtcOffset > 0) {
                    if (currentPlayRecordTime > ((Long.parseLong(curPlayRecordFile) * 1000) + currentFileTimeLen * 1000)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                        return;
                    }
                } else {
                    if (currentPlayRecordTime > (Long.parseLong(curPlayRecordFile) * 1000 + currentFileTimeLen * 1000)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                        return;
                    }
                }
            } else {
                // Nothing has been chosen yet, or the name does not parse as a number, so there is
                // no end to compare against and the refresh is skipped.
                if (curPlayRecordFile == null) {
                    return;
                }

                try {
                    value = Long.parseLong(curPlayRecordFile);
                } catch (Exception e) {
                    return;
                }

                // current file finished: continue with the next one in the list
                if (currentPlayRecordTime > (value + (shixUtcOffset * 1000) + currentFileTimeLen * 1000)) {
                    // When a later clip exists, it advances the index, length and name, then posts
                    // START_PLAY_RECORD at that clip's shifted start. It returns without
                    // refreshing, because the clock is reseeded when that message is handled.
                    int nextIndex = findNextRecordIndex(curPlayRecordIndex);
                    if (nextIndex != -1) {
                        curPlayRecordIndex = nextIndex;
                        RecordFile recordFile = recordFileList.get(curPlayRecordIndex);
                        curPlayRecordFile = recordFile.getFileName();
                        currentFileTimeLen = recordFile.getEndTime() - recordFile.getStartTime();

                        Log.e(TAG, "play next file:" + curPlayRecordFile);
                        Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                        Bundle bundle = new Bundle();
                        bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                        // The play time is the clip's UTC start plus the offset, the same
                        // shifted-seconds form that OnBarMoveFinish sends.
                        bundle.putLong(PARAM_PLAY_TIME, recordFile.getStartTime() + shixUtcOffset);
                        msg.setData(bundle);
                        msg.sendToTarget();
                        return;
                    }
                }

            }


            CommonUtil.Log(1, "refreshTime...currentPlayRecordTime:" + currentPlayRecordTime);
            // Refreshes the time text only once a clip is set.
            if (curPlayRecordFile != null) {
                refreshUIHandler.obtainMessage(REFRESH_PLAY_TIME, Long.valueOf(currentPlayRecordTime)).sendToTarget();
            }
            lastRrefreshTime = System.currentTimeMillis();
        }
    }


    /**
     * Returns the index of the clip with the nearest start after the given clip's start, or -1.
     */
    private int findNextRecordIndex(int index) {
        if (index < 0 || index >= recordFileList.size()) {
            return -1;
        }
        long curStart = recordFileList.get(index).getStartTime();
        int next = -1;
        for (int i = 0; i < recordFileList.size(); i++) {
            long start = recordFileList.get(i).getStartTime();
            if (start > curStart && (next == -1 || start < recordFileList.get(next).getStartTime())) {
                next = i;
            }
        }
        return next;
    }

    /**
     * recordCount counts timer ticks since the last start and is passed to callTimeCount only for
     * logging. The timer and task are created together and dropped together.
     */
    int recordCount = 0;
    Timer recordTimer = null;
    TimerTask recordTimerTask = null;

    /**
     * 开始刷新播放时间
     */
    protected void startTimer() {
        // Creates the task and timer only when missing, so repeated calls never stack a second
        // timer. The first tick runs at once, then every 1000 ms.
        if (null == recordTimerTask) {
            recordTimerTask = new TimerTask() {
                @Override
                public void run() {
                    refreshUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            recordCount++;
                            callTimeCount(recordCount);
                        }
                    });
                }
            };
        }
        if (null == recordTimer) {
            recordTimer = new Timer();
            recordTimer.schedule(recordTimerTask, 0, 1000);
        }
    }

    /**
     * 暂停刷新播放时间
     */
    protected void stopTimer() {
        // Resets the tick count and cancels both the task and the timer. A TimerTask cannot be
        // rescheduled, so startTimer must build a new one.
        recordCount = 0;
        if (null != recordTimerTask) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
        if (null != recordTimer) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /*
     *云存储状态回调接口 
     */
    @Override
    public void onShowCloudState(List<DeviceCloudInfo> deviceCloudInfos) {

        // Only the first entry is used, because onResume loads the state of this single device. A
        // null or empty list leaves the status row unchanged.
        if (deviceCloudInfos != null) {
            CommonUtil.Log(1, "onShowCloudState size:" + deviceCloudInfos.size());
        } else {
            CommonUtil.Log(1, "onShowCloudState == null");
        }
        if (deviceCloudInfos == null || deviceCloudInfos.isEmpty()) {
            return;
        }

        info = deviceCloudInfos.get(0);

        // With auto-pay, the text and button depend on both the cloud state and the subscription
        // type. Cancelled, expired or unsubscribed types offer "subscribe", and others offer
        // "examine".
        if (UserCache.getCache().isAutoPay()) {
            CloudDetailState cloudState = this.info.getCloudState();
            SubscribeType type = SubscribeType.type(info.getCloudInfo().getCycleState());
            // A missing or unsupported state hides the button and stops here, before the switch.
            if (cloudState == null || cloudState == CloudDetailState.NOT_SUPPORT) {
                stateTv.setText(R.string.not_support);
                cloudBtn.setVisibility(View.GONE);
                return;
            }

            switch (cloudState) {
                case NOT_OPEN:
                    // Every branch in this case attaches the add-service order screen to the
                    // button, whatever label was set.
                    if (type == SubscribeType.CANCELED
                            || type == SubscribeType.EXPIRED
                            || type == SubscribeType.NO_SUBSCRIBE) {
                        stateTv.setText(R.string.dev_not_yet_open_cloud);
                        cloudBtn.setVisibility(View.VISIBLE);
                        cloudBtn.setText(R.string.subscribe);
                    } else {
                        stateTv.setText(R.string.service_abnormal);
                        cloudBtn.setVisibility(View.VISIBLE);
                        cloudBtn.setText(R.string.examine);
                    }

                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderDetailWebViewActivity.startActivityForAddService(
                                    DNCloudCameraLiveActivity.this,
                                    info.getDevice().getDeviceId(),
                                    ServiceTypeUtil.getServiceType(info.getDevice()),
                                    info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()),
                                    false,
                                    0);
                        }
                    });
                    break;
                case OPENED_NORMAL:
                case NEAR_EXPIRE:
                    // A subscription type outside these three groups leaves the text and label as
                    // they were but still attaches the update-service listener below.
                    if (type == SubscribeType.CANCELED
                            || type == SubscribeType.EXPIRED
                            || type == SubscribeType.NO_SUBSCRIBE) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                        String expireTimeStr = format.format(new Date(info.getCloudInfo().getExpireTime()));
                        stateTv.setText(expireTimeStr + " " + getString(R.string.expire));
                        cloudBtn.setVisibility(View.VISIBLE);
                        cloudBtn.setText(R.string.subscribe);
                    } else if (type == SubscribeType.ACTIVE
                            || type == SubscribeType.PENDING) {
                        stateTv.setText(R.string.service_normal);
                        cloudBtn.setVisibility(View.VISIBLE);
                        cloudBtn.setText(R.string.examine);
                    } else if (type == SubscribeType.PAST_DUE) {
                        stateTv.setText(R.string.service_abnormal);
                        cloudBtn.setVisibility(View.VISIBLE);
                        cloudBtn.setText(R.string.examine);
                    }

                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderDetailWebViewActivity.startActivityForUpdateService(
                                    DNCloudCameraLiveActivity.this,
                                    info.getCloudInfo(),
                                    info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()),
                                    false,
                                    0);
                        }
                    });

                    break;
                case HAS_EXPIRED:
                    if (type == SubscribeType.CANCELED
                            || type == SubscribeType.EXPIRED
                            || type == SubscribeType.NO_SUBSCRIBE) {
                        stateTv.setText(R.string.has_expired);
                        cloudBtn.setVisibility(View.VISIBLE);
                        cloudBtn.setText(R.string.subscribe);
                    } else {
                        stateTv.setText(R.string.service_abnormal);
                        cloudBtn.setVisibility(View.VISIBLE);
                        cloudBtn.setText(R.string.examine);
                    }

                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderDetailWebViewActivity.startActivityForUpdateService(
                                    DNCloudCameraLiveActivity.this,
                                    info.getCloudInfo(),
                                    info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()),
                                    false,
                                    0);
                        }
                    });

                    break;
            }
        } else {
            // Without auto-pay, only the cloud state matters. Not open offers "purchase", every
            // open or expired state offers "renew", and unsupported hides the button.
            switch (info.getCloudState()) {
                case NOT_OPEN:
                    cloudBtn.setText(R.string.purchase);
                    cloudBtn.setVisibility(View.VISIBLE);
                    stateTv.setText(R.string.dev_not_yet_open_cloud);
                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderDetailWebViewActivity.startActivityForAddService(
                                    DNCloudCameraLiveActivity.this,
                                    info.getDevice().getDeviceId(),
                                    ServiceTypeUtil.getServiceType(info.getDevice()),
                                    info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()),
                                    false,
                                    0);
                        }
                    });
                    break;
                case OPENED_NORMAL:
                    cloudBtn.setText(R.string.renew);
                    cloudBtn.setVisibility(View.VISIBLE);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                    String expireTimeStr = format.format(new Date(info.getCloudInfo().getExpireTime()));
                    stateTv.setText(expireTimeStr + " " + getString(R.string.expire));
                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderDetailWebViewActivity.startActivityForUpdateService(
                                    DNCloudCameraLiveActivity.this,
                                    info.getCloudInfo(),
                                    info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()),
                                    false,
                                    0);
                        }
                    });
                    break;
                case NEAR_EXPIRE:
                    cloudBtn.setText(R.string.renew);
                    cloudBtn.setVisibility(View.VISIBLE);
                    // Days left are (expire − now) / 86,400,000, truncated. For example, 2.5 days
                    // left shows 2.
                    stateTv.setText(getString(R.string.near_expire, (info.getCloudInfo().getExpireTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)));
                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderDetailWebViewActivity.startActivityForUpdateService(
                                    DNCloudCameraLiveActivity.this,
                                    info.getCloudInfo(),
                                    info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()),
                                    false,
                                    0);
                        }
                    });
                    break;
                case HAS_EXPIRED:
                    cloudBtn.setText(R.string.renew);
                    cloudBtn.setVisibility(View.VISIBLE);
                    stateTv.setText(R.string.has_expired);
                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderDetailWebViewActivity.startActivityForUpdateService(
                                    DNCloudCameraLiveActivity.this,
                                    info.getCloudInfo(),
                                    info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()),
                                    false,
                                    0);
                        }
                    });
                    break;
                case NOT_SUPPORT:
                    cloudBtn.setText(R.string.not_support);
                    cloudBtn.setVisibility(View.GONE);
                    stateTv.setText(R.string.not_support);
                    break;
            }
        }
    }

    /**
     * A failed subscription load is ignored, so the status row keeps its previous text.
     */
    @Override
    public void onLoadCloudStateFailed(String info) {

    }

    /**
     * No action when the subscription load completes.
     */
    @Override
    public void onShowCloudStateComplete() {

    }

    /**
     * A tap on the player toggles both bars together in full screen. In portrait it always hides
     * them.
     */
    @Override
    public void onSingleClick(String s) {
        CommonUtil.Log3(1, " onSingleClick3");
        if (isFullscreen) {
            if (rlBottomBar.isShown()) {
                rlBottomBar.setVisibility(View.GONE);
                rlTopBar.setVisibility(View.GONE);
            } else {
                rlBottomBar.setVisibility(View.VISIBLE);
                rlTopBar.setVisibility(View.VISIBLE);
            }
        } else {
            rlBottomBar.setVisibility(View.GONE);
            rlTopBar.setVisibility(View.GONE);
        }
    }

    /**
     * Double taps only log.
     */
    @Override
    public void onDoubleClick() {
        CommonUtil.Log3(1, " onDoubleClick3");
    }

    /**
     * Receives extend-data messages registered for this device in onCreate. The payload is read as
     * JSON with integer "cmd" and "result" fields.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {
        @Override
        public void onRecieve(String deviceId, MsgType msgType, byte[] data) {

            Log.i("SHIX", "SHIX1 recive id:" + deviceId + "\n type:" + msgType + "\nLen:" + data.length + "\n" + new String(data));
            String da = new String(data);

            // Non-JSON payloads or missing keys throw JSONException, which is caught and printed,
            // so a malformed message never crashes the screen.
            try {
                JSONObject jsonDa = new JSONObject(da);
                int cmd = jsonDa.getInt("cmd");
                Log.d("SHIX", "SHIX1 cmd:" + cmd);

                int result = jsonDa.getInt("result");
                if (result == 0) {
                    int len = da.length();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}

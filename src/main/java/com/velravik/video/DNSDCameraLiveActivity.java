/*
 * Plays a camera's SD-card recordings and lists the last week of them on a scalable time bar. At
 * creation it sends an extended-data query for seven days of recordings. The device reply arrives
 * in the registered callback, which parses the JSON into RecordFile entries and time-bar segments.
 * Releasing the bar, or a one-second Timer tick that passes the end of a file, posts
 * START_PLAY_RECORD to playRecordHandler; that builds fresh presenters and asks for SD player
 * info, and playback starts in handleSDStartVideo. recordFileList, curPlayRecordIndex,
 * curPlayRecordFile, currentFileTimeLen, currentPlayRecordTime and shixUtcOffset are shared by the
 * callback, the bar listener and the timer thread. The screen also shows the cloud-service state
 * with a subscribe or renew button.
 */
package com.velravik.video;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.device.service.response.GetBaseInfoResponse;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.constant.device.SuspendLevel;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.utils.device.DeviceFeatureHelper;
import com.velravik.video.cloud.model.CloudDetailState;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.cloud.presenter.CloudStatePresenter;
import com.velravik.video.cloud.presenter.CloudStatePresenterImpl;
import com.velravik.video.cloud.view.CloudStateView;
import com.velravik.video.device.bean.CloudRecordInfo;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.lowpower.SuspendManager;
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
import com.veldavio.common.utils.CollectionUtil;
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

import rx.Subscriber;

/**
 * The implemented view interfaces let the presenters report back: handleSDStartVideo and
 * handleCloudStartVideo start the player, showCloudInfo and showRecordList bring cloud records,
 * onShowCloudState fills the status row, and showVideoState drives the play clock.
 */
public class DNSDCameraLiveActivity extends BaseVideoActivity implements View.OnClickListener, View.OnTouchListener, ICloudSdPlayView,
        ICloudAndSdView, CloudStateView, IPlayerGestureView {
    /**
     * Replaced with a new instance in onCreate and again on every START_PLAY_RECORD, so a
     * reference held elsewhere can point at an older presenter.
     */
    ICloudAndSDPresenter cloudAndSDPresenter;
    CloudStatePresenter cloudStatePresenter;
    private static final String TAG = "CameraLiveActivity";
    /**
     * Millisecond spans used to size the time bar: an hour is 3,600,000 ms and a day is 86,400,000
     * ms.
     */
    private static long ONE_MINUTE_IN_MS = 60 * 1000L;
    private static long ONE_HOUR_IN_MS = 60 * ONE_MINUTE_IN_MS;
    private static long ONE_DAY_IN_MS = 24 * ONE_HOUR_IN_MS;
    /**
     * 'what' codes handled by refreshUIHandler; REFRESH_PLAY_STATUS carries one of the play-status
     * values declared further down as its obj.
     */
    private static final int REFRESH_PLAY_TIME = 0;
    private static final int REFRESH_PLAY_STATUS = 1;
    private static final int REFRESH_DEVICE_STATUS = 2;
    private static final int REFRESH_TIMEBAR = 3;
    private static final int REFRESH_RECORD_TIME = 4;

    private View rlTopBar;
    private View rlBottomBar;
    private ImageView ivFullScreen;
    private ImageView ivVoice;
    private ImageView ivFullVoice;
    private ImageView ivRecord;
    private ImageView ivFullRecord;
    private ImageView ivSpeak;
    private ImageView ivFullSpeak;
    private ImageView ivMessage;
    private ImageView ivFullMessage;
    private TextView tvPlayStatusTips;
    private TextView tvVideoStatus;
    private TextView tvMiddleTime;
    private LinearLayout llPlayLive;

    private LinearLayout llRecordTips;
    private ImageView ivRecordTips;
    private TextView tvRecordTime;

    private ImageView ivLock;
    private ImageView ivFullLock;
    private ImageView ivDirection;
    private ScalableTimebarView vTimeBar;
    private OptionsPickerView pvOptions;
    private ResolutionPopupView resolutionPopView;

    private ObjectAnimator topBarExitAnim;
    private ObjectAnimator topBarEnterAnim;
    private ObjectAnimator bottomBarExitAnim;
    private ObjectAnimator bottomBarEnterAnim;

    private Dialog dlgExit;

    private AlphaAnimation alphaAnimation;

    private AudioManager audioManager;
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;

    private GestureDetector gestureDetector;

    /**
     * Taken from SystemValue.mDNDeviceList at SystemValue.shix_position in onCreate, so both must
     * be set before this activity starts; nearly every later step reads its id.
     */
    private Device dnSHIXDevice;
    SPlayer splayer;
    /**
     * onCreate sets this to DISK, which picks the SD paths in the presenters and in
     * playRecordHandler.
     */
    VideoDataType shixDataType;
    /**
     * Name of the file being played. Besides serving as a name, it is the file's start time in UTC
     * seconds as a decimal string, and Long.parseLong reads it as such in startTimer and
     * callTimeCount.
     */
    private String curPlayRecordFile;
    private RecordFile recordFile;

    private View lyHeader;
    private LinearLayout llLoading;
    private TextView mDevAliasTv;
    private TextView stateTv;
    private Button cloudBtn;
    private DeviceCloudInfo info;

    private boolean shixIsAudio = false;
    private boolean shixIsTalk = false;
    /**
     * Seconds added to UTC epoch seconds to get the device's wall-clock time on the time bar. The
     * default 28800 is 8 hours, used when no "common.tz"+deviceId preference is stored.
     */
    private int shixUtcOffset = 28800;
    /**
     * Start of the current local day in ms, set in onCreate; showCloudInfo steps back from it one
     * day at a time.
     */
    long startTime;
    /**
     * Day offset in ms for the cloud record-list loop in showCloudInfo, written on that loop's
     * thread before each request is queued.
     */
    long ondaytime = 86400000L;

    private boolean isStartPlay = false;
    private boolean isLoading = false;
    private boolean isFullscreen = false;
    private int glVideoHeight = 0;
    private boolean isShowOperatorView = false;
    /**
     * Number of days the time bar spans to the left of its right end.
     */
    private int recordDays = 7;
    private boolean isLock = true;

    /**
     * Recordings in device order; the bar listener and callTimeCount address them by index, so
     * replacing or appending changes what curPlayRecordIndex points to.
     */
    private List<RecordFile> recordFileList = new ArrayList<>();
    /**
     * Index into recordFileList of the playing file; -1 means no file was found under the cursor.
     */
    private int curPlayRecordIndex = -1;

    /**
     * True while the user drags the bar; callTimeCount returns early so the clock does not
     * overwrite the dragged time.
     */
    private boolean isTimeBarMoving = false;
    private ArrayList<String> msgList;
    private boolean isFromPush = false;

    private OperatorClickListener operatorClickListener = new OperatorClickListener();
    private boolean isOnline = false;
    private long lastRrefreshTime = System.currentTimeMillis();

    // orientation
    private OrientationEventListener mOrientationListener;

    /**
     * Time-bar segments in ms. They are appended from the device callback and given to the bar on
     * the UI thread; a copy-on-write list lets the bar iterate while more segments arrive.
     */
    private CopyOnWriteArrayList<RecordDataExistTimeSegment> recordDataList = new CopyOnWriteArrayList<>();
    /**
     * Formats times for tvMiddleTime. onCreate sets it to UTC because the times it receives
     * already include shixUtcOffset, so formatting in UTC shows the device's wall clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Last 'now' value shown while the bar follows live time, in offset-adjusted ms.
     */
    private long currentTime = 0l;

    /**
     * Gates for the sensor listener: a landscape or portrait request is made only while the
     * matching flag is true, so a manual full-screen choice is not undone at once.
     */
    private boolean isAllowOrientationLand = true;
    private boolean isAllowOrientationPort = true;

    /**
     * Play clock in offset-adjusted ms. startTimer anchors it to the file start and each Timer
     * tick adds 1000.
     */
    private long currentPlayRecordTime = 0l;
    /**
     * Length of the playing file in seconds, taken as end minus start of its RecordFile.
     */
    private long currentFileTimeLen = 0l;

    /**
     * Read from the "playType" intent extra. Value 2 plays the single file passed as
     * "playRecordFile": the time bar, status tips and cloud row are hidden and no cloud state is
     * loaded.
     */
    private int playType = 0;

    @Override
    public void onSingleClick(String id) {
        CommonUtil.Log3(1, " onSingleClick3");
        if (isFullscreen) {
            if (rlBottomBar.isShown()) {
                rlBottomBar.setVisibility(View.GONE);
            } else {
                rlBottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            rlBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDoubleClick() {
        CommonUtil.Log3(1, " onDoubleClick3");
    }

    //染色状态栏
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || SystemBarHelper.isFlyme4Later() || SystemBarHelper.isMIUI6Later()) {
            SystemBarHelper.setStatusBarDarkMode(this);
            SystemBarHelper.tintStatusBar(this, getResources().getColor(color), 0.0f);
        } else {
            SystemBarHelper.tintStatusBar(this, getResources().getColor(color));
        }
    }

    /**
     * Looks up views and fills the title. Needs dnSHIXDevice and playType set first, as onCreate
     * does. The full-screen voice and record buttons are found inside rlBottomBar, so each control
     * has a portrait copy and a full-screen copy.
     */
    protected void initViews() {
        CommonUtil.Log(1, "initViews");

        setStatusBarColor(R.color.yellow);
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

        // Single-file playback has no timeline or cloud status to show, so those rows are hidden.
        if(playType==2){
            tvPlayStatusTips.setVisibility(View.GONE);
            vTimeBar.setVisibility(View.GONE);
            findViewById(R.id.Relay_CloudStatus).setVisibility(View.GONE);
        }
    }

    /**
     * Both copies of each playback control share operatorClickListener, so their icons and state
     * stay in step. Navigation and full-screen buttons go to this.onClick. A resolution choice is
     * only logged.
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

        resolutionPopView.setResolutionStatusListener(new ResolutionPopupView.ResolutionStatusListener() {
            @Override
            public void onResolutionChanged(int resolution) {
                Log.d("SHIX", "SHIX  resolution:" + resolution);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_live_dn_sd);

        isLoading = false;
        playType = getIntent().getIntExtra("playType", 0);
        dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
        // The offset is read here and again before initTimeBar; both reads use the same key and
        // default.
        shixUtcOffset = CommonUtil.GetCommonShareIntValue(this, "common.tz" + dnSHIXDevice.getDeviceId(), 28800);
        recordFile = (RecordFile) getIntent().getSerializableExtra("playRecordFile");
        shixDataType = VideoDataType.DISK;

        CommonUtil.Log(1, "shixDataType:" + shixDataType);

        SystemValue.isInListingOrPlay = true;

        // cal1 is shifted back by the zone and DST offsets to a UTC-based reading; it is only
        // logged.
        Calendar cal1 = Calendar.getInstance();
        int zoneOffset = cal1.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal1.get(Calendar.DST_OFFSET);
        cal1.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        Log.e("CameraLiveActivity", "Zone 0-1:" + cal1.getTimeInMillis());
        // device and device_id are inherited fields that the presenters and setData calls below
        // rely on.
        device = dnSHIXDevice;
        device_id = dnSHIXDevice.getDeviceId();

        // Set to true unconditionally here, so bar releases always go on to playback lookup.
        isOnline = true;
        shixIsAudio = false;
        shixIsTalk = false;
        findViewById(R.id.ivBack).setOnClickListener(this);
        initViews();
        initEvents();

        splayer = (SPlayer) findViewById(R.id.splayer);

        TextView tv = (TextView) findViewById(R.id.tvHeaderTitle);
        tv.setText(dnSHIXDevice.getAlias());

        // Example: a shifted time of 1,700,028,800,000 ms formatted in UTC shows the device's
        // local clock for UTC second 1,700,000,000 at offset 28800.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        shixUtcOffset = CommonUtil.GetCommonShareIntValue(this, "common.tz" + dnSHIXDevice.getDeviceId(), 28800);
        Log.e("CameraLiveActivity", "tlq dn CommonUtil.GetCommonShareIntValue shixUtcOffset=" + shixUtcOffset);

        initAnim();
        initTimeBar();
        initPlayer();

        // Hour, minute, second and millisecond are zeroed to get the start of today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        startTime = calendar.getTimeInMillis();

        {
            //注册设备端消息回调
            registerCallback(dnSHIXDevice.getDeviceId(), callback);
            Log.d("SHIX", "SHIX1 registerCallback  ID:" + dnSHIXDevice.getDeviceId());

        }
        //查询录像文件列表
        getParms();

        {
            // For DISK, getSDState reports to showSDState, which only logs. Single-file playback
            // skips the query.
            cloudAndSDPresenter = new CloudAndSdPresenter(this, shixDataType);
            cloudAndSDPresenter.setData(device_id);
            if (playType != 2) {

                if (shixDataType == VideoDataType.CLOUD) {
                    cloudAndSDPresenter.getCloudState();
                } else if (shixDataType == VideoDataType.DISK) {
                    cloudAndSDPresenter.getSDState();
                }
            }
        }
        isStartPlay = false;
        //视频和语音
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        // Communication mode with Bluetooth SCO off and the speakerphone on sends both listened
        // audio and talk-back through the loudspeaker. Listening starts off, matching the normal
        // icon.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
        ivVoice.setImageResource(R.drawable.n_play_buttom_audionormal);
        ivFullVoice.setImageResource(R.drawable.n_play_buttom_audionormal);
        shixIsAudio = false;
        // Only created when not in single-file mode; onResume checks it for null before loading
        // cloud state.
        if (playType != 2) {
            cloudStatePresenter = new CloudStatePresenterImpl(this);
        }
    }

    /**
     * Asks the device for recordings from seven days ago up to now, in UTC seconds; e.g. now
     * 1,700,000,000 gives a start of 1,699,395,200. The JSON window is appended to a fixed request
     * string and sent on channel 1. The record list comes back through callback, not through this
     * subscriber, which only logs the send result or error.
     */
    private void getParms() {

        Date dt = new Date();
        Long time = dt.getTime() / 1000;
        long startTime = time - 3600 * 24 * 7;
        long endTime = time;

        JSONObject obj = new JSONObject();
        try {
            obj.put("record_startime", startTime);
            obj.put("record_endtime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final String testData1 = "get_recordfile_bytime.cgi?user=admin&pwd=a123&" + obj.toString();
        CommonUtil.Log(1, "SHIXGET1 SEND:" + testData1);
        SendExtendDataRequest request1 = new SendExtendDataRequest();
        request1.setCh_no(1);
        request1.setData(testData1.getBytes());
        Velravik.get()
                .getDeviceSdk()
                .command()
                .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request1)
                .subscribe(new Subscriber<BaseCmdResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtil.Log(1, "SHIX1 sendExtendDataSHIX " + e);

                    }

                    @Override
                    public void onNext(BaseCmdResponse response) {
                        CommonUtil.Log(1, "SHIX1 send " + response.getCode() + " Len:" + testData1.length() + "  Send:" + testData1);


                    }
                });
    }

    /**
     * 注册设备扩展数据回调
     */
    private void registerCallback(String deviceId, OnExtendDataCallback callback) {
        // Routes extended data from deviceId to callback until unregisterCallback is called with
        // the same pair in onDestroy.
        Velravik.get()
                .getDeviceSdk()
                .cbDispatcher()
                .extendDispatcher()
                .register(deviceId, callback);
    }

    /**
     * 注销设备扩展数据回调
     */
    private void unregisterCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get()
                .getDeviceSdk()
                .cbDispatcher()
                .extendDispatcher()
                .unregister(deviceId, callback);
    }

    private void initPlayer() {
    }

    @Override
    protected void onDestroy() {
        CommonUtil.Log(1, "SHIX1 unregisterCallback");
        isExitActivity = true;
        unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
        if (videoPresenter != null) {
            videoPresenter.stopAudio();
            videoPresenter.stopTalk();
            videoPresenter.stopVideoData();
            videoPresenter.stopVideo();
            videoPresenter.release();
            videoPresenter = null;
        }
        stopTimer();
        refreshUIHandler.removeCallbacksAndMessages(null);
        playRecordHandler.removeCallbacksAndMessages(null);
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMode(savedAudioMode);
        SystemValue.isInListingOrPlay = false;

        if (DeviceFeatureHelper.isSuspend(dnSHIXDevice)) {
            SuspendManager.suspend(dnSHIXDevice, SuspendLevel.SUSPEND);
            CommonUtil.Log(1, "dncameraliveactivity休眠设备");
        }
        super.onDestroy();
    }

    /**
     * 启动屏幕朝向改变监听
     */
    private final void startScreenListener() {
        mOrientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int rotation) {
                Log.e(TAG, "rotation:" + rotation);
                int currentOrientation = getRequestedOrientation();
                // Seeing a portrait angle re-enables landscape, and seeing a landscape angle
                // re-enables portrait. After a forced choice, the device must pass through the
                // other band before the sensor may switch back.
                if (((rotation >= 0) && (rotation <= 57))
                        || (rotation >= 306)
                        || ((rotation >= 125 && rotation <= 236))) {
                    isAllowOrientationLand = true;
                    if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                            && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                        if (isAllowOrientationPort) {
                            if ((rotation >= 125 && rotation <= 236)) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            }
                        }
                    }
                } else if (((rotation >= 58) && (rotation < 125))
                        || ((rotation >= 237) && (rotation < 306))) {
                    isAllowOrientationPort = true;
                    if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            && isAllowOrientationLand) {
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
        rlBottomBar.setVisibility(View.GONE);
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
        // onPause keeps the presenter, so a resume goes on with it instead of replacing it.
        if (videoPresenter == null)
            videoPresenter = new VideoPresenter(this, shixDataType, splayer);
        DisplayMetrics displayMetrics = getDisplayMetrics();
        videoPresenter.setData(device_id);
        cloudAndSDPresenter.setData(device_id);
        videoPresenter.initPlay(displayMetrics.widthPixels, 16 / 9f, ScreenType.One);
        if (playType == 2) {
            String playFile = recordFile.getFileName();
            curPlayRecordFile = playFile;
            currentFileTimeLen = recordFile.getEndTime() - recordFile.getStartTime();
            long filetime = Long.parseLong(playFile);
            CommonUtil.Log(1, "SD回放文件文件时间：" + filetime);
            cloudAndSDPresenter.getSDPlayerInfo(filetime, 1);
            CommonUtil.Log(1, "SD回放文件：" + playFile);
        }
        if (cloudStatePresenter != null && playType != 2 && dnSHIXDevice != null) {
            List<Device> mMyVideoDevices = new ArrayList<>();
            mMyVideoDevices.add(dnSHIXDevice);
            cloudStatePresenter.loadCloudState(mMyVideoDevices);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * release() stops video, audio and talk only once the presenter has played, so the presenter
     * built in onResume and never started is dropped without touching the player.
     */
    private void releaseVideoPresenter() {
        if (videoPresenter != null) {
            videoPresenter.stopVideoData();
            videoPresenter.release();
            videoPresenter = null;
        }
    }

    /**
     * Created on the main thread with the default constructor, so messages sent from the Timer or
     * device callback threads are handled on the UI thread.
     */
    private Handler refreshUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DEVICE_STATUS:
                    tvVideoStatus.setText(getString(R.string.device_offline));
                    tvVideoStatus.setVisibility(View.VISIBLE);
                    llLoading.setVisibility(View.INVISIBLE);
                    break;

                // Re-posts itself every second, so the recording counter runs until
                // hideRecordTimeTips removes the pending message.
                case REFRESH_RECORD_TIME:
                    recordTime++;
                    tvRecordTime.setText(TimeUtil.getTimeDesc(recordTime));
                    refreshUIHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME, 1000);
                    break;

                // obj is the Long play clock from callTimeCount; the text and bar cursor both
                // follow it.
                case REFRESH_PLAY_TIME:
                    long time = (Long) msg.obj;
                    tvMiddleTime.setText(dateFormat.format(new Date(time)));
                    vTimeBar.setCurrentTimeInMillisecond(time);
                    SystemValue.iTimeCountMaxWork = 0;
                    break;

                case REFRESH_PLAY_STATUS:
                    // obj is one of the play-status values. The value 1 that playRecordHandler
                    // posts matches none of these cases, so it changes nothing.
                    int status = (int) msg.obj;
                    switch (status) {
                        case NO_RECORD_PLAY:
                            tvPlayStatusTips.setText(getString(R.string.cloud_record));
                            tvVideoStatus.setText(getString(R.string.play_record_no_record_file));
                            tvVideoStatus.setVisibility(View.VISIBLE);
                            llPlayLive.setVisibility(View.INVISIBLE);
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

                // Live mode: each second moves the cursor to the current offset-adjusted time and
                // re-posts. A bar drag or a recording start removes the pending message and ends
                // the loop.
                case REFRESH_TIMEBAR:
                    SystemValue.iTimeCountMaxWork = 0;
                    currentTime = getCurrentTimeSec() * 1000L;
                    tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
                    vTimeBar.setCurrentTimeInMillisecond(currentTime);
                    refreshUIHandler.sendMessageDelayed(refreshUIHandler.obtainMessage(REFRESH_TIMEBAR), 1000L);
                    break;

                // SHOW_CAMERA_DIRECTION and PLAY_VIDEO_OR_RECORD both equal 5, but one is a
                // message 'what' and the other a status obj, so they do not collide.
                case SHOW_CAMERA_DIRECTION:
                    boolean isVisible = (boolean) msg.obj;
                    ivDirection.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Acts only on START_PLAY_RECORD. It stops the live-time loop, builds fresh video and SD
     * presenters for a new player session and requests player info for the file. For DISK the file
     * name, parsed as start seconds, selects the file, and playTime is used only for cloud.
     * Playback then begins in handleSDStartVideo.
     */
    private Handler playRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAY_RECORD: {
                    shixIsPlaySdVideo = true;
                    refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
                    llPlayLive.setVisibility(View.INVISIBLE);
                    String playFile = msg.getData().getString(PARAM_PLAY_FILE);
                    long startPlayTime = msg.getData().getLong(PARAM_PLAY_TIME);

                    CommonUtil.Log3(1, "playFile:" + playFile + "  startPlayTime:" + startPlayTime);

                    {
                        releaseVideoPresenter();
                        videoPresenter = new VideoPresenter(DNSDCameraLiveActivity.this, shixDataType, splayer);
                        cloudAndSDPresenter = new CloudAndSdPresenter(DNSDCameraLiveActivity.this, shixDataType);
                        DisplayMetrics displayMetrics = getDisplayMetrics();
                        videoPresenter.setData(device_id);
                        cloudAndSDPresenter.setData(device_id);
                        videoPresenter.initPlay(displayMetrics.widthPixels, 16 / 9f, ScreenType.One);

                        if (shixDataType == VideoDataType.CLOUD) {
                            cloudAndSDPresenter.getCloudPlayerInfo(startPlayTime, 1);
                        } else if (shixDataType == VideoDataType.DISK) {
                            long time = Long.parseLong(playFile);
                            cloudAndSDPresenter.getSDPlayerInfo(time, 1);
                        }
                    }

                    tvPlayStatusTips.setText(getString(R.string.record_play));
                    tvVideoStatus.setVisibility(View.INVISIBLE);
                    llLoading.setVisibility(View.INVISIBLE);
                    refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, 1).sendToTarget();
                }
                break;
            }
        }
    };
    /**
     * Set in onDestroy and checked by the device callback and its retry task so late replies are
     * dropped.
     */
    private boolean isExitActivity = false;
    private int queryRecordFileCount = 0;

    /**
     * Play-status values sent as the obj of REFRESH_PLAY_STATUS, plus message codes for
     * playRecordHandler.
     */
    private static final int PLAY_RECORD_ERROR = 4;
    private static final int PLAY_VIDEO_OR_RECORD = 5;
    private static final int NO_RECORD_PLAY = 3;
    private static final int START_PLAY_LIVE = 2;
    private static final int START_PLAY_RECORD = 1;
    private static final String PARAM_PLAY_FILE = "playFile";
    private static final String PARAM_PLAY_TIME = "playTime";
    private static final int QUERY_RECORD_FILE = 6;
    private static final int SHOW_CAMERA_DIRECTION = 5;

    /**
     * The bar's right end is now plus 3 hours on the offset-adjusted clock, and its left end is
     * recordDays days earlier; the cursor starts at the right end. Example: UTC second
     * 1,700,000,000 at offset 28800 gives a right end of 1,700,028,800,000 + 10,800,000 ms.
     */
    private void initTimeBar() {
        long currentRealDateTime = getCurrentTimeSec() * 1000L;

        long timebarRightEndPointTime = currentRealDateTime + 3 * ONE_HOUR_IN_MS;
        long timebarLeftEndPointTime = timebarRightEndPointTime - recordDays * ONE_DAY_IN_MS;
        long timabarCursorCurrentTime = timebarRightEndPointTime;

        vTimeBar.setUtcOffset(shixUtcOffset);
        Log.e("CameraLiveActivity", "tlq dn vTimeBar.setUtcOffset shixUtcOffset=" + shixUtcOffset);
        vTimeBar.initTimebarLengthAndPosition(timebarLeftEndPointTime, timebarRightEndPointTime, timabarCursorCurrentTime);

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
                Log.e(TAG, "screen left time:" + screenLeftTime + ", screenRightTime:" + screenRightTime + ", currentTime:" + currentTime);
                if (!isOnline) {
                    Log.e(TAG, "device is offline.");
                } else {
                    if (!isLiveTime) {
                        shixIsPlaySdVideo = true;
                        long playTime = currentTime / 1000;
                        Log.e(TAG, "playTime:" + playTime);
                        int playIndex = -1;
                        String playRecordFile = null;
                        synchronized (recordFileList) {
                        for (int i = 0; i < recordFileList.size(); i++) {
                            RecordFile videoFile = recordFileList.get(i);
                            if (videoFile.getStartTime() + shixUtcOffset <= playTime && videoFile.getEndTime() + shixUtcOffset > playTime) {
                                playIndex = i;
                                playRecordFile = videoFile.getFileName();
                                currentFileTimeLen = videoFile.getEndTime() - videoFile.getStartTime();
                                break;
                            }
                        }
                        curPlayRecordIndex = playIndex;
                        curPlayRecordFile = playRecordFile;
                        // The fallback picks the first file that starts at or after the cursor and
                        // ends before the visible right edge, and moves playTime to its start.
                        if (curPlayRecordIndex == -1) {  //如果没找到,播放从左边到右边第一个有视频的
                            for (int i = 0; i < recordFileList.size(); i++) {
                                RecordFile videoFile = recordFileList.get(i);
                                if (videoFile.getStartTime() + shixUtcOffset >= playTime && videoFile.getEndTime() + shixUtcOffset <= (screenRightTime / 1000)) {
                                    curPlayRecordIndex = i;
                                    curPlayRecordFile = videoFile.getFileName();
                                    playTime = videoFile.getStartTime() + shixUtcOffset;
                                    currentFileTimeLen = videoFile.getEndTime() - videoFile.getStartTime();
                                    break;
                                }
                            }
                        }
                        }
                        // When no file is found, the no-record message is shown and nothing is
                        // started.
                        if (curPlayRecordIndex == -1) {
                            refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, NO_RECORD_PLAY).sendToTarget();
                            return;
                        }
                        CommonUtil.Log(1, "curPlayRecordIndex:" + curPlayRecordIndex + "   curPlayRecordFile:" + curPlayRecordFile);
                        Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                        Bundle bundle = new Bundle();
                        bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                        bundle.putLong(PARAM_PLAY_TIME, playTime);
                        msg.setData(bundle);
                        // The 500 ms delay lets a new drag cancel this start through
                        // removeCallbacksAndMessages.
                        playRecordHandler.sendMessageDelayed(msg, 500L);
                    } else {
                        shixIsPlaySdVideo = false;

                        System.out.println("tlq 从新启动 initTimeBar");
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
                // Scaling ends any drag state so the play clock can advance again.
                isTimeBarMoving = false;
            }
        });

        refreshUIHandler.obtainMessage(REFRESH_TIMEBAR).sendToTarget();
    }

    /**
     * Both dialog buttons are handled in onClick: cancel only dismisses, exit clears both handlers
     * and finishes.
     */
    private void initExitDialog() {
        dlgExit = new Dialog(this, R.style.customDialog);
        dlgExit.setContentView(R.layout.dialog_exit_play);

        dlgExit.findViewById(R.id.tvCancel).setOnClickListener(this);
        dlgExit.findViewById(R.id.tvExit).setOnClickListener(this);
    }

    /**
     * The alpha animation fades the recording dot from 1 to 0 over 500 ms and back, forever, until
     * hideRecordTimeTips clears it. The slide animations are used by onTouch in full screen.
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
     * The picker holds a single message entry; a selection is only logged and the picker
     * dismissed.
     */
    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView<>(this);
        pvOptions.setCancelable(true);

        msgList = new ArrayList<>();
        msgList.add(getString(R.string.doorbell_leave_msg_1));

        pvOptions.setPicker(msgList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.doorbell_choose_leave_msg_title));

        pvOptions.setTitleSize(18.0f);
        pvOptions.setSumitTextSize(16.0f);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);

        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                Log.e(TAG, "select options index:" + options1);
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }

    /**
     * Both bars are hidden and isShowOperatorView reset, so onTouch's next tap shows them. Full
     * screen then re-shows the bottom bar, hides the header and the full-screen button, and sets a
     * transparent status bar with the window full-screen flag; leaving reverses this.
     */
    private void toggleFullscreen(boolean isFullscreen) {
        rlTopBar.setVisibility(View.GONE);
        rlBottomBar.setVisibility(View.GONE);
        isShowOperatorView = false;
        if (isFullscreen) {
            rlBottomBar.setVisibility(View.VISIBLE);

            lyHeader.setVisibility(View.GONE);
            ivFullScreen.setVisibility(View.GONE);
            setStatusBarColor(android.R.color.transparent);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            lyHeader.setVisibility(View.VISIBLE);
            ivFullScreen.setVisibility(View.VISIBLE);

            //设置状态栏颜色，取消全屏
            setStatusBarColor(R.color.yellow);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, glVideoHeight);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                //如果在录制视频或者音频,先关闭录音录像
                if (videoPresenter != null) {
                    switch (videoPresenter.getRecordState()) {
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

            // Pending ticks and delayed starts are removed before finish so none run against a
            // finishing activity.
            case R.id.tvExit:
                refreshUIHandler.removeCallbacksAndMessages(null);
                playRecordHandler.removeCallbacksAndMessages(null);
                dlgExit.dismiss();
                finish();
                break;
        }
    }

    /**
     * The icon and shixIsAudio change together with the presenter call. handleSDStartVideo reads
     * the flag to resume audio after a new file starts. Needs videoPresenter, which onResume
     * creates.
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
     * Talk-back toggles the same way; shixIsTalk decides which of startTalk and stopTalk the
     * button calls next.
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
     * recordTime counts seconds and restarts at 0 with a "00:00" label; the first increment comes
     * one second later through REFRESH_RECORD_TIME.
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
     * Removing REFRESH_RECORD_TIME stops the counter, since each tick only re-posts itself.
     */
    private void hideRecordTimeTips() {
        ivRecordTips.clearAnimation();
        refreshUIHandler.removeMessages(REFRESH_RECORD_TIME);
        llRecordTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.glVideo:
                if (event.getAction() == MotionEvent.ACTION_UP && isFullscreen) {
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
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                isFullscreen = false;
                toggleFullscreen(isFullscreen);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isAllowOrientationLand = false;
            } else {
                //如果在录制视频或者音频,先关闭录音录像
                if (videoPresenter != null) {
                    switch (videoPresenter.getRecordState()) {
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
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void handleCloudStartVideo(CloudRecordDevice device, int code) {
        CommonUtil.Log(1, "handleCloudStartVideo code:" + code);
        if (code == 0) {
            videoPresenter.setCloudPlayData(device);
            videoPresenter.prepare();
            videoPresenter.startVideo();
            if (shixIsAudio) {
                videoPresenter.startAudio();
            }
            isStartPlay = true;
        } else {
            ToastUtil.showToast(this, R.string.cloud_play_failure);
        }
    }

    @Override
    public void handleSDStartVideo(SdRecordDevice device) {
        CommonUtil.Log(1, "handleSDStartVideo");
        if (videoPresenter != null) {
            videoPresenter.setSDRecordData(device);
            videoPresenter.prepare();
            videoPresenter.startVideo();
            if (shixIsAudio)
                videoPresenter.startAudio();
            isStartPlay = true;
        }
    }

    @Override
    public void showSDState(GetBaseInfoResponse response) {
        CommonUtil.Log(1, "showSDState");
    }

    @Override
    public void showCloudInfo(DeviceCloudInfo info) {
        CommonUtil.Log(1, "showCloudInfo");
        if (playType != 2) {
            CloudDetailState cloudState = info.getCloudState();
            switch (cloudState) {
                case NEAR_EXPIRE:
                case OPENED_NORMAL:
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            for (int i = 0; i < 7; i++) {
                                // Day i asks for the list starting i days before today's midnight;
                                // e.g. i = 2 gives startTime − 172,800,000 ms.
                                ondaytime = ONE_DAY_IN_MS * i;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cloudAndSDPresenter.getCloudRecordList(startTime - ondaytime, 1);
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
                case HAS_EXPIRED:
                default:
                    ToastUtil.showToast(this, "state of cloud service is not normal");
                    break;
            }
        }

    }

    @Override
    public void showRecordList(ArrayList<CloudRecordInfo> recordInfoList) {
        CommonUtil.Log(1, "showRecordList");
        if (playType != 2) {
            if (recordInfoList != null && recordInfoList.size() > 0) {
                for (int i = 0; i < recordInfoList.size(); i++) {
                    RecordFile recordFile = new RecordFile();
                    recordFile.setFileName("" + recordInfoList.get(i).getStartTime());
                    recordFile.setStartTime(recordInfoList.get(i).getStartTime() / 1000);
                    recordFile.setEndTime((recordInfoList.get(i).getStartTime() / 1000) + (recordInfoList.get(i).getTimeLen() / 1000));
                    // An end of 0 occurs only when both start and length are below one second
                    // after integer division; such entries are skipped.
                    if (recordFile.getEndTime() != 0) {
                        recordFile.setFileType(4);
                        recordFileList.add(recordFile);
                    }
                }
            }
            testCount++;
            if (recordFileList != null && recordFileList.size() > 0) {
                RecordFile lastFile = recordFileList.get(recordFileList.size() - 1);
                Log.e("CameraLiveActivity", "Last file, fileName:" + lastFile.getFileName() + ", startTime:" + lastFile.getStartTime() + ", endTime:" + lastFile.getEndTime() + "  testCount:" + testCount);

                for (RecordFile recordFile : recordFileList) {
                    if (recordFile.getEndTime() != 0) {
                        recordDataList.add(new RecordDataExistTimeSegment(recordFile.getStartTime() * 1000, recordFile.getEndTime() * 1000, recordFile.getFileType()));
                    }
                }
                Log.e("CameraLiveActivity", "recordDataList size:" + recordDataList.size());
            }
            // Seven matches the number of daily requests queued in showCloudInfo.
            if (testCount == 7) {
                Log.e("CameraLiveActivity", "recordDataList size:" + recordDataList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vTimeBar.setRecordDataExistTimeClipsList(recordDataList);
                    }
                });
            }
        }
    }

    @Override
    public void selectDateTime(long time) {
        CommonUtil.Log(1, "selectDateTime:" + time);
    }

    /**
     * UTC epoch seconds plus shixUtcOffset; e.g. 1,700,000,000,123 ms at offset 28800 gives
     * 1,700,028,800. Every time-bar position uses this shifted scale.
     */
    private long getCurrentTimeSec() {
        Log.e("CameraLiveActivity", "getCurrentTimeSec(): System:" + (System.currentTimeMillis() / 1000) + ", utc offset:" + shixUtcOffset);
        return (System.currentTimeMillis() / 1000) + shixUtcOffset;
    }

    @Override
    public void showVideoState(String id, MediaState state) {
        super.showVideoState(id, state);
        CommonUtil.Log3(1, "showVideoState :" + state);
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
     * Sleeps two seconds on an AsyncTask worker, then clears isLoading in onPostExecute on the UI
     * thread.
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
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                isLoading = false;
            }
        }.execute();
    }

    /**
     * 计时器
     */
    Timer recordTimer;
    TimerTask recordTimerTask;
    int recordCount;

    /**
     * 启动计时器
     */
    protected void startTimer() {
        if (recordTimerTask == null) {
            recordTimerTask = new TimerTask() {
                @Override
                public void run() {
                    recordCount++;
                    callTimeCount(recordCount);
                }
            };
        }

        if (recordTimer == null) {
            recordTimer = new Timer();
            recordTimer.schedule(recordTimerTask, 0, 1000);
        }
        Log.d(TAG, "tlq curPlayRecordFile ==" + curPlayRecordFile);
        // Skipped when no file is set, leaving the clock at its previous value.
        if (curPlayRecordFile != null && !"".contentEquals(curPlayRecordFile))
            currentPlayRecordTime = (Long.parseLong(curPlayRecordFile) * 1000) + shixUtcOffset * 1000;
    }

    /**
     * 终止计时器
     */
    protected void stopTimer() {
        recordCount = 0;
        // 取消循环的定时器任务
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
        // 取消定时器
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

    }


    /**
     * Runs on the Timer thread, so all UI work goes through the handlers. Each tick adds one
     * second, then checks whether the clock passed the file end, which is start + offset + length
     * in ms. Example: start 1,700,000,000, length 600, offset 28800 gives an end of
     * 1,700,029,400,000.
     */
    private void callTimeCount(int recordCount) {
        currentPlayRecordTime += 1000;
        CommonUtil.Log(1, "callTimeCount:" + recordCount + "  Time:" + currentPlayRecordTime + "   File:" + curPlayRecordFile + "  currentFileTimeLen:" + currentFileTimeLen);
        // Nothing is checked while dragging or when no file is chosen; the clock still advances.
        if (isTimeBarMoving || curPlayRecordFile == null || "".equals(curPlayRecordFile))
            return;

        if (shixUtcOffset > 0) {
            if (currentPlayRecordTime > (Long.parseLong(curPlayRecordFile) * 1000) + shixUtcOffset * 1000 + currentFileTimeLen * 1000) {
                // When a next file exists it becomes current and its start, shifted by the offset,
                // is passed as the play time. Returning skips the time refresh for this tick.
                synchronized (recordFileList) {
                if (playType != 2 && recordFileList.size() > curPlayRecordIndex + 1) {
                    curPlayRecordIndex++;
                    RecordFile recordFile = recordFileList.get(curPlayRecordIndex);
                    curPlayRecordFile = recordFile.getFileName();
                    currentFileTimeLen = recordFile.getEndTime() - recordFile.getStartTime();
                    Log.e(TAG, "play next file:" + curPlayRecordFile);
                    Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                    bundle.putLong(PARAM_PLAY_TIME, recordFile.getStartTime() + shixUtcOffset);
                    msg.setData(bundle);
                    msg.sendToTarget();
                    return;
                }
                }
                // After the last file, a recording session posts START_PLAY_LIVE.
                if (shixIsPlaySdVideo) {
                    System.out.println("tlq 从新启动 callTimeCount");
                    playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                }
            }
        } else {
            if (currentPlayRecordTime > (Long.parseLong(curPlayRecordFile) * 1000) + shixUtcOffset * 1000 + currentFileTimeLen * 1000) {
                synchronized (recordFileList) {
                if (playType != 2 && recordFileList.size() > curPlayRecordIndex + 1) {
                    curPlayRecordIndex++;
                    RecordFile recordFile = recordFileList.get(curPlayRecordIndex);
                    curPlayRecordFile = recordFile.getFileName();
                    currentFileTimeLen = recordFile.getEndTime() - recordFile.getStartTime();
                    Log.e(TAG, "play next file:" + curPlayRecordFile);
                    Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                    bundle.putLong(PARAM_PLAY_TIME, recordFile.getStartTime() + shixUtcOffset);
                    msg.setData(bundle);
                    msg.sendToTarget();
                    return;
                }
                }
                if (shixIsPlaySdVideo) {
                    System.out.println("tlq 从新启动 callTimeCount");
                    playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
                }
            }
        }


        CommonUtil.Log(1, "refreshTime...currentPlayRecordTime:" + currentPlayRecordTime);
        // Sends the clock to the UI thread, where it moves the text and cursor.
        if (curPlayRecordFile != null)
            refreshUIHandler.obtainMessage(REFRESH_PLAY_TIME, Long.valueOf(currentPlayRecordTime)).sendToTarget();
        lastRrefreshTime = System.currentTimeMillis();
    }

    private void callTimeCount1(int recordCount) {
        currentPlayRecordTime += 1000;
        CommonUtil.Log(1, "callTimeCount:" + recordCount + "  Time:" + currentPlayRecordTime + "   File:" + curPlayRecordFile + "  currentFileTimeLen:" + currentFileTimeLen);
        if (isTimeBarMoving)
            return;

        if (playType == 2) {
            CommonUtil.Log2(1, "SHIXPLAYBACK4 currentPlayRecordTime:" + currentPlayRecordTime + "  shixUtcOffset:" + shixUtcOffset + "   X:" + ((Long.parseLong(curPlayRecordFile) * 1000) + currentFileTimeLen * 1000));
            if (shixUtcOffset > 0) {
                if (currentPlayRecordTime > (Long.parseLong(curPlayRecordFile) * 1000) + shixUtcOffset * 1000 + currentFileTimeLen * 1000) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    return;
                }
            } else {
                if (currentPlayRecordTime > (Long.parseLong(curPlayRecordFile) * 1000) - shixUtcOffset * 1000 + currentFileTimeLen * 1000) {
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
            if (curPlayRecordFile == null) {
                return;
            }
            long time;
            try {
                time = Long.parseLong(curPlayRecordFile);
            } catch (Exception e) {
                return;
            }

            if ((currentPlayRecordTime > shixUtcOffset * 1000 + time + (currentFileTimeLen * 1000))) {
                if (recordFileList.size() > curPlayRecordIndex + 1) {
                    curPlayRecordIndex++;
                    RecordFile recordFile = recordFileList.get(curPlayRecordIndex);
                    curPlayRecordFile = recordFile.getFileName();
                    currentFileTimeLen = recordFile.getEndTime() - recordFile.getStartTime();
                    Log.e(TAG, "play next file:" + curPlayRecordFile);
                    Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
                    bundle.putLong(PARAM_PLAY_TIME, recordFile.getStartTime() + shixUtcOffset);
                    msg.setData(bundle);
                    msg.sendToTarget();
                    return;
                }
            }
        }


        CommonUtil.Log(1, "refreshTime...currentPlayRecordTime:" + currentPlayRecordTime);
        if (curPlayRecordFile != null)
            refreshUIHandler.obtainMessage(REFRESH_PLAY_TIME, Long.valueOf(currentPlayRecordTime)).sendToTarget();
        lastRrefreshTime = System.currentTimeMillis();
    }

    /**
     * 操作按钮点击事件
     */
    private class OperatorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CommonUtil.Log3(1, "videoPresenter.getRecordState():" + videoPresenter.getRecordState());
            switch (v.getId()) {
                case R.id.ivVoice:
                case R.id.ivFullVoice:
                    if (shixIsAudio) {
                        stopPlayAudio();
                    } else {
                        startPlayAudio();
                    }
                    break;

                case R.id.ivLock:
                case R.id.ivFullLock:
                    if (isLock) {
                        ivLock.setImageResource(R.drawable.icon_lock);
                        ivFullLock.setImageResource(R.drawable.icon_fullscreen_lock);
                    } else {
                        ivLock.setImageResource(R.drawable.icon_unlock);
                        ivFullLock.setImageResource(R.drawable.icon_fullscreen_unlock);
                    }
                    isLock = !isLock;
                    break;

                case R.id.ivMessage:
                case R.id.ivFullMessage:
                    pvOptions.show();
                    break;

                // The icons follow the state read before clickRecord toggles it. Running or
                // starting means the click stops recording; idle or stopped means it starts.
                case R.id.ivRecord:
                case R.id.ivFullRecord:
                    switch (videoPresenter.getRecordState()) {
                        case STARTED:
                        case RUNNING:
                            CommonUtil.Log(1, "stopRecord");
                            ivRecord.setImageResource(R.drawable.n_play_buttom_video);
                            ivFullRecord.setImageResource(R.drawable.n_play_buttom_video);
                            hideRecordTimeTips();
                            break;

                        case IDLE:
                        case STOPPED:
                            CommonUtil.Log(1, "startRecord");
                            ivRecord.setImageResource(R.drawable.n_play_buttom_videoing);
                            ivFullRecord.setImageResource(R.drawable.n_play_buttom_videoing);
                            showRecordTimeTips();
                            break;
                    }
                    videoPresenter.clickRecord();
                    break;

                // The shutter sound player releases itself on completion; a failure to play is
                // only printed. The success toast is shown before capture is requested.
                case R.id.ivFullScreenShot:
                case R.id.ivScreenShot:
                    Log.e(TAG, "takePicture");
                    try {
                        MediaPlayer mediaPlayer = MediaPlayer.create(DNSDCameraLiveActivity.this, R.raw.photoshutter);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mediaPlayer.release();
                            }
                        });
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    com.veldavio.common.utils.CommonUtil.showToast(DNSDCameraLiveActivity.this, getResources().getString(R.string.take_picture_success));
                    videoPresenter.capture();
                    break;

                case R.id.ivSpeak:
                case R.id.ivFullSpeak:
                    if (shixIsTalk) {
                        stopTalk();
                    } else {
                        startTalk();
                    }
                    break;

                // The popup is centred under the button: x = button width/2 − popup width/2. E.g.
                // a 96 px button and a 300 px popup give −102.
                case R.id.ivResolution:
                    int[] locations = new int[2];
                    v.getLocationInWindow(locations);
                    resolutionPopView.showAsDropDown(v, v.getWidth() / 2 - resolutionPopView.getWidth() / 2, 0);
                    break;

                case R.id.ivFullResolution:
                    locations = new int[2];
                    v.getLocationInWindow(locations);
                    // In full screen the popup sits above the bottom edge: y = screen height − 70
                    // dp − popup height. E.g. 1080 px, density 3 and a 200 px popup give 1080 −
                    // 210 − 200 = 670.
                    resolutionPopView.showAtLocation(v, Gravity.NO_GRAVITY, locations[0] + v.getWidth() / 2 - resolutionPopView.getWidth() / 2,
                            v.getResources().getDisplayMetrics().heightPixels - DisplayUtil.dip2px(DNSDCameraLiveActivity.this, 70) - resolutionPopView.getHeight());
                    break;
            }
        }
    }

    /**
     * 录像文件查询回调
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {
        @Override
        public void onRecieve(String deviceId, MsgType type, byte[] data) {

            if (isExitActivity) {
                return;
            }
            CommonUtil.Log2(1, "SHIXGET1 recive id:" + deviceId + "\n type:" + type + "\nLen:" + data.length + "\n" + new String(data));
            String da = new String(data);
            try {
                JSONObject dataJson = new JSONObject(da);
                int result = dataJson.getInt("result");
                // Only successful replies (result 0) at least 18 characters long are parsed; other
                // cmd values are ignored.
                if (result == 0 && da.length() >= 18) {
                    int cmd = dataJson.getInt("cmd");
                    // 只处理录像文件列表的应答
                    if (cmd == 0x6109) {
                        int recordnum = dataJson.getInt("record_num0");
                        CommonUtil.Log(1, "SHIXGET1 recordnum:" + recordnum);


                        // getRecodsCount counts every parsed list reply, whether or not it was
                        // empty.
                        getRecodsCount++;
                        if (recordnum == 0) {
                            // For the first two empty replies, the same seven-day query is sent
                            // again after a three-second wait. onPostExecute already runs on the
                            // UI thread, so the runOnUiThread body runs at once.
                            if (getRecodsCount < 3) {
                                if (isExitActivity) {
                                    return;
                                }
                                // 没有录像时延时3秒后重新查询
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            Thread.sleep(3000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (getRecodsCount <=3) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Date dt = new Date();
                                                    Long time = dt.getTime() / 1000;
                                                    long startTime = time - 3600 * 24 * 7;
                                                    long endTime = time;

                                                    JSONObject obj = new JSONObject();
                                                    try {
                                                        obj.put("record_startime", startTime);
                                                        obj.put("record_endtime", endTime);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    final String testData1 = "get_recordfile_bytime.cgi?user=admin&pwd=a123&" + obj.toString();
                                                    CommonUtil.Log(1, "SHIXGET1 SEND:" + testData1);
                                                    SendExtendDataRequest request1 = new SendExtendDataRequest();
                                                    request1.setCh_no(1);
                                                    request1.setData(testData1.getBytes());
                                                    Velravik.get()
                                                            .getDeviceSdk()
                                                            .command()
                                                            .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request1)
                                                            .subscribe(new Subscriber<BaseCmdResponse>() {
                                                                @Override
                                                                public void onCompleted() {
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    CommonUtil.Log(1, "SHIX1 sendExtendDataSHIX " + e);

                                                                }

                                                                @Override
                                                                public void onNext(BaseCmdResponse response) {
                                                                    CommonUtil.Log(1, "SHIXGET1 send " + response.getCode() + " Len:" + testData1.length() + "  Send:" + testData1);
                                                                }
                                                            });
                                                }
                                            });
                                        }
                                    }

                                }.execute();

                            }
                        }

                        // Keys are indexed per entry, e.g. i = 0 reads "record_starttime0[0]". The
                        // start string goes through Long.valueOf, so a value like "0001700000000"
                        // becomes the name "1700000000" that later code parses. Entries whose end
                        // is 0 are left out.
                        List<RecordFile> recordFileListR = new ArrayList<>();
                        for (int i = 0; i < recordnum; i++) {
                            String key1 = "record_name0[" + i + "]";
                            String key2 = "record_size0[" + i + "]";
                            String key3 = "record_starttime0[" + i + "]";
                            String key4 = "record_endtime0[" + i + "]";
                            String key5 = "record_alarm0[" + i + "]";

                            CommonUtil.Log(1, "SHIXGET1 key1:" + key1 + "  key2;" + key2 + "  key3:" + key3 + "  key4:" + key4 + "  key5:" + key5);

                            RecordFile recordFile = new RecordFile();
                            recordFile.setFileName("" + Long.valueOf(dataJson.getString(key3)));
                            recordFile.setStartTime(Long.valueOf(dataJson.getString(key3)));
                            recordFile.setEndTime(Long.valueOf(dataJson.getString(key4)));
                            if (recordFile.getEndTime() != 0) {
                                recordFile.setFileType(dataJson.getInt(key5));
                                recordFileListR.add(recordFile);
                            }
                        }

                        // The activity may have finished while the reply was parsed; this and the
                        // later checks stop work before shared lists and views are touched.
                        if (isExitActivity) {
                            return;
                        }

                        // An empty list posts QUERY_RECORD_FILE after three seconds, for at most
                        // two empty replies.
                        if (CollectionUtil.isEmpty(recordFileListR)) {
                            if (queryRecordFileCount < 2) {
                                refreshUIHandler.sendEmptyMessageDelayed(QUERY_RECORD_FILE, 3000L);
                            }
                            queryRecordFileCount++;
                        } else {
                            Log.e(TAG, "recordDataList data:" + da);
                            RecordFile lastFile = recordFileListR.get(recordFileListR.size() - 1);
                            Log.e(TAG, "Last file, fileName:" + lastFile.getFileName() + ", startTime:" + lastFile.getStartTime() + ", endTime:" + lastFile.getEndTime());

                            // Segments are in ms, so the second-based times are multiplied by
                            // 1000.
                            for (RecordFile recordFile : recordFileListR) {
                                if (recordFile.getEndTime() != 0) {
                                    RecordDataExistTimeSegment rdet = new RecordDataExistTimeSegment(recordFile.getStartTime() * 1000, recordFile.getEndTime() * 1000, recordFile.getFileType());
                                    SimpleDateFormat zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Log.e(TAG, "recordDataList rdet1 start:" + rdet.getStartTimeInMillisecond() + " end:" + rdet.getEndTimeInMillisecond());
                                    Log.e(TAG, "recordDataList rdet2 start:" + zeroTimeFormat.format(rdet.getStartTimeInMillisecond()) + " end:" + zeroTimeFormat.format(rdet.getEndTimeInMillisecond()));
                                    recordDataList.add(rdet);
                                }
                            }
                            if (isExitActivity) {
                                return;
                            }
                            // recordFileList is replaced, not appended, so indexes from the bar
                            // listener refer to this reply's order.
                            synchronized (recordFileList) {
                                recordFileList.clear();
                                recordFileList.addAll(recordFileListR);
                            }

                            Log.e(TAG, "recordDataList size:" + recordDataList.size());
                            if (isExitActivity) {
                                return;
                            }
                            // The bar is handed the whole segment list on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vTimeBar.setRecordDataExistTimeClipsList(recordDataList);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {


                e.printStackTrace();
            }
        }
    };
    /**
     * True while a recording plays; at the end of the last file, callTimeCount then posts
     * START_PLAY_LIVE.
     */
    private boolean shixIsPlaySdVideo = false;
    /**
     * Counts showRecordList replies until the seventh.
     */
    int testCount = 0;
    /**
     * Seconds shown by the recording counter.
     */
    private int recordTime;
    /**
     * Counts record-list replies and bounds the empty-reply retries.
     */
    private int getRecodsCount = 0;

    @Override
    public void onShowCloudState(List<DeviceCloudInfo> infos) {
        if (infos != null) {
            CommonUtil.Log(1, "onShowCloudState size:" + infos.size());
        } else {
            CommonUtil.Log(1, "onShowCloudState == null");
        }
        if (infos == null || infos.isEmpty()) {
            return;
        }
        info = infos.get(0);

        // Auto-pay users see text and a button chosen from both the cloud state and the
        // subscription state. Other users see them chosen from the cloud state alone. Subscribe
        // and renew prompts use one text colour, and examine and purchase buttons another.
        if (UserCache.getCache().isAutoPay()) {
            CloudDetailState cloudState = info.getCloudState();
            SubscribeType subState = SubscribeType.type(info.getCloudInfo().getCycleState());
            // A null or unsupported state hides the button and stops, leaving any earlier listener
            // in place.
            if (cloudState == null || cloudState == CloudDetailState.NOT_SUPPORT) {
                stateTv.setText(R.string.not_support);
                cloudBtn.setVisibility(View.GONE);
                return;
            }
            // Not open: no, cancelled or expired subscriptions get a subscribe prompt, other
            // states show service abnormal. Both open the add-service page.
            if (cloudState == CloudDetailState.NOT_OPEN) {
                if (subState == SubscribeType.CANCELED || subState == SubscribeType.EXPIRED || subState == SubscribeType.NO_SUBSCRIBE) {
                    stateTv.setText(R.string.dev_not_yet_open_cloud);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setText(R.string.subscribe);
                    cloudBtn.setTextColor(Color.parseColor("#ff6600"));
                } else {
                    stateTv.setText(R.string.service_abnormal);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setText(R.string.examine);
                    cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
                }
                cloudBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderDetailWebViewActivity.startActivityForAddService(DNSDCameraLiveActivity.this,
                                info.getDevice().getDeviceId(), ServiceTypeUtil.getServiceType(info.getDevice()), info.getDevice().getAlias(),
                                ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
                    }
                });
            } else if (cloudState == CloudDetailState.OPENED_NORMAL || cloudState == CloudDetailState.NEAR_EXPIRE) {
                // Open or near expiry: a lapsed subscription shows the expiry date, past-due shows
                // abnormal, and active or pending shows normal. All open the update-service page.
                if (subState == SubscribeType.CANCELED || subState == SubscribeType.EXPIRED || subState == SubscribeType.NO_SUBSCRIBE) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                    String expireTimeStr = format.format(new Date(info.getCloudInfo().getExpireTime()));
                    stateTv.setText(expireTimeStr + " " + getString(R.string.expire));
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setText(R.string.subscribe);
                    cloudBtn.setTextColor(Color.parseColor("#ff6600"));
                } else if (subState == SubscribeType.PAST_DUE) {
                    stateTv.setText(R.string.service_abnormal);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setText(R.string.examine);
                    cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
                } else if (subState == SubscribeType.ACTIVE || subState == SubscribeType.PENDING) {
                    stateTv.setText(R.string.service_normal);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setText(R.string.examine);
                    cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
                }
                cloudBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderDetailWebViewActivity.startActivityForUpdateService(DNSDCameraLiveActivity.this, info.getCloudInfo(), info.getDevice().getAlias(),
                                ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
                    }
                });
            } else if (cloudState == CloudDetailState.HAS_EXPIRED) {
                if (subState == SubscribeType.CANCELED || subState == SubscribeType.EXPIRED || subState == SubscribeType.NO_SUBSCRIBE) {
                    stateTv.setText(R.string.has_expired);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setText(R.string.subscribe);
                    cloudBtn.setTextColor(Color.parseColor("#ff6600"));
                } else {
                    stateTv.setText(R.string.service_abnormal);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setText(R.string.examine);
                    cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
                }
                cloudBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderDetailWebViewActivity.startActivityForUpdateService(DNSDCameraLiveActivity.this, info.getCloudInfo(), info.getDevice().getAlias(),
                                ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
                    }
                });
            }
        } else {
            // Open service shows its expiry date formatted "yyyy.MM.dd" in the default locale; the
            // renew and purchase buttons open the update or add-service pages.
            switch (info.getCloudState()) {
                case OPENED_NORMAL:
                    cloudBtn.setText(R.string.renew);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setTextColor(Color.parseColor("#ff6600"));

                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                    String expireTimeStr = format.format(new Date(info.getCloudInfo().getExpireTime()));
                    stateTv.setText(expireTimeStr + " " + getString(R.string.expire));
                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderDetailWebViewActivity.startActivityForUpdateService(DNSDCameraLiveActivity.this, info.getCloudInfo(), info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
                        }
                    });
                    break;
                case NEAR_EXPIRE:
                    cloudBtn.setText(R.string.renew);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setTextColor(Color.parseColor("#ff6600"));
                    // Days left use integer division by 86,400,000 ms; e.g. 5.5 days left shows 5.
                    stateTv.setText(getString(R.string.near_expire, (info.getCloudInfo().getExpireTime() - System.currentTimeMillis()) / (24 * 3600 * 1000)));
                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderDetailWebViewActivity.startActivityForUpdateService(DNSDCameraLiveActivity.this, info.getCloudInfo(), info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
                        }
                    });
                    break;
                case HAS_EXPIRED:
                    cloudBtn.setText(R.string.renew);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setTextColor(Color.parseColor("#ff6600"));
                    stateTv.setText(R.string.has_expired);
                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderDetailWebViewActivity.startActivityForUpdateService(DNSDCameraLiveActivity.this, info.getCloudInfo(), info.getDevice().getAlias(),
                                    ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
                        }
                    });
                    break;
                case NOT_OPEN:
                    cloudBtn.setText(R.string.purchase);
                    cloudBtn.setVisibility(View.VISIBLE);
                    cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
                    stateTv.setText(R.string.dev_not_yet_open_cloud);
                    cloudBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderDetailWebViewActivity.startActivityForAddService(DNSDCameraLiveActivity.this, info.getDevice().getDeviceId(),
                                    ServiceTypeUtil.getServiceType(info.getDevice()), info.getDevice().getAlias(), ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
                        }
                    });
                    break;
                // Unsupported service hides the button and shows the unsupported text.
                case NOT_SUPPORT:
                    cloudBtn.setText(R.string.not_support);
                    cloudBtn.setVisibility(View.GONE);
                    stateTv.setText(R.string.not_support);
            }
        }
    }

    @Override
    public void onShowCloudStateComplete() {
    }

    @Override
    public void onLoadCloudStateFailed(String errorMsg) {

    }
}

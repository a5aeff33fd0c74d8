/*
 * Plays back recorded video for one device, taken from SystemValue.mDNDeviceList at
 * SystemValue.shix_position, either as a chain of cloud recordings or as a single SD-card file.
 * The choice is made by the intent's "playType" (2 means SD-card file). For cloud playback,
 * onCreate asks for the cloud state, and showCloudInfo then requests seven days of record lists.
 * showRecordList fills recordFileList and the calendar marks, and a drag on the time bar picks a
 * file and posts START_PLAY_RECORD to playRecordHandler. The presenter answers through
 * handleCloudStartVideo or handleSDStartVideo. Once showVideoState reports RUNNING, a one-second
 * Timer drives callTimeCount, which advances the play position, moves on to the next file, or
 * finishes the SD playback. Two main-thread Handlers share the play state fields, and
 * videoPresenter is rebuilt in onResume and for every new file.
 */
package com.velravik.video;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.velravik.video.util.ToastUtil;
import com.haibin.calendarview.CalendarView;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for the cloud/SD presenters, the cloud-state presenter and the date-picker
 * calendar. Fields it uses but does not declare, such as videoPresenter, device, device_id and
 * isPlaying, are inherited from BaseVideoActivity.
 */
public class DNCloudCameraLiveActivityTest extends BaseVideoActivity implements View.OnClickListener, View.OnTouchListener,
		ICloudSdPlayView, ICloudAndSdView, CloudStateView, CalendarView.OnDateSelectedListener,
		CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {

	private static final String TAG = "CameraLiveActivity";

	/**
	 * Message "what" codes handled by refreshUIHandler. They are separate from playRecordHandler's
	 * codes, so equal numbers on the two handlers do not clash.
	 */
	private static final int REFRESH_PLAY_TIME = 0;
	private static final int REFRESH_PLAY_STATUS = 1;
	private static final int REFRESH_DEVICE_STATUS = 2;
	private static final int REFRESH_TIMEBAR = 3;
	private static final int REFRESH_RECORD_TIME = 4;
	private static final int SHOW_CAMERA_DIRECTION = 5;

	/**
	 * Bundle keys carried by START_PLAY_RECORD messages: the file name, and the start time in
	 * time-bar seconds, which already include shixUtcOffset.
	 */
	private static final String PARAM_PLAY_FILE = "playFile";
	private static final String PARAM_PLAY_TIME = "playTime";

	/**
	 * START_PLAY_RECORD and START_PLAY_LIVE are message codes for playRecordHandler. Together with
	 * NO_RECORD_PLAY, PLAY_RECORD_ERROR and PLAY_VIDEO_OR_RECORD, they also travel as the Integer
	 * obj of a REFRESH_PLAY_STATUS message.
	 */
	private static final int START_PLAY_RECORD = 1;
	private static final int START_PLAY_LIVE = 2;
	private static final int NO_RECORD_PLAY = 3;

	private static final int PLAY_RECORD_ERROR = 4;

	private static final int PLAY_VIDEO_OR_RECORD = 5;
	private static final int QUERY_RECORD_FILE = 6;

	/**
	 * ONE_DAY_IN_MS works out to 24 * 60 * 60,000 = 86,400,000 ms. initTimeBar uses it to set the
	 * width of the time bar.
	 */
	private static long ONE_MINUTE_IN_MS = 60 * 1000;
	private static long ONE_HOUR_IN_MS = 60 * ONE_MINUTE_IN_MS;
	private static long ONE_DAY_IN_MS = 24 * ONE_HOUR_IN_MS;
	ICloudAndSDPresenter cloudAndSDPresenter;
	CloudStatePresenter cloudStatePresenter;
	private GestureDetector gestureDetector;
	private View lyHeader;
	private View rlTopBar;
	private View rlBottomBar;
	private LinearLayout llLoading;
	private ImageView ivVoice;
	private ImageView ivFullVoice;
	private ImageView ivRecord;
	private ImageView ivFullRecord;
	private ImageView ivSpeak;
	private ImageView ivFullSpeak;
	private TextView mDevAliasTv;
	private LinearLayout llRecordTips;
	private ImageView ivRecordTips;
	private TextView tvRecordTime;
	private int recordTime;
	private ResolutionPopupView resolutionPopView;
	private ScalableTimebarView vTimeBar;
	/**
	 * Cloud record segments grouped by the date string that CommonUtil.getDateTimeFromMillisecond
	 * gives for each record start. When the calendar is marked, each key's first three "-"
	 * separated parts are parsed as year, month and day.
	 */
	private Map<String, CopyOnWriteArrayList<RecordDataExistTimeSegment>> cloudDataMap = new HashMap<>();
	private Dialog dlgExit;
	private ImageView ivDirection;
	private ImageView ivLock;
	private ImageView ivFullLock;
	private ImageView ivMessage;
	private ImageView ivFullMessage;
	private TextView tvPlayStatusTips;
	private TextView tvVideoStatus;
	private TextView tvMiddleTime;
	// 重新播放
	private LinearLayout llPlayLive;
	private ImageView ivFullScreen;
	private ObjectAnimator topBarEnterAnim;
	private ObjectAnimator topBarExitAnim;
	private ObjectAnimator bottomBarEnterAnim;
	private ObjectAnimator bottomBarExitAnim;
	private AlphaAnimation alphaAnimation;
	private AudioManager audioManager;
	private int savedAudioMode;
	private boolean savedSpeakerphoneOn;
	private OptionsPickerView pvOptions;
	private Button cloudBtn;
	private Device dnSHIXDevice;
	private DeviceCloudInfo info;
	/**
	 * Counts calls to showRecordList. The calendar marks are published only on the call that
	 * brings it to exactly 7, matching the seven daily requests made in showCloudInfo.
	 */
	int testCount = 0;
	private boolean shixIsAudio = false;
	private boolean shixIsTalk = false;
	/**
	 * Offset in seconds added to device timestamps to get time-bar and display times; the default
	 * is 28,800 s. SD playback replaces it with the per-device value stored under "common.tz" plus
	 * the device id.
	 */
	private int shixUtcOffset = 8 * 60 * 60; /*官方时间为准，默认东8区*/
	/**
	 * Overwritten in showCloudInfo with i whole days in milliseconds, then read by the posted
	 * request that subtracts it from startTime.
	 */
	long ondaytime = 24 * 60 * 60 * 1000L;
	/**
	 * Today's local midnight in milliseconds, set in onCreate. It is the anchor from which the
	 * seven daily cloud record queries count back.
	 */
	long startTime;
	private TextView stateTv;
	private boolean isStartPlay = false;
	/**
	 * Set true when playback reports STARTED and cleared 2 s after RUNNING, STOPPED, START_FAIL or
	 * TIME_OUT. While it is true, time-bar drags are ignored.
	 */
	private boolean isLoading = false;
	private boolean isFullscreen = false;// 是否是全屏模式
	private int glVideoHeight = 0;// 视频画面播放的高度
	private boolean isShowOperatorView = false;
	/**
	 * Number of days the time bar spans, ending at the selected day.
	 */
	private int recordDays = 1;
	private boolean isLock = true;
	private String curPlayRecordFile;
	private List<RecordFile> recordFileList = new ArrayList<>();
	/**
	 * Index into recordFileList of the file now playing, or -1 when the last drag matched no file.
	 * callTimeCount moves it to the file that follows in time to chain files.
	 */
	private int curPlayRecordIndex = -1;
	/**
	 * True while the user is dragging the time bar. While it is set, callTimeCount neither chains
	 * files nor pushes play-time updates that would move the cursor.
	 */
	private boolean isTimeBarMoving = false;
	private boolean isFromPush = false;// 是否从消息推送界面直接进来的
	private OperatorClickListener operatorClickListener = new OperatorClickListener();
	private boolean isOnline = false;
	/**
	 * 横竖屏切换角度值变更监听器
	 */
	private OrientationEventListener mOrientationListener;
	int recordCount;
	Timer recordTimer;
	TimerTask recordTimerTask;
	private long lastRrefreshTime = System.currentTimeMillis();
	private CopyOnWriteArrayList<RecordDataExistTimeSegment> recordDataList = new CopyOnWriteArrayList<RecordDataExistTimeSegment>();
	/**
	 * Switched to UTC in onCreate. The times it formats already include shixUtcOffset, so the
	 * phone's own zone must not be applied a second time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	VideoDataType shixDataType;
	/**
	 * Last clock value from the REFRESH_TIMEBAR tick, in milliseconds: device-offset seconds
	 * multiplied by 1000.
	 */
	private long currentTime = 0;// 当前拖动指示条时间在一天中的时间数（毫秒）
	private PopupWindow popupWindow_group;
	private View popv_group;
	SPlayer splayer;
	private LinearLayout lyBackP;
	private TextView tvCancelP, tv_select_day, tvHeaderTitleP;
	private CalendarView mCalendarView;
	private boolean isAllowOrientationLand = true;
	private boolean isAllowOrientationPort = true;

	/**
	 * Play position in milliseconds, whatever the trailing note says: it is set to seconds × 1000
	 * and grows by 1000 on every timer tick. For cloud files it is in offset-shifted time-bar
	 * time; for SD files it is the raw file time.
	 */
	private long currentPlayRecordTime = 0L;// 当前播放到第几秒
	/**
	 * Length of the current file in seconds. It is end minus start, and the SD path adds 5 s on
	 * top.
	 */
	private long currentFileTimeLen = 0L;// 该视频文件长度（秒）

	/**
	 * Read from the intent extra "playType". Many methods branch on the value 2 to skip the time
	 * bar, the cloud queries and the cloud-state panel.
	 */
	private int playType = 0;// 播放类型：2--SD录像回放，其它--云录像回放
	private RecordFile recordFile;// SD录像回放时需要的录像文件信息


	/**
	 * Tints the status bar with the given color resource. Below Android M the dark-mode icon call
	 * is made only on Flyme 4+ or MIUI 6+ and is followed by the three-argument tint; other pre-M
	 * systems get only the two-argument tint, and M and later get both calls.
	 */
	public void setStatusBarColor(int rid) {
		// 6.0系统以下，版本支持，亦采用setStatusBarDarkMode()方法。
		if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				&& (SystemBarHelper.isFlyme4Later() || SystemBarHelper.isMIUI6Later())) {
			SystemBarHelper.setStatusBarDarkMode(this);
			SystemBarHelper.tintStatusBar(this, getResources().getColor(rid), 0f);
		} else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			SystemBarHelper.tintStatusBar(this, getResources().getColor(rid));
		} else {
			SystemBarHelper.setStatusBarDarkMode(this);
			SystemBarHelper.tintStatusBar(this, getResources().getColor(rid), 0f);
		}
	}


	/**
	 * Binds the views and builds the exit dialog and message picker. It must run after onCreate
	 * has set dnSHIXDevice and playType, since it reads the device alias and hides the cloud
	 * widgets when playType is 2.
	 */
	protected void initViews() {
		CommonUtil.Log(1,"initViews");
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

		stateTv= (TextView) findViewById(R.id.tv_cloud_state);
		cloudBtn = (Button) findViewById(R.id.cloud_btn);

		((TextView) rlTopBar.findViewById(R.id.tvDeviceName)).setText(dnSHIXDevice.getAlias());

		initExitDialog();
		initOptionsPickerView();

		// SD playback shows a single file, so the status tips, the time bar and the cloud service
		// panel are hidden.
		if (playType == 2) {// SD录像回放时，隐藏状态提示、时间条和云服务状态
			tvPlayStatusTips.setVisibility(View.GONE);
			vTimeBar.setVisibility(View.GONE);
			findViewById(R.id.Relay_CloudStatus).setVisibility(View.GONE);

		}
	}

	/**
	 * Operator buttons (voice, record, screenshot, resolution, message, speak) go to
	 * OperatorClickListener, which acts only while isPlaying. Navigation views (full screen,
	 * replay, back) go to this activity's onClick.
	 */
	protected void initEvents() {

		CommonUtil.Log(1,"initEvents");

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

		// Resolution changes are only logged; no stream setting is changed here.
		resolutionPopView.setResolutionStatusListener(new ResolutionPopupView.ResolutionStatusListener() {
			@Override
			public void onResolutionChanged(int resolution) {
				Log.d("SHIX", "SHIX  resolution:" + resolution);
			}
		});
	}

	/**
	 * The order of steps matters. playType and dnSHIXDevice are read before initViews, which uses
	 * both. initTimeBar sets up the time bar before the presenters can deliver records. The
	 * extend-data callback is registered before the state queries go out.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_live_dn_cloud);
		isLoading = false;
		// Defaults to 0 when the extra is absent, which selects cloud playback.
		playType = getIntent().getIntExtra("playType", 0);
		dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
		// SD playback takes its file from the "playRecordFile" extra and starts the position at
		// the file start. Example: start 1000 s and end 1060 s give currentPlayRecordTime
		// 1,000,000 ms and currentFileTimeLen 65 s.
		if (playType == 2) {
			shixUtcOffset = CommonUtil.GetCommonShareIntValue(this, "common.tz" + dnSHIXDevice.getDeviceId(), shixUtcOffset);
			recordFile = (RecordFile) getIntent().getSerializableExtra("playRecordFile");
			shixDataType = VideoDataType.DISK;
			currentPlayRecordTime = recordFile.getStartTime() * 1000L;
			currentFileTimeLen = recordFile.getEndTime() - recordFile.getStartTime() + 5;
			CommonUtil.Log2(1, "SDPlay shixUtcOffset:" + shixUtcOffset + "   currentPlayRecordTime:" + currentPlayRecordTime + " currentFileTimeLen:" + currentFileTimeLen);
		} else {
			shixDataType = VideoDataType.CLOUD;
		}

		CommonUtil.Log(1, "shixDataType:" + shixDataType);
		SystemValue.isInListingOrPlay = true;

		// Shifts the current time back by the zone and daylight offsets to get a UTC instant; the
		// result is only logged.
		Calendar cal1 = Calendar.getInstance();
		int zoneOffset = cal1.get(Calendar.ZONE_OFFSET);
		int dstOffset = cal1.get(Calendar.DST_OFFSET);
		cal1.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		Log.e(TAG, "Zone 0-1:" + cal1.getTimeInMillis());

		// The device is treated as online here, so time-bar drags and the replay button always
		// act.
		device = dnSHIXDevice;
		device_id = dnSHIXDevice.getDeviceId();
		isOnline = true;
		shixIsAudio = false;
		shixIsTalk = false;


		// The back button gets this activity as click listener here as well as through rlTopBar in
		// initEvents; both lead to the exit dialog in onClick.
		findViewById(R.id.ivBack).setOnClickListener(this);
		initViews();
		initEvents();
		initExitPopupWindow_Group();
		splayer = (SPlayer) findViewById(R.id.splayer);

		TextView tv = (TextView) findViewById(R.id.tvHeaderTitle);
		tv.setText(dnSHIXDevice.getAlias());

		// Makes dateFormat print offset-shifted times as they are, without adding the phone's
		// zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		initAnim();
		// Sets the bar and selectDate to today until a calendar date is picked. For cloud
		// playback it also starts the one-second REFRESH_TIMEBAR clock.
		Calendar today = Calendar.getInstance();
		initTimeBar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		initPlayer();

		// Local midnight of today. showCloudInfo counts its seven daily record queries back from
		// this value.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		startTime = calendar.getTimeInMillis();


		// Must be unregistered in onDestroy with the same callback object.
		registerCallback(dnSHIXDevice.getDeviceId(), callback);
		Log.d("SHIX", "SHIX1 registerCallback  ID:" + dnSHIXDevice.getDeviceId());

		// For cloud playback, getCloudState answers through showCloudInfo, which starts the
		// record-list queries. For SD playback (playType 2) no state query is made and onResume
		// starts the file directly.
		cloudAndSDPresenter = new CloudAndSdPresenter( this, shixDataType);
		cloudAndSDPresenter.setData(device_id);//传入当前的设备的id

		if (playType != 2) {
			if (shixDataType == VideoDataType.CLOUD) {
				cloudAndSDPresenter.getCloudState();// 获取云服务状态
			} else if (shixDataType == VideoDataType.DISK) {
				cloudAndSDPresenter.getSDState();// 获取SD卡状态
			}
		}
		isStartPlay = false;

		// Puts audio in communication mode with Bluetooth SCO off and the speakerphone on. The
		// voice icons start muted, and sound begins only when the user taps voice.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		savedAudioMode = audioManager.getMode();
		savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);
		// 打开扬声器
		audioManager.setSpeakerphoneOn(true);

		ivVoice.setImageResource(R.drawable.preview_icon_voice_mute);
		ivFullVoice.setImageResource(R.drawable.preview_full_icon_voice_mute);
		shixIsAudio = false;

		// Only cloud playback gets a cloud-state presenter; onResume checks it for null before
		// loading the cloud service panel.
		if (playType != 2) {
			cloudStatePresenter = new CloudStatePresenterImpl(this);
		}
	}

	/**
	 * Routes extend-data messages for deviceId to callback through the SDK's dispatcher.
	 */
	private void registerCallback(String deviceId, OnExtendDataCallback callback) {
		Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(deviceId, callback);
	}

	private void unregisterCallback(String deviceId, OnExtendDataCallback callback) {
		Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(deviceId, callback);
	}

	/**
	 * Turns the payload into a String with the platform charset and parses it as JSON, reading
	 * "cmd" and "result". A payload that is not JSON, or that lacks either key, makes getInt or
	 * the constructor throw a JSONException, which is caught and printed.
	 */
	final OnExtendDataCallback callback = new OnExtendDataCallback() {
		@Override
		public void onRecieve(String deviceId, MsgType msgType, byte[] data) {
			Log.i("SHIX", "SHIX1 recive id:" + deviceId + "\n type:" + msgType + "\nLen:" + data.length + "\n" + new String(data));
			String dataStr = new String(data);
			JSONObject dataJson;
			try {
				dataJson = new JSONObject(dataStr);
				Log.d("SHIX", "SHIX1 cmd:" + dataJson.getInt("cmd"));
				int result = dataJson.getInt("result");
				if (result == 0) {
					dataStr.length();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};


	private void initPlayer() {
	}




	/**
	 * Playback is stopped only if a stream was started and the presenter still exists; onPause may
	 * already have done this and cleared the presenter. The play timer is cancelled in every case,
	 * and the shared SystemValue flags are reset.
	 */
	@Override
	protected void onDestroy() {
		CommonUtil.Log(1, "SHIX1 unregisterCallback");
		unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
		if (videoPresenter != null && isStartPlay) {
			videoPresenter.stopVideo();
			videoPresenter.stopAudio();
			videoPresenter.stopTalk();
			videoPresenter.stopVideoData();
			videoPresenter = null;
		}

		stopTimer();
		refreshUIHandler.removeCallbacksAndMessages(null);
		playRecordHandler.removeCallbacksAndMessages(null);
		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
			audioManager.setMode(savedAudioMode);
		}
		SystemValue.isInListingOrPlay = false;
		SystemValue.isHeartBeatSend = 0;

		super.onDestroy();
	}

	/**
	 * Maps the sensor angle to a requested orientation. 0–57 and 306–359 give portrait, 125–236
	 * give reverse portrait, and 58–124 and 237–305 give landscape. Example: 90 requests
	 * SENSOR_LANDSCAPE if that is not already set and isAllowOrientationLand is true.
	 * OrientationEventListener reports -1 when the device lies flat, which matches neither branch.
	 */
	private final void startScreenListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				Log.e(TAG, "rotation:" + rotation);
				int currentOrientation = getRequestedOrientation();
				if (((rotation >= 0) && (rotation <= 57)) || (rotation >= 306) ||
						((rotation >= 125) && (rotation <= 236))) {
					// Reaching a portrait angle allows landscape again, undoing a block set by the
					// back key or the full-screen button.
					isAllowOrientationLand = true;
					if ((currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
							&& (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
							&& isAllowOrientationPort) {
						if ((rotation >= 125) && (rotation <= 236)) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
					}
				} else if (((rotation >= 58) && (rotation < 125)) || ((rotation >= 237) && (rotation < 306))) {
					isAllowOrientationPort = true;
					if ((currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
							&& isAllowOrientationLand) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}
				}
			}
		};

		mOrientationListener.enable();
	}

	/**
	 * Called only when the activity handles orientation changes itself; otherwise the activity is
	 * recreated. It hides the bottom bar and then matches full-screen mode to the new orientation.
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
	 * A new VideoPresenter is built on every resume, because onPause drops the old one after
	 * playback has started. It is sized to the screen width at a 16:9 ratio.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		videoPresenter = new VideoPresenter(this, shixDataType, splayer);
		DisplayMetrics displayMetrics = getDisplayMetrics();
		videoPresenter.setData(device_id);
		cloudAndSDPresenter.setData(device_id);
		videoPresenter.initPlay(displayMetrics.widthPixels, 16f / 9f, ScreenType.One);


		// The SD file name must be decimal digits holding the file start in seconds, or parseLong
		// throws. getSDPlayerInfo answers through handleSDStartVideo, which starts the stream.
		if (playType == 2) {
			String playFile = recordFile.getFileName();
			curPlayRecordFile = playFile;
			long filetime = Long.parseLong(playFile);
			CommonUtil.Log(1, "SD回放文件文件时间：" + filetime);
			cloudAndSDPresenter.getSDPlayerInfo(filetime, 1);
			CommonUtil.Log(1, "SD回放文件：" + playFile);
		}

		// loadCloudState answers through onShowCloudState, which fills the cloud service panel.
		if (cloudStatePresenter != null && playType != 2 && null != dnSHIXDevice) {
			List<Device> mMyVideoDevices = new ArrayList<>();
			mMyVideoDevices.add(dnSHIXDevice);
			cloudStatePresenter.loadCloudState(mMyVideoDevices);
		}
	}

	/**
	 * Stops and drops the presenter only once a stream has started; onResume builds a fresh one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (videoPresenter != null && isStartPlay) {
			videoPresenter.stopVideo();
			videoPresenter.stopAudio();
			videoPresenter.stopTalk();
			videoPresenter.stopVideoData();
			videoPresenter = null;
		}
	}

	/**
	 * Date of the time bar as "yyyy-MM-dd". It is shown in tvPlayStatusTips when a record starts
	 * or none is found.
	 */
	private String selectDate = "";

	/**
	 * 指示条部分
	 *
	 * @param y 年
	 * @param m 月（从0开始）
	 * @param d 日
	 */
	private void initTimeBar(int y, int m, int d) {
		// Month and day are zero-padded. Example: y=2018, m=7, d=10 gives "2018-08-10", because m
		// is zero-based.
		String strM = "" + (m + 1);
		if (m + 1 < 10) {
			strM = "0" + (m + 1);
		}
		String strD = "" + d;
		if (d < 10) {
			strD = "0" + d;
		}
		 selectDate = y + "-" + strM + "-" + strD;

		Calendar c1 = Calendar.getInstance();
		// Hour 24 rolls over to 00:00 of the next day, so c1 is the end of the selected day in
		// local time.
		c1.set(y, m, d, 24, 0, 0);// 结束时间：当天24点
		// The right end is that instant plus the device offset, minus one second. The left end is
		// recordDays days earlier plus one second, so with recordDays 1 the bar covers the
		// selected day shifted by shixUtcOffset. The cursor starts at the left end.
		long timebarRightEndPointTime = c1.getTimeInMillis() + shixUtcOffset * 1000 - 1000;// 右端为当天结束时间
		long timebarLeftEndPointTime = timebarRightEndPointTime - recordDays * ONE_DAY_IN_MS + 1000;// 左端为前n天
		long timabarCursorCurrentTime = timebarLeftEndPointTime;


		vTimeBar.setUtcOffset(shixUtcOffset);
		CommonUtil.Log2(1, "SHIX2 shixUtcOffset:" + shixUtcOffset);
		vTimeBar.initTimebarLengthAndPosition(timebarLeftEndPointTime, timebarRightEndPointTime, timabarCursorCurrentTime);

		vTimeBar.setOnBarMoveListener(new ScalableTimebarView.OnBarMoveListener() {
			@Override
			public void onBarMove(long screenLeftTime, long screenRightTime, long currentTime) {
				// While the bar is dragged, pending play requests and clock or position updates
				// are cancelled so they cannot start a file or move the cursor under the finger.
				// Only the cursor time is shown.
				if (!isLoading) {
					playRecordHandler.removeCallbacksAndMessages(null);
					refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
					refreshUIHandler.removeMessages(REFRESH_PLAY_TIME);
					isTimeBarMoving = true;
					tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
				}
			}

			@Override
			public void OnBarMoveFinish(long screenLeftTime, long screenRightTime, long currentTime, boolean isLiveTime) {
				// On release, the cursor time is matched against the record list. A matching file
				// is played from that point; otherwise the next file inside the visible range is
				// played; if there is none, "no record" is shown.
				if (!isLoading) {
					isTimeBarMoving = false;
					tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
					CommonUtil.Log(1, "screen left time:" + screenLeftTime
							+ ", screenRightTime:" + screenRightTime
							+ ", currentTime:" + currentTime);
					if (!isOnline) {
						Log.e(TAG, "device is offline.");
					} else {
						if (!isLiveTime) {
							// 根据currentTime来判断回放
							// 从录像列表中取一个录像回放
							long playTime = currentTime / 1000;
							CommonUtil.Log(1, "screen left time:" + screenLeftTime
									+ ", screenRightTime:" + screenRightTime
									+ ", currentTime:" + currentTime
									+ "  playTime:" + playTime);
							Log.e(TAG, "playTime:" + playTime);
							// Example: with offset 28,800 s, a file with start 1000 and end 1060
							// covers bar seconds 29,800 to 29,859. A drop at 29,830 selects it
							// with playTime 29,830 and a file length of 60.
							int playIndex = -1;
							String playRecordFile = null;
							for (int i = 0; i < recordFileList.size(); i++) {
								RecordFile videoFile = recordFileList.get(i);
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

							// The 500 ms delay lets a quick new drag cancel this request, since
							// onBarMove removes all pending playRecordHandler messages.
							if (curPlayRecordIndex != -1) {
								Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
								Bundle bundle = new Bundle();
								bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
								bundle.putLong(PARAM_PLAY_TIME, playTime);
								msg.setData(bundle);
								playRecordHandler.sendMessageDelayed(msg, 500);
							} else {
								// 当前时间不在任何录像中，则取当前时间之后、屏幕右端之前的第一个录像文件
								for (int i = 0; i < recordFileList.size(); i++) {
									// Fallback: takes the first file in list order that starts at
									// or after the cursor and ends before the screen's right edge,
									// and moves playTime to that file's start. List order is the
									// order in which records arrived in showRecordList; nothing
									// here sorts them by time.
									RecordFile videoFile = recordFileList.get(i);
									if (videoFile.getStartTime() + shixUtcOffset >= playTime
											&& videoFile.getEndTime() + shixUtcOffset <= (screenRightTime / 1000)) {
										curPlayRecordIndex = i;
										curPlayRecordFile = videoFile.getFileName();
										playTime = videoFile.getStartTime() + shixUtcOffset;
										currentFileTimeLen = videoFile.getEndTime() - videoFile.getStartTime();
										break;
									}
								}
								if (curPlayRecordIndex != -1) {
									Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
									Bundle bundle = new Bundle();
									bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
									bundle.putLong(PARAM_PLAY_TIME, playTime);
									msg.setData(bundle);
									playRecordHandler.sendMessageDelayed(msg, 500);
								} else {
									refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, NO_RECORD_PLAY).sendToTarget();
								}
							}
						} else {
							// START_PLAY_LIVE only logs in playRecordHandler.
							playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
						}
					}
				}
			}
		});


		// Only the end of a scale gesture matters here: it clears isTimeBarMoving.
		vTimeBar.setOnBarScaledListener(new ScalableTimebarView.OnBarScaledListener() {
			@Override
			public void onBarScaled(long screenLeftTime, long screenRightTime, long currentTime) {

			}

			@Override
			public void onBarScaleFinish(long screenLeftTime, long screenRightTime, long currentTime) {
				isTimeBarMoving = false;
			}
		});

		// Starts the self-rescheduling REFRESH_TIMEBAR clock for cloud playback; START_PLAY_RECORD
		// and onBarMove remove it.
		if (playType != 2) {
			refreshUIHandler.obtainMessage(REFRESH_TIMEBAR).sendToTarget();
		}
	}

	/**
	 * Both dialog buttons are handled in onClick: tvCancel closes the dialog, and tvExit clears
	 * both handlers and finishes.
	 */
	private void initExitDialog() {
		dlgExit = new Dialog(this, R.style.customDialog);
		dlgExit.setContentView(R.layout.dialog_exit_play);
		dlgExit.findViewById(R.id.tvCancel).setOnClickListener(this);
		dlgExit.findViewById(R.id.tvExit).setOnClickListener(this);

	}

	/**
	 * The alpha animation blinks the recording dot every 500 ms, reversing without end, until
	 * hideRecordTimeTips clears it. The four bar animations slide the full-screen top and bottom
	 * bars in and out in onTouch.
	 */
	private void initAnim() {
		alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);

		topBarEnterAnim = AnimationUtil.translateFromTop(rlTopBar, true);
		topBarExitAnim = AnimationUtil.translateFromTop(rlTopBar, false);
		bottomBarEnterAnim = AnimationUtil.translateFromBottom(rlBottomBar, true);
		bottomBarExitAnim = AnimationUtil.translateFromBottom(rlBottomBar, false);
	}

	private ArrayList<String> msgList;

	/**
	 * Builds a single-column picker holding one message string. Picking an entry only logs its
	 * index and closes the picker.
	 */
	private void initOptionsPickerView() {
		pvOptions = new OptionsPickerView(this);
		pvOptions.setCancelable(true);

		msgList = new ArrayList<String>();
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
	 * Always hides both bars and marks them as not shown, then shows the bottom bar only in full
	 * screen. The parameter shadows the field of the same name, so callers must update
	 * isFullscreen themselves.
	 */
	private void toggleFullscreen(boolean isFullscreen) {
		rlTopBar.setVisibility(View.GONE);
		rlBottomBar.setVisibility(View.GONE);

		isShowOperatorView = false;
		FrameLayout.LayoutParams lp;
		// Full screen hides the header and the full-screen button, makes the status bar
		// transparent and sets the window's FLAG_FULLSCREEN.
		if (isFullscreen) {
			rlBottomBar.setVisibility(View.VISIBLE);
			lyHeader.setVisibility(View.GONE);
			ivFullScreen.setVisibility(View.GONE);
			// 全屏后隐藏状态栏
			setStatusBarColor(android.R.color.transparent);
			//隐藏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;// 顶部横向居中
		} else {
			// The windowed layout restores the header, the full-screen button and the yellow
			// status bar, and clears FLAG_FULLSCREEN.
			lyHeader.setVisibility(View.VISIBLE);
			ivFullScreen.setVisibility(View.VISIBLE);
			setStatusBarColor(R.color.yellow);
			//显示
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, glVideoHeight);
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;// 顶部横向居中
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack: {
				// clickRecord toggles local recording, so it is called only while recording is
				// STARTED or RUNNING, which stops it before the exit dialog appears.
				if (videoPresenter != null) {
					switch (videoPresenter.getRecordState()) {
						case STARTED:
						case RUNNING:
							videoPresenter.clickRecord();
							ivRecord.setImageResource(R.drawable.icon_record);
							ivFullRecord.setImageResource(R.drawable.icon_fullscreen_movie);
							hideRecordTimeTips();
							break;
						case IDLE:
						case STOPPED:
							break;
					}
				}
				dlgExit.show();
			}
			break;
			case R.id.ivFullScreen: {
				// The orientation is fixed to match the mode, and the allow flags keep the sensor
				// listener from turning it back. Entering full screen blocks portrait; leaving it
				// blocks landscape.
				isFullscreen = !isFullscreen;
				toggleFullscreen(isFullscreen);
				setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isAllowOrientationLand = isFullscreen;
				isAllowOrientationPort = isFullscreen ? false : true;
			}
			break;
			case R.id.llPlayLive: {
				// 播放直播
				if (isOnline) {
					// Only logs in playRecordHandler, because START_PLAY_LIVE does nothing more
					// there.
					playRecordHandler.obtainMessage(START_PLAY_LIVE).sendToTarget();
				}
			}
			break;
			case R.id.tvCancel:
				dlgExit.dismiss();
				break;
			case R.id.tvExit:
				// Queued play and UI messages are cleared before finish so none of them runs
				// against a closing activity.
				refreshUIHandler.removeCallbacksAndMessages(null);
				playRecordHandler.removeCallbacksAndMessages(null);
				dlgExit.dismiss();
				finish();
				CommonUtil.Log2(1, "SDView finish()2");
				break;
			case R.id.lyBackP:
				// The calendar popup's back area closes the whole activity, not only the popup.
				finish();
				break;
			case R.id.tvCancelP:
				if (popupWindow_group != null) {
					popupWindow_group.dismiss();
				}
				break;
		}
	}

	/**
	 * 打开音频播放
	 */
	private void startPlayAudio() {
		// Needs a non-null videoPresenter. It is reached only through OperatorClickListener while
		// isPlaying. shixIsAudio is remembered so that the next file started in
		// handleCloudStartVideo or handleSDStartVideo turns sound back on.
		ivVoice.setImageResource(R.drawable.icon_voice);
		ivFullVoice.setImageResource(R.drawable.icon_fullscreen_voice);
		videoPresenter.startAudio();
		shixIsAudio = true;
	}

	/**
	 * 停止音频播放
	 */
	private void stopPlayAudio() {
		// Mirrors startPlayAudio: shows the muted icons and stops device audio.
		ivVoice.setImageResource(R.drawable.preview_icon_voice_mute);
		ivFullVoice.setImageResource(R.drawable.preview_full_icon_voice_mute);
		videoPresenter.stopAudio();
		shixIsAudio = false;
	}

	/**
	 * 打开talk
	 */
	private void startTalk() {

		// Starts two-way talk and shows the pressed talk icons; shixIsTalk drives the toggle in
		// OperatorClickListener.
		ivFullSpeak.setImageResource(R.drawable.preview_icon_talk_white_pre);
		ivSpeak.setImageResource(R.drawable.preview_icon_talk_pre);
		videoPresenter.startTalk();
		shixIsTalk = true;
	}

	/**
	 * 关闭talk
	 */
	private void stopTalk() {
		// Stops talk and restores the idle talk icons.
		ivFullSpeak.setImageResource(R.drawable.preview_icon_talk_white);
		ivSpeak.setImageResource(R.drawable.preview_icon_talk);
		videoPresenter.stopTalk();
		shixIsTalk = false;
	}


	/**
	 * 显示录像计时刷新
	 */
	private void showRecordTimeTips() {
		// Resets the counter to 0 and schedules the first tick after one second.
		// REFRESH_RECORD_TIME then reschedules itself every second until hideRecordTimeTips
		// removes it.
		llRecordTips.setVisibility(View.VISIBLE);
		Message msg = refreshUIHandler.obtainMessage(REFRESH_RECORD_TIME);
		refreshUIHandler.sendMessageDelayed(msg, 1000);
		tvRecordTime.setText("00:00");
		recordTime = 0;
		ivRecordTips.startAnimation(alphaAnimation);
	}

	/**
	 * 隐藏录像计时刷新
	 */
	private void hideRecordTimeTips() {
		// Stops the blinking dot and the one-second counter loop together, so the counter cannot
		// keep running behind a hidden tip.
		ivRecordTips.clearAnimation();
		refreshUIHandler.removeMessages(REFRESH_RECORD_TIME);
		llRecordTips.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the video area toggles the full-screen bars only in full screen. The touch is
		// always consumed.
		switch (v.getId()) {
			case R.id.glVideo:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isFullscreen) {
						if (isShowOperatorView) {
							topBarExitAnim.start();
							bottomBarExitAnim.start();
						} else {
							topBarEnterAnim.start();
							bottomBarEnterAnim.start();
						}

						// The flag flips after the animations start, so the next touch runs the
						// opposite pair.
						isShowOperatorView = !isShowOperatorView;
					}
				}
				break;
		}
		return true;
	}

	/**
	 * 按下键盘
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; other keys go to the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In full screen, back returns to portrait and blocks landscape. The sensor listener
			// allows landscape again once the device is turned to a portrait angle.
			if (isFullscreen) {// 如果是全屏模式，则返回非全屏模式
				isFullscreen = false;
				toggleFullscreen(false);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isAllowOrientationLand = false;
			} else {
				// As with the back button, an active recording is stopped before the exit dialog
				// is shown.
				if (videoPresenter != null) {
					switch (videoPresenter.getRecordState()) {
						case STARTED:
						case RUNNING:
							videoPresenter.clickRecord();
							ivRecord.setImageResource(R.drawable.icon_record);
							ivFullRecord.setImageResource(R.drawable.icon_fullscreen_movie);
							hideRecordTimeTips();
							break;
						case IDLE:
						case STOPPED:
							break;
					}
				}
				dlgExit.show();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void handleCloudStartVideo(CloudRecordDevice cloudRecordDevice, int code) {
		CommonUtil.Log(1, "handleCloudStartVideo code:" + code);
		// A code of 0 means the presenter returned playable cloud data. The stream is then
		// prepared and started, and audio is resumed if the user had it on. Any other code only
		// shows a toast, and isStartPlay is left unchanged.
		if (code == 0) {
			if (videoPresenter == null) {
				return;
			}
			videoPresenter.setCloudPlayData(cloudRecordDevice);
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
	public void handleSDStartVideo(SdRecordDevice sdRecordDevice) {
		// The presenter is null-checked because onPause may have dropped it before the SD data
		// arrived.
		CommonUtil.Log(1, "handleSDStartVideo");
		if (videoPresenter != null) {
			videoPresenter.setSDRecordData(sdRecordDevice);
			videoPresenter.prepare();
			videoPresenter.startVideo();
			if (shixIsAudio) {
				videoPresenter.startAudio();
			}
			isStartPlay = true;
		}
	}

	@Override
	public void showSDState(GetBaseInfoResponse getBaseInfoResponse) {
		// Only logged; the SD state is not used here.
		CommonUtil.Log(1,"showSDState");
	}

	/*如果云录像关闭了，提示*/
	@Override
	public void showCloudInfo(DeviceCloudInfo cloudInfo) {
		// Only cloud playback queries records. Cloud states that are open or near expiry trigger
		// seven daily record requests; any other state shows a toast.
		CommonUtil.Log(1, "showCloudInfo");
		if (playType != 2) {
			CloudDetailState state = cloudInfo.getCloudState();
			switch (state) {
				case NEAR_EXPIRE:
				case OPENED_NORMAL://云存储服务正常开启状态
					// The requests are posted from a background thread, 500 ms apart, for today
					// and the six days before. Each is run on the UI thread against the presenter.
					new Thread() {
						@Override
						public void run() {
							super.run();
							for (int i = 0; i < 7; i++) {
								// Example: i=6 gives 6 × 86,400,000 = 518,400,000 ms, which still
								// fits the int arithmetic used here.
								ondaytime = 1 * 24 * 60 * 60 * 1000 * i;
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
				default:
					ToastUtil.showToast(this, "state of cloud service is not normal");
					break;
			}
		}
	}

	@Override
	public void showRecordList(ArrayList<CloudRecordInfo> recordList) {
		// Each call adds one day's records. The call count in testCount decides when the calendar
		// marks are built.
		CommonUtil.Log(1, "showRecordList");
		if (playType != 2) {

			if (recordList != null && recordList.size() > 0) {
				for (int i = 0; i < recordList.size(); i++) {
					// Converts each cloud record, given as start and length in milliseconds, to a
					// RecordFile in seconds. The file name is the start in milliseconds as a
					// decimal string, which callTimeCount later parses. Example: start 1,000,000
					// ms and length 60,000 ms give start 1000 s, end 1060 s and name "1000000".
					RecordFile recordFile = new RecordFile();
					recordFile.setFileName("" + recordList.get(i).getStartTime());
					recordFile.setStartTime(recordList.get(i).getStartTime() / 1000);
					recordFile.setEndTime(recordList.get(i).getStartTime() / 1000 + recordList.get(i).getTimeLen() / 1000);
					CommonUtil.Log2(1,"SHIXCLOUD time Y:" + CommonUtil.getDateTimeFromMillisecond(recordList.get(i).getStartTime()));
					recordFile.setFileType(4);
					// Segments are stored in milliseconds under their date key so that each day's
					// coverage can be marked on the calendar.
					String key = CommonUtil.getDateTimeFromMillisecond(recordList.get(i).getStartTime());
					CopyOnWriteArrayList<RecordDataExistTimeSegment> recordDataListSHIX = cloudDataMap.get(key);
					if (recordDataListSHIX == null) {
						recordDataListSHIX = new CopyOnWriteArrayList<RecordDataExistTimeSegment>();
						recordDataListSHIX.add(new RecordDataExistTimeSegment(recordFile.getStartTime() * 1000, recordFile.getEndTime() * 1000, recordFile.getFileType()));
						cloudDataMap.put(key, recordDataListSHIX);
					} else {
						recordDataListSHIX.add(new RecordDataExistTimeSegment(recordFile.getStartTime() * 1000, recordFile.getEndTime() * 1000, recordFile.getFileType()));
					}
					// Records are appended in arrival order, and nothing here sorts them or
					// removes duplicates. The time-bar search walks this list in that order;
					// next-file chaining picks the entry that starts soonest after the current one.
					recordFileList.add(recordFile);
				}
			}

			// The empty-list case still counts, so the calendar is built after the seventh reply
			// even if some days had no records.
			testCount++;
			if (testCount == 7) {
				CommonUtil.Log2(1, "SHIXCLOUD time cloudDataMap.size" + cloudDataMap.size());
				// Posted with runOnUiThread so the calendar view is touched on the UI thread,
				// whichever thread delivers the list.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
						Iterator<String> iter = cloudDataMap.keySet().iterator();

						while (iter.hasNext()) {
							String key = iter.next();
							CommonUtil.Log2(1, "SHIXCLOUD time cloudDataMap.key:" + key);
							// Keys with a "-" after the first character are split into year, month
							// and day and marked with the given color and scheme text. The map key
							// is the scheme calendar's toString.
							if (key.indexOf("-") > 0) {
								String[] test = key.split("-");
								map.put(getSchemeCalendar(Integer.parseInt(test[0]), Integer.parseInt(test[1]), Integer.parseInt(test[2]),
										0xFF40db25, "假").toString(),
										getSchemeCalendar(Integer.parseInt(test[0]), Integer.parseInt(test[1]), Integer.parseInt(test[2]),
												0xFF40db25, "假"));
							}
						}
						mCalendarView.setSchemeDate(map);
					}
				});
			}
		}
	}

	/**
	 * Builds a calendar-view day carrying a scheme color and label; setSchemeDate uses these to
	 * mark dates that have records.
	 */
	private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
		com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
		calendar.setYear(year);
		calendar.setMonth(month);
		calendar.setDay(day);
		calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
		calendar.setScheme(text);
		return calendar;
	}

	@Override
	public void selectDateTime(long l) {
		// Only logged.
		CommonUtil.Log(1,"selectDateTime:" +l);
	}

	/**
	 * Current time in seconds, shifted by the device offset. Example: 1,700,000,000 plus 28,800
	 * gives 1,700,028,800.
	 */
	private long getCurrentTimeSec(){
		Log.e(TAG, "getCurrentTimeSec(): System:"+System.currentTimeMillis()/1000+", utc offset:"+shixUtcOffset);
		return  System.currentTimeMillis() / 1000 + shixUtcOffset;
	}

//	***************************【handler】***************************
	private Handler refreshUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread. It updates the play clock, the status text and the
			// recording counter, and some cases reschedule themselves every second.
			switch (msg.what) {
				// obj is a Long in milliseconds. Cloud times already include the offset, so they
				// are shown directly and move the cursor. SD times are raw, so the offset is added
				// for display only, and the hidden time bar is not moved.
				case REFRESH_PLAY_TIME: {
					long time = (Long) msg.obj;
					if (playType!=2) {
						tvMiddleTime.setText(dateFormat.format(new Date(time)));
						vTimeBar.setCurrentTimeInMillisecond(time);
					}else{
						tvMiddleTime.setText(dateFormat.format(new Date(shixUtcOffset * 1000+time)));
					}
					// Zeroes this shared SystemValue counter on every play-time update, as the
					// other play ticks do.
					SystemValue.iTimeCountMaxWork = 0;
				}
				break;
				case REFRESH_PLAY_STATUS:
					// obj is one of the play status codes. START_PLAY_RECORD and START_PLAY_LIVE
					// change nothing on screen.
					int status = (Integer) msg.obj;
					switch (status) {
						case START_PLAY_RECORD:
							break;
						case START_PLAY_LIVE:
							break;
						case PLAY_RECORD_ERROR: {
							llLoading.setVisibility(View.INVISIBLE);
							tvVideoStatus.setText(getString(R.string.play_record_error));
							tvVideoStatus.setVisibility(View.VISIBLE);
						}
						break;
						// Shows the selected date and the no-record message, and hides the replay
						// button.
						case NO_RECORD_PLAY: {
							tvPlayStatusTips.setText(selectDate);
							tvVideoStatus.setText(getString(R.string.play_record_no_record_file));
							tvVideoStatus.setVisibility(View.VISIBLE);
							llPlayLive.setVisibility(View.INVISIBLE);
						}
						break;
						case PLAY_VIDEO_OR_RECORD: {
							llLoading.setVisibility(View.INVISIBLE);
						}
						break;
					}
					break;
				case REFRESH_DEVICE_STATUS: {
					tvVideoStatus.setText(getString(R.string.device_offline));
					tvVideoStatus.setVisibility(View.VISIBLE);
					llLoading.setVisibility(View.INVISIBLE);
				}
				break;
				// Clock tick: shows the current device-offset time and reposts itself every
				// second. It only updates the middle text, not the time-bar cursor.
				case REFRESH_TIMEBAR: {
					SystemValue.iTimeCountMaxWork = 0;
					currentTime = getCurrentTimeSec() * 1000;
					tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
					refreshUIHandler.sendMessageDelayed(refreshUIHandler.obtainMessage(REFRESH_TIMEBAR), 1000);
				}
				break;
				// Adds one second to the recording counter and reschedules itself;
				// hideRecordTimeTips stops the loop.
				case REFRESH_RECORD_TIME: {
					recordTime++;
					tvRecordTime.setText(TimeUtil.getTimeDesc(recordTime));
					refreshUIHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME, 1000);
				}
				break;
				// obj is a Boolean that shows or hides the direction indicator.
				case SHOW_CAMERA_DIRECTION: {
					boolean isVisible = (Boolean) msg.obj;
					ivDirection.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
				}
				break;
			}
		}
	};
	//*************************【handler】***************************
	private Handler playRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Starts files and live view. It is fed by time-bar drops, by the replay button and
			// directly by callTimeCount when it chains files.
			switch (msg.what) {
				case START_PLAY_RECORD: {
					SystemValue.iTimeCountMaxWork = 0;
					// Ignored for SD playback, which plays only the file passed in the intent.
					if (playType != 2) {
						// The previous stream is stopped and its presenter dropped, and a new
						// presenter is built for the new file.
						if (videoPresenter != null && isStartPlay) {
							videoPresenter.stopVideo();
							videoPresenter.stopAudio();
							videoPresenter.stopTalk();
							videoPresenter.stopVideoData();
							videoPresenter = null;
						}
						videoPresenter = new VideoPresenter(DNCloudCameraLiveActivityTest.this, shixDataType, splayer);
						DisplayMetrics displayMetrics = getDisplayMetrics();
						videoPresenter.setData(device_id);
						cloudAndSDPresenter.setData(device_id);
						videoPresenter.initPlay(displayMetrics.widthPixels, 16f / 9f, ScreenType.One);
						// The clock tick is stopped here, since play-time updates from
						// callTimeCount now drive tvMiddleTime.
						refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
						llPlayLive.setVisibility(View.INVISIBLE);
						Bundle bundle = msg.getData();
						String playFile = bundle.getString(PARAM_PLAY_FILE);
						long startPlayTime = bundle.getLong(PARAM_PLAY_TIME);

						// The position is kept in time-bar milliseconds so that callTimeCount can
						// compare it with the offset-shifted file end.
						currentPlayRecordTime = startPlayTime * 1000;
						curPlayRecordFile = playFile;
						if (shixDataType == VideoDataType.CLOUD) {

							// Converts back to device time for the request. Example: playTime
							// 29,830 s with offset 28,800 s gives t = 1,030,000 ms. The presenter
							// answers through handleCloudStartVideo.
							long t = (startPlayTime - shixUtcOffset) * 1000;
							cloudAndSDPresenter.getCloudPlayerInfo(t, 1);// 获取云录像数据
							CommonUtil.Log(1, "getCloudPlayerInfo  playFile:" + playFile + "   startPlayTime:" + startPlayTime + "  t:" + t);

						} else if (shixDataType == VideoDataType.DISK) {
							// The disk path parses the file name as a number, so it must be
							// decimal digits.
							cloudAndSDPresenter.getSDPlayerInfo(Long.parseLong(playFile), 1);
						}
						tvPlayStatusTips.setText(selectDate);

						tvVideoStatus.setVisibility(View.INVISIBLE);
						llLoading.setVisibility(View.INVISIBLE);
						refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS, START_PLAY_RECORD).sendToTarget();
					}
				}
				break;
				// Live play only logs.
				case START_PLAY_LIVE: {
					Log.e(TAG, "real time play...");
				}
				break;
			}
		}
	};

	/**
	 * Handles the operator buttons. Every tap first shows the date-picker popup over the center of
	 * the screen. The button's own action then runs only while isPlaying, so taps before the
	 * stream reports RUNNING do nothing more.
	 */
	private class OperatorClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (popupWindow_group != null) {
				popupWindow_group.showAtLocation(ivFullVoice, Gravity.CENTER, 0, 0);
			}
			if (isPlaying) {
				switch (v.getId()) {
					case R.id.ivMessage:
					case R.id.ivFullMessage:
						pvOptions.show();
						break;
					case R.id.ivLock:
					case R.id.ivFullLock: {
						// Swaps the lock icons to the opposite state and flips isLock. Nothing
						// else reads the lock state here.
						if (isLock) {
							ivLock.setImageResource(R.drawable.icon_lock);
							ivFullLock.setImageResource(R.drawable.icon_fullscreen_lock);
						} else {
							ivLock.setImageResource(R.drawable.icon_unlock);
							ivFullLock.setImageResource(R.drawable.icon_fullscreen_unlock);
						}
						isLock = !isLock;

					}
					break;
					case R.id.ivScreenShot:
					case R.id.ivFullScreenShot:
						Log.e(TAG, "takePicture");
						try {

							// Plays a shutter sound that releases itself when done.
							// MediaPlayer.create returns null when the sound cannot be loaded, and
							// the resulting exception is caught so the capture still happens.
							MediaPlayer mediaPlayer = MediaPlayer.create(DNCloudCameraLiveActivityTest.this,
									R.raw.photoshutter);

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

						// The success toast is shown before capture is called, whatever capture
						// returns.
						com.veldavio.common.utils.CommonUtil.showToast(DNCloudCameraLiveActivityTest.this, getResources().getString(R.string.take_picture_success));
						videoPresenter.capture();
						break;
					case R.id.ivResolution:
					case R.id.ivFullResolution: {
						// 获取按钮在窗口中的位置坐标
						int[] locations = new int[2];
						// Windowed mode drops the picker under the button, centered on it. Full
						// screen places it centered on the button, with its bottom 70 dp above the
						// screen bottom: y = screen height − 70 dp − popup height.
						v.getLocationInWindow(locations);
						if (v.getId() == R.id.ivResolution) {
							// 显示在其它View的下方
							resolutionPopView.showAsDropDown(v, v.getWidth() / 2
									- resolutionPopView.getWidth() / 2, 0);
						} else {
							// 显示在底部操作按钮的中间并居中
							resolutionPopView.showAtLocation(v, Gravity.NO_GRAVITY, locations[0] +
											v.getWidth() / 2 - resolutionPopView.getWidth() / 2,
									v.getResources().getDisplayMetrics().heightPixels -
											DisplayUtil.dip2px(DNCloudCameraLiveActivityTest.this, 70)
											- resolutionPopView.getHeight());
						}
					}
					break;
					case R.id.ivVoice:
					case R.id.ivFullVoice: {
						// Toggles device audio. The state is kept in shixIsAudio so that new files
						// resume it.
						if (shixIsAudio) {
							stopPlayAudio();
						} else {
							startPlayAudio();
						}
					}
					break;
					case R.id.ivRecord:
					case R.id.ivFullRecord:
						// The icons are set from the state before the toggle, and clickRecord then
						// flips the recording. Example: RUNNING shows the idle record icon and
						// hides the timer, and clickRecord stops the recording.
						switch (videoPresenter.getRecordState()) {
							case STARTED:
							case RUNNING:
								CommonUtil.Log(1, "stopRecord");
								ivRecord.setImageResource(R.drawable.icon_record);
								ivFullRecord.setImageResource(R.drawable.icon_fullscreen_movie);
								hideRecordTimeTips();
								break;

							case IDLE:
							case STOPPED:

								CommonUtil.Log(1, "startRecord");
								ivRecord.setImageResource(R.drawable.preview_icon_movie_stop);
								ivFullRecord.setImageResource(R.drawable.preview_full_icon_movie_stop);
								showRecordTimeTips();
								break;
						}

						videoPresenter.clickRecord();
						break;
					case R.id.ivFullSpeak:
					case R.id.ivSpeak: {
						// Toggles two-way talk using shixIsTalk.
						if (shixIsTalk) {
							stopTalk();
						} else {
							startTalk();
						}
					}
				}
			}
		}
	}

	@Override
	public void showVideoState(String id, MediaState state) {
		// Drives the play timer from the stream state. Each end state calls delayChangeB so that
		// time-bar drags are accepted again 2 s later.
		super.showVideoState(id, state);
		switch (state) {
			// RUNNING marks the stream as playing and restarts the one-second timer with the count
			// at 0.
			case RUNNING:
				delayChangeB();
				isPlaying = true;
				stopTimer();
				startTimer();
				break;
			// STARTED blocks time-bar drags until a later state clears isLoading.
			case STARTED:
				isLoading = true;
				isPlaying = false;
				break;
			// STOPPED stops the position clock, so callTimeCount no longer advances
			// currentPlayRecordTime.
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
			default:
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
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				isLoading = false;
			}
		}.execute();
	}

	/**
	 * Posts callTimeCount from the Timer's own thread to the main thread, first at once and then
	 * every second. The existing task and Timer are reused while they are non-null.
	 */
	protected void startTimer() {
		if (null == recordTimerTask) {
			recordTimerTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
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
			recordTimer.schedule(recordTimerTask, 0, 1 * 1000);
		}
	}

	/**
	 * A cancelled TimerTask or Timer cannot be scheduled again, so both are cancelled and nulled
	 * here for startTimer to build new ones. The count is reset to 0.
	 */
	protected void stopTimer() {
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

	/**
	 * Index of the record that starts soonest after curStartSec, or -1 if there is none.
	 */
	private int findNextRecordIndex(long curStartSec) {
		int next = -1;
		for (int i = 0; i < recordFileList.size(); i++) {
			long start = recordFileList.get(i).getStartTime();
			if (start > curStartSec && (next == -1 || start < recordFileList.get(next).getStartTime())) {
				next = i;
			}
		}
		return next;
	}

	/**
	 * Runs on the main thread, posted by the Timer. It advances the position by one second, then either ends SD
	 * playback, chains to the next cloud file, or posts the new position to the UI.
	 */
	private void callTimeCount(int recordCount) {
		currentPlayRecordTime += 1 * 1000;// 每次1000毫秒
		CommonUtil.Log2(1,"callTimeCount:" + recordCount + "  Time:" + currentPlayRecordTime
				+ "   File:" + curPlayRecordFile + "  currentFileTimeLen:" + currentFileTimeLen);
		// While a drag is in progress the position still grows, but no file change or cursor
		// update is made.
		if (!isTimeBarMoving) {
			if (playType == 2) {
				// SD files end at the file-name seconds plus the padded length. Example: name
				// "1000" and a length of 65 s finish once the position passes 1,065,000 ms. finish
				// is posted to the UI thread.
				if (currentPlayRecordTime > Long.parseLong(curPlayRecordFile) * 1000L + currentFileTimeLen * 1000L) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
							CommonUtil.Log2(1, "SDView finish()1 shixUtcOffset:" + shixUtcOffset +
									"  currentFileTimeLen:" + currentFileTimeLen);
						}
					});
					return;
				}
			} else {
				// retrieve and play next recorded file
				if (curPlayRecordFile == null)  return;
				// Cloud file names hold the start in milliseconds; a null or non-numeric name
				// stops this tick.
				long time = 0;
				try{
					time = Long.parseLong(curPlayRecordFile);
				}catch (Exception e ){
					return;
				}
				// Example: name "1000000", offset 28,800 s and a length of 60 s give a bound of
				// 28,800,000 + 1,000,000 + 60,000 = 29,860,000 ms. Past that point, the record
				// that starts soonest after the current one is started if one exists. Otherwise
				// the position keeps growing and is still shown.
				int nextIndex = findNextRecordIndex(time / 1000);
				if (currentPlayRecordTime > shixUtcOffset*1000 + time + currentFileTimeLen * 1000
						&& nextIndex != -1) {
					curPlayRecordIndex = nextIndex;
					RecordFile recordFile = recordFileList.get(curPlayRecordIndex);
					curPlayRecordFile = recordFile.getFileName();
					currentFileTimeLen = recordFile.getEndTime() - recordFile.getStartTime();
					Log.e(TAG, "play next file:" + curPlayRecordFile);
					Message msg = playRecordHandler.obtainMessage(START_PLAY_RECORD);
					Bundle bundle = new Bundle();
					bundle.putString(PARAM_PLAY_FILE, curPlayRecordFile);
					// The next file starts at its own beginning in time-bar seconds. The message
					// goes straight to playRecordHandler with no delay.
					bundle.putLong(PARAM_PLAY_TIME, recordFile.getStartTime()+ shixUtcOffset);//时区自动矫正
					msg.setData(bundle);
					msg.sendToTarget();
					return;
				}
			}
			CommonUtil.Log(1,"refreshTime...currentPlayRecordTime:" + currentPlayRecordTime);
			// Play-time updates are posted only once a file is chosen, so the cursor stays put
			// after a drop that found nothing.
			if (curPlayRecordFile != null) {
				refreshUIHandler.obtainMessage(REFRESH_PLAY_TIME, currentPlayRecordTime).sendToTarget();
			}
			lastRrefreshTime = System.currentTimeMillis();
		}
	}


	/**
	 * Fills the cloud service panel from the first device in the list; an empty or null list
	 * changes nothing. Auto-pay users get texts and buttons that depend on both the cloud state
	 * and the subscription state; others get texts that depend on the cloud state alone.
	 */
	@Override
	public void onShowCloudState(List<DeviceCloudInfo> infos) {
		if (infos != null) {
			CommonUtil.Log(1,"onShowCloudState size:" + infos.size());
		} else {
			CommonUtil.Log(1,"onShowCloudState == null");
		}

		if (infos != null && !infos.isEmpty()) {
			info = infos.get(0);
			// Auto-pay path. A null or NOT_SUPPORT state shows "not supported" and hides the
			// button. The other states combine with the subscription type to choose between a
			// subscribe button and an examine button.
			if (UserCache.getCache().isAutoPay()) {
				CloudDetailState state = info.getCloudState();
				SubscribeType subState = SubscribeType.type(info.getCloudInfo().getCycleState());
				if (state != null && state != CloudDetailState.NOT_SUPPORT) {
					// For a device without cloud service, a canceled, expired or absent
					// subscription offers subscribing, while any other subscription type is shown
					// as a service error. Either button opens the add-service page.
					if (state == CloudDetailState.NOT_OPEN) {//设备未开通
						if (subState == SubscribeType.CANCELED || subState == SubscribeType.EXPIRED || subState == SubscribeType.NO_SUBSCRIBE) {
							stateTv.setText(R.string.dev_not_yet_open_cloud);//设备未开通云服务
							cloudBtn.setVisibility(View.VISIBLE);
							cloudBtn.setText(R.string.subscribe);//订阅
							cloudBtn.setTextColor(Color.parseColor("#ff6600"));
						} else {
							stateTv.setText(R.string.service_abnormal);//服务异常
							cloudBtn.setVisibility(View.VISIBLE);
							cloudBtn.setText(R.string.examine);//审核支付
							cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
						}
						cloudBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderDetailWebViewActivity.startActivityForAddService(DNCloudCameraLiveActivityTest.this,
										info.getDevice().getDeviceId(),
										ServiceTypeUtil.getServiceType(info.getDevice()),
										info.getDevice().getAlias(),
										ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()),
										false, 0);
							}
						});
					} else if (state == CloudDetailState.OPENED_NORMAL || state == CloudDetailState.NEAR_EXPIRE) {// 已开通并且正常或即将过期
						// For open or near-expiry service without a live subscription, the expiry
						// date is shown as yyyy.MM.dd. A subscription type not listed here leaves
						// the previous text and button label, but the listener is still replaced.
						if (subState == SubscribeType.CANCELED || subState == SubscribeType.EXPIRED || subState == SubscribeType.NO_SUBSCRIBE) {
							SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
							String expireTimeStr = format.format(new Date(info.getCloudInfo().getExpireTime()));
							stateTv.setText(expireTimeStr + " " + getString(R.string.expire));//有效期至
							cloudBtn.setVisibility(View.VISIBLE);
							cloudBtn.setText(R.string.subscribe);//订阅
							cloudBtn.setTextColor(Color.parseColor("#ff6600"));
						} else if (subState == SubscribeType.ACTIVE || subState == SubscribeType.PENDING) {
							stateTv.setText(R.string.service_normal);//服务正常
							cloudBtn.setVisibility(View.VISIBLE);
							cloudBtn.setText(R.string.examine);//审核支付
							cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
						} else if (subState == SubscribeType.PAST_DUE) {
							stateTv.setText(R.string.service_abnormal);//"服务异常"
							cloudBtn.setVisibility(View.VISIBLE);
							cloudBtn.setText(R.string.examine);//审核支付
							cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
						}
						// The open and expired branches both send the button to the update-service
						// page for the device's current cloud info.
						cloudBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderDetailWebViewActivity.startActivityForUpdateService(
										DNCloudCameraLiveActivityTest.this, info.getCloudInfo(),
										info.getDevice().getAlias(),
										ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
							}
						});
					} else if (state == CloudDetailState.HAS_EXPIRED) {// 已过期
						// For expired service, the same subscription split as the not-open case
						// picks between the expired text and the service-error text.
						if (subState == SubscribeType.CANCELED || subState == SubscribeType.EXPIRED || subState == SubscribeType.NO_SUBSCRIBE) {
							stateTv.setText(R.string.has_expired);
							cloudBtn.setVisibility(View.VISIBLE);
							cloudBtn.setText(R.string.subscribe);//订阅
							cloudBtn.setTextColor(Color.parseColor("#ff6600"));
						} else {
							stateTv.setText(R.string.service_abnormal);//服务异常
							cloudBtn.setVisibility(View.VISIBLE);
							cloudBtn.setText(R.string.examine);//审核支付
							cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
						}
						cloudBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderDetailWebViewActivity.startActivityForUpdateService(
										DNCloudCameraLiveActivityTest.this, info.getCloudInfo(),
										info.getDevice().getAlias(),
										ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
							}
						});
					}
				} else {
					// Reached when the state is null or NOT_SUPPORT.
					stateTv.setText(R.string.not_support);
					cloudBtn.setVisibility(View.GONE);
				}
			} else {
				// Path without auto-pay: only the cloud state decides the text and the button
				// target.
				switch (info.getCloudState()) {
					case NEAR_EXPIRE: {
						cloudBtn.setText(R.string.renew);
						cloudBtn.setVisibility(View.VISIBLE);
						cloudBtn.setTextColor(Color.parseColor("#ff6600"));
						// Whole days left, by integer division by 86,400,000 ms. Example: 2.5 days
						// left shows 2.
						stateTv.setText(getString(R.string.near_expire, (info.getCloudInfo().getExpireTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)));
						cloudBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderDetailWebViewActivity.startActivityForUpdateService(
										DNCloudCameraLiveActivityTest.this, info.getCloudInfo(),
										info.getDevice().getAlias(),
										ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
							}
						});
					}
					break;
					case OPENED_NORMAL: {
						cloudBtn.setText(R.string.renew);
						cloudBtn.setVisibility(View.VISIBLE);
						cloudBtn.setTextColor(Color.parseColor("#ff6600"));
						SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
						String expireTimeStr = format.format(new Date(info.getCloudInfo().getExpireTime()));
						stateTv.setText(expireTimeStr + " " + getString(R.string.expire));
						cloudBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderDetailWebViewActivity.startActivityForUpdateService(
										DNCloudCameraLiveActivityTest.this, info.getCloudInfo(),
										info.getDevice().getAlias(),
										ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
							}
						});
					}
					break;
					case HAS_EXPIRED: {
						cloudBtn.setText(R.string.renew);
						cloudBtn.setVisibility(View.VISIBLE);
						cloudBtn.setTextColor(Color.parseColor("#ff6600"));
						stateTv.setText(R.string.has_expired);
						cloudBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderDetailWebViewActivity.startActivityForUpdateService(
										DNCloudCameraLiveActivityTest.this, info.getCloudInfo(),
										info.getDevice().getAlias(),
										ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()), false, 0);
							}
						});
					}
					break;
					case NOT_OPEN: {
						cloudBtn.setText(R.string.purchase);
						cloudBtn.setVisibility(View.VISIBLE);
						cloudBtn.setTextColor(Color.parseColor("#0acc7a"));
						stateTv.setText(R.string.dev_not_yet_open_cloud);
						cloudBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderDetailWebViewActivity.startActivityForAddService(DNCloudCameraLiveActivityTest.this,
										info.getDevice().getDeviceId(),
										ServiceTypeUtil.getServiceType(info.getDevice()),
										info.getDevice().getAlias(),
										ClassCodeUtil.convertClassCode(info.getDevice().getDeviceType()),
										false, 0);
							}
						});
					}
					break;
					case NOT_SUPPORT: {
						cloudBtn.setText(R.string.not_support);
						cloudBtn.setVisibility(View.GONE);
						stateTv.setText(R.string.not_support);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onShowCloudStateComplete() {

	}

	@Override
	public void onLoadCloudStateFailed(String s) {

	}

	/**
	 * 初始化日期选择弹窗
	 */
	public void initExitPopupWindow_Group() {
		// Builds the full-screen date-picker popup whose calendar receives the record marks from
		// showRecordList. Picking a date rebuilds the time bar in onDateSelected.
		popv_group = LayoutInflater.from(this).inflate(R.layout.popup_create_did, null);
		mCalendarView = (CalendarView) popv_group.findViewById(R.id.calendarView);
		mCalendarView.setOnMonthChangeListener(this);
		lyBackP = (LinearLayout) popv_group.findViewById(R.id.lyBackP);
		tvCancelP = (TextView) popv_group.findViewById(R.id.tvCancelP);
		tv_select_day = (TextView) popv_group.findViewById(R.id.tv_select_day);
		tvHeaderTitleP = (TextView) popv_group.findViewById(R.id.tvHeaderTitleP);

		tvHeaderTitleP.setText(dnSHIXDevice.getAlias());

		lyBackP.setOnClickListener(this);
		tvCancelP.setOnClickListener(this);


		mCalendarView.setOnYearChangeListener(this);
		mCalendarView.setOnDateSelectedListener(this);
		tv_select_day.setText(mCalendarView.getCurYear() + "-" + mCalendarView.getCurMonth());
		// Focusable, so the controls inside the popup receive clicks.
		popupWindow_group = new PopupWindow(popv_group, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		//使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
		popupWindow_group.setFocusable(true);
		// Lets the popup show the soft keyboard and resize for it when any of its views takes text
		// input.
		popupWindow_group.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置允许在外点击消失
		popupWindow_group.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow_group.setBackgroundDrawable(new ColorDrawable(0));
		// When the popup is dismissed, the listener calls dismiss on it once more.
		popupWindow_group.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_group.dismiss();
			}
		});

		//set the touch listener
		popupWindow_group.setTouchInterceptor(new View.OnTouchListener() {

			// Outside touches dismiss the popup. Returning false in both cases leaves the event
			// for normal handling.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_group.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Named onYearChange in its log text, but this handles a picked date.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean isClick) {
		CommonUtil.Log2(1,"SHIX CLOUD onYearChange:" + calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
		// The calendar's month is one-based; initTimeBar takes it zero-based.
		initTimeBar(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
	}

	@Override
	public void onYearChange(int year) {
		CommonUtil.Log2(1,"SHIX CLOUD onYearChange:" + year);
	}

	@Override
	public void onMonthChange(int year, int moth) {
		// Shows the calendar's year and month in the header without zero-padding, for example
		// "2018-8".
		tv_select_day.setText(year + "-" + moth);
		CommonUtil.Log2(1,"SHIXMMM CLOUD onYearChange:" + year+"  moth:"+moth);
	}
}

/*
 * Runs the live view and the stored-recording playback screen for one device, which is taken from
 * the shared device list at the selected position. Two main-thread handlers drive it.
 * playRecordHandler switches between playback and live by stopping and rebuilding the
 * VideoPresenter. refreshUIHandler moves the clock, the time-bar cursor, the status text and the
 * recording counter. The extended-data callback parses JSON replies from the device: a status
 * reply sets battery, lamp state and the time offset and then asks for the last seven days of
 * recordings, and a record-list reply fills recordFileList and the time-bar segments. A one-second
 * Timer advances the playback clock and moves to the next file or back to live. Every displayed
 * time is a system or device time in seconds plus shixUtcOffset, formatted as UTC.
 */
package com.velravik.video;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.constant.device.SuspendLevel;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.utils.device.DeviceFeatureHelper;
import com.velravik.video.broadcast.ForceLogoutBroadcastFinishReceiver;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.lowpower.SuspendManager;
import com.velravik.video.device.presenter.ICloudAndSDPresenter;
import com.velravik.video.device.presenter.impl.CloudAndSdPresenter;
import com.velravik.video.device.presenter.impl.VideoPresenter;
import com.velravik.video.device.view.ICloudSdPlayView;
import com.velravik.video.util.ToastUtil;
import com.msharepro.camera.R;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.utils.CollectionUtil;
import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.common.utils.SystemBarHelper;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.AlarmMsgActivity;
import com.veldavio.microshare.module.device.view.live.RecordFileSearchActivity;
import com.veldavio.microshare.module.device.view.setting.DeviceSettingsActivity;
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
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class DNCameraLiveActivity extends BaseVideoActivity implements
		View.OnClickListener, View.OnTouchListener, ICloudSdPlayView {

	/**
	 * Per-device battery store; the extended-data callback writes "status"+deviceId and
	 * "capacity"+deviceId into it on each status reply.
	 */
	private SharedPreferences preRet;
	/**
	 * Login preferences; only the stored user name is read from them, into dnAccount.
	 */
	private SharedPreferences preSHIX;
	/**
	 * Set once in onCreate from SystemValue.mDNDeviceList at shix_position; every command, the
	 * live data type choice and the suspend calls use it, so it must be set before initViews reads
	 * its alias.
	 */
	private Device dnSHIXDevice;
	/**
	 * Millisecond spans used to size the time bar; initTimeBar uses the hour and day values, e.g.
	 * recordDays 7 times ONE_DAY_IN_MS gives 604,800,000 ms of history.
	 */
	private static long ONE_MINUTE_IN_MS = ( 1000 * 60 );
	private static long ONE_HOUR_IN_MS = ( 1000 * 60 * 60 );
	private static long ONE_DAY_IN_MS = ( 1000 * 60 * 60 * 24 );

	private static final String TAG = "CameraLiveActivity";

	/**
	 * Keys for the record-start message bundle; the handler and the code that sends to it use
	 * string literals with the same text, so any change must keep all of them equal.
	 */
	private static final String PARAM_PLAY_FILE = "playFile";
	private static final String PARAM_PLAY_TIME = "playTime";

	/**
	 * Message codes for refreshUIHandler; each one is handled in its own case of handleMessage
	 * below.
	 */
	private static final int REFRESH_PLAY_TIME = 0;
	private static final int REFRESH_PLAY_STATUS = 1;
	private static final int REFRESH_DEVICE_STATUS = 2;
	private static final int REFRESH_TIMEBAR = 3;
	private static final int REFRESH_RECORD_TIME = 4;
	private static final int SHOW_CAMERA_DIRECTION = 5;
	private static final int QUERY_RECORD_FILE = 6;
	/**
	 * The first two are message codes for playRecordHandler; the last three are status values
	 * carried in msg.obj of REFRESH_PLAY_STATUS, so their numbers may overlap the refreshUIHandler
	 * codes without clashing.
	 */
	private static final int START_PLAY_RECORD = 1;
	private static final int START_PLAY_LIVE = 2;
	private static final int NO_RECORD_PLAY = 3;
	private static final int PLAY_RECORD_ERROR = 4;
	private static final int PLAY_VIDEO_OR_RECORD = 5;

	/**
	 * Data type given to the playback presenters; onCreate sets it to DISK, so START_PLAY_RECORD
	 * takes the SD branch and parses the file name as a number.
	 */
	private VideoDataType shixDataType;
	private SPlayer splayer;
	private Button btnTouch;
	private GestureDetector gestureDetector;

	private AudioManager audioManager;
	private boolean shixIsAudio = false;
	private boolean shixIsTalk = false;
	/**
	 * Seconds added to system time and to device record times before display; onCreate loads it
	 * per device from shared preferences, and a status reply overwrites it with the "tz" field and
	 * saves it back.
	 */
	private int shixUtcOffset = 28800;

	/**
	 * True while a stored recording is playing; talk and resolution changes are refused in this
	 * mode, and showVideoState starts the playback clock only when it is set.
	 */
	private boolean shixIsPlaySdVideo = false;
	/**
	 * Set in onDestroy; the device callback and its background tasks check it before touching
	 * views or sending further commands.
	 */
	private boolean isExitActivity = false;
	/**
	 * Makes getParms send its status request once; onPause clears it so the next RUNNING state
	 * after a resume asks again.
	 */
	private boolean isGetStatus = false;
	/**
	 * Set while a pan/tilt command and its hint popup are in progress and cleared about 1.5 s
	 * later, so swipes made inside that window are dropped.
	 */
	private boolean isContrDev = false;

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
	private LinearLayout llRecordTips;
	private ImageView ivRecordTips;
	private TextView tvRecordTime;
	private ResolutionPopupView resolutionPopView;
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
	private boolean isFullscreen = false;
	private int glVideoHeight = 0;
	private AlphaAnimation alphaAnimation;

	private boolean isShowOperatorView = false;
	private ObjectAnimator topBarEnterAnim;
	private ObjectAnimator topBarExitAnim;
	private ObjectAnimator bottomBarEnterAnim;
	private ObjectAnimator bottomBarExitAnim;

	/**
	 * Days of history shown to the left of the current time on the time bar.
	 */
	private int recordDays = 7;
	private int recordTime;
	/**
	 * Only switches the lock icons in OperatorClickListener; nothing else reads it.
	 */
	private boolean isLock = true;

	private OptionsPickerView pvOptions;
	private ArrayList<String> msgList;

	/**
	 * Files from the latest record-list reply, in reply order. The callback thread replaces the
	 * contents and the Timer thread reads them, both inside synchronized blocks on this list.
	 */
	private List<RecordFile> recordFileList = new ArrayList<>();
	/**
	 * Index in recordFileList of the file now playing, or -1 when no file matched the chosen time.
	 */
	private int curPlayRecordIndex = -1;
	/**
	 * Holds the start time in seconds as text, because the callback builds file names that way;
	 * startTimer and callTimeCount parse it with Long.parseLong.
	 */
	private String curPlayRecordFile;
	/**
	 * True while the user drags the time bar; callTimeCount then skips its clock update so the
	 * cursor follows the finger.
	 */
	private boolean isTimeBarMoving = false;
	private boolean isFromPush = false;
	private Dialog voiceDialog;
	private OperatorClickListener operatorClickListener = new OperatorClickListener();
	private boolean isOnline = false;

	private long lastRrefreshTime = System.currentTimeMillis();
	/**
	 * Segments painted on the time bar. A copy-on-write list, because the callback thread rebuilds
	 * it while the UI thread may be iterating over it.
	 */
	private CopyOnWriteArrayList<RecordDataExistTimeSegment> recordDataList = new CopyOnWriteArrayList<RecordDataExistTimeSegment>();

	/**
	 * Formats the cursor time. onCreate sets its zone to UTC, so a value already shifted by
	 * shixUtcOffset is shown unchanged: with an offset of 3600 and a system time of 0 s, the text
	 * reads 1970-01-01 01:00:00.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Shifted current time in ms, last set by the live REFRESH_TIMEBAR tick.
	 */
	private long currentTime = 0;
	/**
	 * Counts empty record-list replies; a delayed re-query is scheduled only while it is below 2.
	 */
	private int queryRecordFileCount = 0;

	private ImageView ivOperator3;

	private Dialog dlgExit;

	private boolean isTalking = false;
	private boolean isPlayingAudio = false;
	private boolean isPlayingVideo = false;
	private boolean isPlayingRecord = false;
	/**
	 * Playback clock in ms, on the same shifted scale as the time bar. startTimer, callTimeCount
	 * and onPlayTimeChanged write it.
	 */
	private long currentPlayRecordTime = 0;
	/**
	 * Set between onPause and onResume; delayed record queries and search results are ignored
	 * while it is true.
	 */
	private boolean isActivityOnPaused = false;
	/**
	 * Limits which orientations the sensor listener may request; the fullscreen toggle and the
	 * back key change them so a manual choice is not undone at once.
	 */
	private boolean isAllowOrientationLand = true;
	private boolean isAllowOrientationPort = true;
	private OrientationEventListener mOrientationListener;
	/**
	 * Counts record-list replies. A reply with zero records triggers a resend only while it is
	 * below 3, and onDestroy sets it to 5 so any pending resend sends nothing.
	 */
	private int getRecodsCount = 0;
	private TextView tv_Electricity;
	private ImageView ivBattery;
	private ImageView ivBatterying;
	/**
	 * Length in seconds (end minus start) of the file being played; callTimeCount uses it to find
	 * where the file ends.
	 */
	private long currentFileTimeLen;
	private String dnAccount = "";

	private ForceLogoutBroadcastFinishReceiver mforceLogoutReceiver;

	/**
	 * Automatic restarts after a failed or timed-out load; at most two per screen, since initViews
	 * resets it to 0.
	 */
	private int reStartCount = 0;

	/**
	 * Created on the thread that builds the activity, so every case below runs there and may touch
	 * views directly.
	 */
	private Handler refreshUIHandler = new Handler() {
		
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Offline state: show the offline text and hide the loading spinner.
			case REFRESH_DEVICE_STATUS:
				tvVideoStatus.setText(getString(R.string.device_offline));
				tvVideoStatus.setVisibility(View.VISIBLE);
				llLoading.setVisibility(View.INVISIBLE);
				break;
			// msg.obj is a boxed Long in shifted ms, posted by callTimeCount; it updates both the
			// clock text and the cursor.
			case REFRESH_PLAY_TIME:
				long time = (long) msg.obj;
				tvMiddleTime.setText(dateFormat.format(new Date(time)));
				vTimeBar.setCurrentTimeInMillisecond(time);
				break;
			case REFRESH_PLAY_STATUS:
				int status = (int) msg.obj;
				// Inner codes come from the PLAY_* and NO_RECORD_PLAY constants; any other value
				// leaves the views unchanged.
				switch (status) {
				// No file covers the chosen time: show the message and the "back to live" button.
				case NO_RECORD_PLAY:
					tvPlayStatusTips.setText(getString(R.string.record_play));
					tvVideoStatus
							.setText(getString(R.string.play_record_no_record_file));
					tvVideoStatus.setVisibility(View.VISIBLE);
					llPlayLive.setVisibility(View.VISIBLE);
					break;
				case PLAY_RECORD_ERROR:
					llLoading.setVisibility(View.INVISIBLE);
					tvVideoStatus
							.setText(getString(R.string.play_record_error));
					tvVideoStatus.setVisibility(View.VISIBLE);
					break;
				case PLAY_VIDEO_OR_RECORD:
					llLoading.setVisibility(View.INVISIBLE);

					break;
				}
				break;
			// Live clock tick. It zeroes the shared counter, recomputes shifted now, moves the
			// cursor and reposts itself after 1 s. Removing REFRESH_TIMEBAR, as record start and
			// bar drag do, is the only way this loop stops.
			case REFRESH_TIMEBAR:
				SystemValue.iTimeCountMaxWork = 0;
				currentTime = getCurrentTimeSec() * 1000;
				CommonUtil.Log(1, "currentTime:" + currentTime);
				tvMiddleTime.setText(dateFormat.format(new Date(currentTime)));
				vTimeBar.setCurrentTimeInMillisecond(currentTime);

				refreshUIHandler.sendMessageDelayed(
						refreshUIHandler.obtainMessage(REFRESH_TIMEBAR), 1000);
				break;
			// Recording counter: it adds one second, shows the text and reschedules itself until
			// hideRecordTimeTips removes the message; after 65 ticks recordTime is 65.
			case REFRESH_RECORD_TIME:
				++recordTime;
				tvRecordTime.setText(TimeUtil.getTimeDesc(recordTime));
				refreshUIHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME,
						1000);
				break;
			case SHOW_CAMERA_DIRECTION:
				boolean isVisible = (boolean) msg.obj;
				ivDirection.setVisibility(isVisible ? View.VISIBLE
						: View.INVISIBLE);
				break;
			// Delayed re-query scheduled after an empty record list; it is skipped while the
			// screen is paused.
			case QUERY_RECORD_FILE:
				if (!isActivityOnPaused) {
					Log.e(TAG, "Handler Search Record File");
					queryRecordFile();
				}
				break;
			}
		}
	};

	/**
	 * Switches the single player view between stored playback and live. Each case stops and drops
	 * the current presenter first, so only one presenter feeds splayer at a time.
	 */
	private Handler playRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PLAY_RECORD: {
				// Marks playback mode before the new presenter exists, so the talk and resolution
				// buttons refuse at once.
				shixIsPlaySdVideo = true;
				if (videoPresenter != null) {
					videoPresenter.stopAudio();
					videoPresenter.stopTalk();
					videoPresenter.stopVideoData();
					videoPresenter.stopVideo();
					videoPresenter = null;
				}

				// Stops the live clock loop so it does not fight the playback clock, which
				// showVideoState starts on RUNNING.
				refreshUIHandler.removeMessages(REFRESH_TIMEBAR);

				llPlayLive.setVisibility(View.VISIBLE);

				String playFile = msg.getData().getString("playFile");
				long startPlayTime = msg.getData().getLong("playTime");

				CommonUtil.Log(1, "playFile:" + playFile + "  startPlayTime:"
						+ startPlayTime);
				// A fresh playback presenter and a cloud/SD presenter. The SD presenter answers
				// through handleSDStartVideo, which prepares and starts videoPresenter, so
				// videoPresenter must be assigned before the request below.
				videoPresenter = new VideoPresenter(
						DNCameraLiveActivity.this, shixDataType,
						splayer);
				cloudAndSDPresenter = new CloudAndSdPresenter(
						DNCameraLiveActivity.this, shixDataType);
				DisplayMetrics displayMetrics = getDisplayMetrics();

				videoPresenter.setData(device_id);
				cloudAndSDPresenter.setData(device_id);

				videoPresenter.initPlay(displayMetrics.widthPixels, 16f / 9f,
						ScreenType.One);
				// startPlayTime is used only in the CLOUD branch. For DISK the file name is parsed
				// to seconds; for names built by the callback this is the device start time, e.g.
				// "1000" gives 1000.
				if (shixDataType == VideoDataType.CLOUD) {
					cloudAndSDPresenter.getCloudPlayerInfo(startPlayTime, 1);
				} else if (shixDataType == VideoDataType.DISK) {
					long time = Long.parseLong(playFile);
					cloudAndSDPresenter.getSDPlayerInfo(time, 1);
				}

				tvPlayStatusTips.setText(getString(R.string.record_play));
				tvVideoStatus.setVisibility(View.INVISIBLE);
				llLoading.setVisibility(View.INVISIBLE);

				refreshUIHandler.obtainMessage(REFRESH_PLAY_STATUS,
						1).sendToTarget();
			}
				break;
			// Returns to live: stops talk and the old presenter, forgets the playing file and
			// rebuilds a presenter for the device's product type.
			case START_PLAY_LIVE: {
				System.out.println("tlq  playRecordHandler START_PLAY_LIVE");
				Log.e(TAG, "real time play...");
				shixIsPlaySdVideo = false;
				stopTalk();

				if (videoPresenter != null) {
					videoPresenter.stopAudio();
					videoPresenter.stopTalk();
					videoPresenter.stopVideoData();
					videoPresenter.stopVideo();
					videoPresenter = null;
				}



				curPlayRecordFile = null;
				// Type choice goes in this order: IPC together with HUB gives IPC_HUB, then garage
				// door, then doorbell, otherwise ONLINE_IPC. A device listing IPC, HUB and
				// DOORBELL therefore gets IPC_HUB.
				VideoDataType dataType = VideoDataType.ONLINE_IPC;
				if ( dnSHIXDevice.getProductTypes().contains(ProductType.IPC)
						&& dnSHIXDevice.getProductTypes().contains(ProductType.HUB) ) {
					dataType = VideoDataType.IPC_HUB;
				} else if ( dnSHIXDevice.getProductTypes().contains(ProductType.VISUAL_GARAGE_DOOR) ) {
					dataType = VideoDataType.GARAGE;
				} else if ( dnSHIXDevice.getProductTypes().contains(ProductType.DOORBELL) ) {
					dataType = VideoDataType.DOORBELL;
				}
				videoPresenter = new VideoPresenter(
						DNCameraLiveActivity.this, dataType,
						splayer);
				// initPlayer prepares the stream and starts it 200 ms later, but only if the
				// device is not reported offline.
				initPlayer();
				SystemValue.iTimeCountMaxWork = 0;
				tvVideoStatus.setVisibility(View.INVISIBLE);
				tvPlayStatusTips.setText(getString(R.string.live_play));
				llPlayLive.setVisibility(View.INVISIBLE);

				// Removing before posting keeps a single REFRESH_TIMEBAR loop running, even if
				// live is requested several times.
				refreshUIHandler.removeMessages(REFRESH_TIMEBAR);
				refreshUIHandler.obtainMessage(REFRESH_TIMEBAR).sendToTarget();
			}
				break;
			}
		}
	};

	private ICloudAndSDPresenter cloudAndSDPresenter;
	private PopupWindow popupWindow_more_funtion;

	/**
	 * Whole-number part of the screen density (e.g. 2 for 2.75); it scales the vertical offset of
	 * the direction hint popup.
	 */
	int densityDP = 0;
	private View popv_more_funtion;

	/**
	 * Looks up the views and builds the dialogs and popups. It needs the layout set and
	 * dnSHIXDevice assigned first, because it writes the device alias into the top bar.
	 */
	protected void initViews() {
		setStatusBarColor( R.color.yellow );
		btnTouch = (Button) findViewById(R.id.btnTouch);
		btnTouch.setOnTouchListener(this);

		// Each new screen allows two fresh automatic restarts in showVideoState.
		reStartCount = 0;

		lyHeader = findViewById(R.id.lyHeader);
		rlTopBar = findViewById(R.id.rlTopBar);
		rlBottomBar = findViewById(R.id.rlBottomBar);
		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		ivVoice = (ImageView) findViewById(R.id.ivVoice);
		ivFullVoice = (ImageView) rlBottomBar.findViewById(R.id.ivFullVoice);
		ivRecord = (ImageView) findViewById(R.id.ivRecord);
		findViewById(R.id.ivRecordFile).setOnClickListener(this);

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

		tv_Electricity = (TextView) findViewById(R.id.tv_Electricity);
		ivBattery = (ImageView) findViewById(R.id.ivBattery);
		ivBatterying = (ImageView) findViewById(R.id.ivBatterying);

		TextView tv = (TextView) rlTopBar.findViewById(R.id.tvDeviceName);

		tv.setText(dnSHIXDevice.getAlias());
		initExitDialog();
		initOptionsPickerView();

		// Builds the popup that contrDev uses to show the pan/tilt direction.
		initExitPopupWindow_showyou();
	}

	/**
	 * Buttons that act on a running stream go to operatorClickListener, which ignores taps until
	 * playback is RUNNING; navigation buttons go to the activity's own onClick.
	 */
	protected void initEvents() {
		ivVoice.setOnClickListener(operatorClickListener);
		ivFullVoice.setOnClickListener(operatorClickListener);
		ivRecord.setOnClickListener(operatorClickListener);
		ivFullRecord.setOnClickListener(operatorClickListener);
		rlBottomBar.findViewById(R.id.ivFullScreenShot).setOnClickListener(
				operatorClickListener);
		findViewById(R.id.ivScreenShot).setOnClickListener(
				operatorClickListener);
		findViewById(R.id.ivResolution).setOnClickListener(
				operatorClickListener);
		findViewById(R.id.ivFullResolution).setOnClickListener(
				operatorClickListener);
		findViewById(R.id.ivMessage).setOnClickListener(operatorClickListener);
		findViewById(R.id.ivFullMessage).setOnClickListener(
				operatorClickListener);
		findViewById(R.id.ivOperator).setOnClickListener(this);
		findViewById(R.id.ivOperator1).setOnClickListener(this);
		findViewById(R.id.ivOperator2).setOnClickListener(this);
		ivOperator3 = (ImageView) findViewById(R.id.ivOperator3);
		ivOperator3.setOnClickListener(this);

		// Talk buttons use touch, not click: pressing starts talk and releasing stops it (see
		// onTouch).
		ivSpeak.setOnTouchListener(this);
		ivFullSpeak.setOnTouchListener(this);
		ivFullScreen.setOnClickListener(this);
		llPlayLive.setOnClickListener(this);
		rlTopBar.findViewById(R.id.ivBack).setOnClickListener(this);

		resolutionPopView
				.setResolutionStatusListener(new ResolutionPopupView.ResolutionStatusListener() {
					@Override
					public void onResolutionChanged( int resolution ) {
						Log.d( "SHIX", "SHIX  resolution:" + resolution );
						switch ( resolution ) {
							default:
								// resolution 0 is sent to the device as 3
								String setVideoCgj = "bat_door_control.cgi?user=admin&pwd=a123&{\"live_res\":"
										+ ( resolution == 0 ? 3 : resolution ) + "}";
								{
									CommonUtil.Log(1, "SHIX send " + setVideoCgj);
									// Channel 1 with the command text as raw bytes; the reply only
									// logs its code and nothing in the UI changes.
									SendExtendDataRequest request = new SendExtendDataRequest();
									request.setCh_no(1);
									request.setData(setVideoCgj.getBytes());
									Velravik.get()
											.getDeviceSdk()
											.command()
											.sendExtendData(
													dnSHIXDevice.getCmdDeviceInfo(),
													request)
											.subscribe( new Subscriber<BaseCmdResponse>() {

												@Override
												public void onCompleted() {

												}

												@Override
												public void onError( Throwable e ) {
													CommonUtil.Log(1, "SHIX sendExtendData" + e);
												}

												@Override
												public void onNext( BaseCmdResponse response ) {
													CommonUtil.Log(
															1,
															"SHIX send "
																	+ response.getCode()
																	+ " Len:"
																	+ "bat_door_control.cgi?user=admin&pwd=a123&"
																	.length()
																	+ "  Send:"
																	+ "bat_door_control.cgi?user=admin&pwd=a123&"
																	+ "  resolution:");
												}
											});
								}
								break;

						}
					}
				});

	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// The order below matters: device, offset, layout, UTC format, views, events, player, time
		// bar, then the callback. initTimeBar reads shixUtcOffset through getCurrentTimeSec, so
		// the offset must be loaded first.
		super.onCreate( savedInstanceState );
		isGetStatus = false;
		SystemValue.isInListingOrPlay = true;
		dnSHIXDevice = SystemValue.mDNDeviceList.get( SystemValue.shix_position ).getDnDevice();

		preRet = getSharedPreferences( "shix.bat", MODE_PRIVATE );
		preSHIX = getSharedPreferences( "loguserpwd", MODE_PRIVATE );
		dnAccount = preSHIX.getString( "loginuser", "" );

		getRecodsCount = 0;
		// Saved offset for this device, with 28800 used when none has been stored yet; a later
		// status reply replaces and saves it.
		shixUtcOffset = CommonUtil.GetCommonShareIntValue(this, "common.tz"+dnSHIXDevice.getDeviceId(), 28800);
		Log.e("CameraLiveActivity", "tlq dn CommonUtil.GetCommonShareIntValue shixUtcOffset=" + shixUtcOffset);
		shixDataType = VideoDataType.DISK;

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( metric );
		densityDP = (int) (metric.density); // 密度（1,1.5,2）

		// Subtracts zone and daylight offsets from local now only to log the UTC time; nothing
		// else reads cal.
		Calendar cal = Calendar.getInstance();

		int zoneOffset = cal.get( Calendar.ZONE_OFFSET );

		int dstOffset = cal.get( Calendar.DST_OFFSET );

		cal.add( Calendar.MILLISECOND, -( zoneOffset + dstOffset ) );
		Log.e( TAG, "Zone 0-1:" + cal.getTimeInMillis() );
		setContentView( R.layout.activity_camera_live_dn );
		// Required so times already shifted by shixUtcOffset are not shifted again by the phone's
		// own zone.
		dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		shixIsPlaySdVideo = false;
		device = dnSHIXDevice;
		device_id = dnSHIXDevice.getDeviceId();
		// The bar-drag and play-live handlers act only when this is true; no shown code sets it
		// false.
		isOnline = true;

		shixIsAudio = false;
		shixIsTalk = false;

		findViewById( R.id.lyBack ).setOnClickListener( this );
		initViews();
		initEvents();

		audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		registerForceLogoutBroadCast();
		splayer = (SPlayer) findViewById( R.id.splayer );
		splayer.setOnTouchListener( this );
		TextView tv = (TextView) findViewById( R.id.tvHeaderTitle );
		tv.setText( dnSHIXDevice.getAlias() );
		initAnim();
		initTimeBar();
		initExitPopupWindow_more_funtion();
		ivVoice.setImageResource( R.drawable.preview_icon_voice_mute );
		ivFullVoice.setImageResource( R.drawable.preview_full_icon_voice_mute );
		shixIsAudio = false;

		// Replies from the device arrive through callback; onDestroy unregisters the same final
		// instance under the same id.
		registerCallback( dnSHIXDevice.getDeviceId(), callback );
		Log.d( "SHIX", "SHIX1 registerCallback  ID:" + dnSHIXDevice.getDeviceId() );

		isExitActivity = false;
		CommonUtil.Log( 1, " SystemValue.isInGroud :"
				+ SystemValue.isInGroud );

	}

	/**
	 * Builds a wrap-content popup with a transparent background that closes on a touch outside it;
	 * contrDev fills in its text.
	 */
	public void initExitPopupWindow_showyou() {
		View popv = LayoutInflater.from( this ).inflate(
				R.layout.popupplay,
				null );

		textView_show = (TextView) popv.findViewById( R.id.textView1_play );
		popupWindow_show_you = new PopupWindow( popv,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT );
		popupWindow_show_you.setBackgroundDrawable( new ColorDrawable( 0 ) );
		popupWindow_show_you
				.setOnDismissListener( new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						popupWindow_show_you.dismiss();
					}
				} );
		popupWindow_show_you
				.setTouchInterceptor( new View.OnTouchListener() {

					@Override
					public boolean onTouch( View v, MotionEvent event ) {
						if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ) {
							popupWindow_show_you.dismiss();
							return false;
						}
						return false;
					}
				} );
	}

	/**
	 * Sends a camera_control command whose JSON carries param and value; the lamp button calls it
	 * with 102 and 1 or 0. All the work happens in onPreExecute on the main thread, and the
	 * background step does nothing.
	 */
	private void contrDevLAMP( final int parms, final int value ) {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				JSONObject obj = new JSONObject();

				try {
					obj.put( "param", parms );
					obj.put( "value", value );
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
				String batcontrol = "camera_control.cgi?user=admin&pwd=a123&"
						+ obj.toString();
				SendExtendDataRequest request = new SendExtendDataRequest();
				request.setCh_no( 1 );
				request.setData( batcontrol.getBytes() );
				Velravik.get().getDeviceSdk().command()
						.sendExtendData( dnSHIXDevice.getCmdDeviceInfo(), request )
						.subscribe( new Subscriber<BaseCmdResponse>() {
							@Override
							public void onCompleted() {
							}

							@Override
							public void onError( Throwable e ) {
								CommonUtil.Log( 1, "SHIXINFO onError e="
										+ e.getMessage() );
							}

							@Override
							public void onNext( BaseCmdResponse response ) {
								CommonUtil.Log( 1,
										"SHIXINFO   send " + response.getCode() );
							}
						} );
			}

			@Override
			protected Void doInBackground( Void... params ) {

				return null;
			}

			@Override
			protected void onPostExecute( Void result ) {

			}

		}.execute();
	}

	/**
	 * Sends one pan/tilt step. It does nothing while a previous step is pending, or when the saved
	 * product type is neither 0 nor 8. The value picks the hint text: 0 up, 2 down, 4 left, 6
	 * right.
	 */
	private void contrDev( final int parms, final int value ) {
		if ( isContrDev ) {
			return;
		}
		int product_type = CommonUtil.GetProductType( DNCameraLiveActivity.this,
				dnSHIXDevice.getDeviceId() );
		CommonUtil.GetProductMode( DNCameraLiveActivity.this,
				dnSHIXDevice.getDeviceId() );
		if ( product_type != 0 && product_type != 8 ) {
			return;
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// Set before anything else, so a second swipe arriving before onPostExecute is
				// dropped by the check above.
				isContrDev = true;
				if ( popupWindow_show_you != null
						&& popupWindow_show_you.isShowing() ) {
					popupWindow_show_you.dismiss();
				}
				if ( popupWindow_show_you != null && !popupWindow_show_you.isShowing() ) {
					if ( value == 0x00 ) {

						textView_show.setText( R.string.cmd_control_up );
					} else if ( value == 0x02 ) {
						textView_show.setText( R.string.cmd_control_down );
					} else if ( value == 0x04 ) {
						textView_show.setText( R.string.cmd_control_left );
					} else if ( value == 0x06 ) {
						textView_show.setText( R.string.cmd_control_right );
					}

					if ( isFullscreen ) {
						popupWindow_show_you.showAtLocation( lyHeader,
								Gravity.CENTER,
								0,
								0 );
					} else {
						// Outside fullscreen the hint sits near the top, 150 px times densityDP
						// lower; density 2 gives a 300 px offset.
						popupWindow_show_you.showAtLocation( lyHeader,
								Gravity.TOP,
								0,
								densityDP
										* 150 );
					}

				}

				JSONObject obj = new JSONObject();

				try {
					// "command" carries the direction value and "onestep" 1 asks for a single
					// step.
					obj.put( "command", value );
					obj.put( "onestep", 1 );
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
				String batcontrol = "decoder_control.cgi?user=admin&pwd=a123&"
						+ obj.toString();
				SendExtendDataRequest request = new SendExtendDataRequest();
				request.setCh_no( 1 );
				request.setData( batcontrol.getBytes() );
				Velravik.get().getDeviceSdk().command()
						.sendExtendData( dnSHIXDevice.getCmdDeviceInfo(), request )
						.subscribe( new Subscriber<BaseCmdResponse>() {
							@Override
							public void onCompleted() {
							}

							@Override
							public void onError( Throwable e ) {
								CommonUtil.Log( 1, "SHIXYT onError e="
										+ e.getMessage() );
							}

							@Override
							public void onNext( BaseCmdResponse response ) {
								CommonUtil.Log( 1,
										"SHIXYT 云台控制 send " + response.getCode() );
							}
						} );
			}

			@Override
			protected Void doInBackground( Void... params ) {
				try {
					// Keeps the hint on screen and blocks new steps for 1.5 s; onPostExecute then
					// hides it and clears the flag.
					Thread.sleep( 1500 );
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute( Void result ) {
				if ( popupWindow_show_you != null
						&& popupWindow_show_you.isShowing() ) {
					popupWindow_show_you.dismiss();
				}
				isContrDev = false;
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		// On every resume, live is requested again and the pan/tilt guard is cleared, so returning
		// from another screen ends any stored playback.
		super.onResume();
		isContrDev = false;
		playRecordHandler.obtainMessage( START_PLAY_LIVE ).sendToTarget();
		isActivityOnPaused = false;
		if ( isPlayingVideo || !isPlayingRecord ) {

		}
		// onPause disables the sensor listener, so it is enabled again here if it exists.
		if ( mOrientationListener != null ) {// if orientation change when activity pause
			// , register again
			mOrientationListener.enable();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag blocks the pending QUERY_RECORD_FILE work inside the handler; isGetStatus is
		// cleared so the next RUNNING state requests status again.
		isActivityOnPaused = true;
		isGetStatus = false;
		refreshUIHandler.removeCallbacksAndMessages( QUERY_RECORD_FILE );
		if ( mOrientationListener != null ) {
			mOrientationListener.disable();
		}
		// A running local recording is ended first so the file is closed while the stream still
		// exists; only then is the presenter torn down, and onResume builds a new one.
		if ( videoPresenter != null ) {
			switch ( videoPresenter.getRecordState() ) {
				case RUNNING:
				case STARTED:
					videoPresenter.clickRecord();
					ivRecord.setImageResource( R.drawable.icon_record_video_n );
					ivFullRecord
							.setImageResource( R.drawable.icon_fullscreen_movie );
					hideRecordTimeTips();
					break;
				default:
					break;
			}
		}
		if ( videoPresenter != null ) {
			CommonUtil.Log( 1, "大拿停止音频视频" );
			videoPresenter.stopAudio();
			videoPresenter.stopTalk();
			videoPresenter.stopVideoData();
			videoPresenter.stopVideo();
			videoPresenter = null;
		}
	}

	private void initTimeBar() {
		// Right end is shifted now plus 3 hours, left end is recordDays earlier, and the cursor
		// starts at the right end. For shifted now T ms the range is [T+10,800,000−604,800,000,
		// T+10,800,000].
		long currentRealDateTime = (getCurrentTimeSec()) * 1000;
		long timebarRightEndPointTime = currentRealDateTime + 3
				* ONE_HOUR_IN_MS;
		long timebarLeftEndPointTime = timebarRightEndPointTime - recordDays
				* ONE_DAY_IN_MS;
		long timabarCursorCurrentTime = timebarRightEndPointTime;

		// set the timebar utcOffset
		vTimeBar.setUtcOffset( shixUtcOffset );
		Log.e("CameraLiveActivity", "tlq dn vTimeBar.setUtcOffset shixUtcOffset="+shixUtcOffset);
		vTimeBar.initTimebarLengthAndPosition( timebarLeftEndPointTime,
				timebarRightEndPointTime,
				timabarCursorCurrentTime );

		vTimeBar.setOnBarMoveListener( new ScalableTimebarView.OnBarMoveListener() {
			@Override
			public void onBarMove( long screenLeftTime,
								   long screenRightTime,
								   long currentTime ) {
				// At drag start, any pending live/playback switch and both clock updates are
				// cancelled so the cursor follows the finger; this also drops the 500 ms delayed
				// start from an earlier drag.
				playRecordHandler.removeCallbacksAndMessages( null );
				refreshUIHandler.removeMessages( REFRESH_TIMEBAR );

				refreshUIHandler.removeMessages( REFRESH_PLAY_TIME );

				isTimeBarMoving = true;
				tvMiddleTime.setText( dateFormat.format( new Date(
						currentTime ) ) );

			}

			@Override
			public void OnBarMoveFinish( long screenLeftTime,
										 long screenRightTime,
										 long currentTime,
										 boolean isLiveTime ) {
				// At drag end, isLiveTime from the view selects live. Otherwise the chosen time is
				// matched against recordFileList using device times plus shixUtcOffset.
				isTimeBarMoving = false;
				Log.d( TAG, "OnBarMoveFinish()" );
				tvMiddleTime
						.setText( dateFormat
								.format( new Date(
										currentTime ) ) );
				Log.e( TAG, "screen left time:" + screenLeftTime
						+ ", screenRightTime:" + screenRightTime
						+ ", currentTime:" + currentTime );
				if ( !isOnline ) {
					Log.e( TAG, "device is offline." );
				} else {
					if ( !isLiveTime ) {
						shixIsPlaySdVideo = true;
						long playTime = currentTime / 1000;
						Log.e( TAG, "playTime:" + playTime );

						int playIndex = -1;
						String playRecordFile = null;
						for ( int i = 0; i < recordFileList.size(); i++ ) {
							RecordFile videoFile = recordFileList.get( i );
							// A file covers t when start+offset <= t < end+offset. With start
							// 1000, end 1060, offset 3600 and t 4630, it matches and
							// currentFileTimeLen becomes 60.
							if ( videoFile.getStartTime() + shixUtcOffset <= playTime
									&& videoFile
									.getEndTime() + shixUtcOffset > playTime ) {
								playIndex = i;
								playRecordFile = videoFile.getFileName();
								currentFileTimeLen = (videoFile.getEndTime() - videoFile.getStartTime());
								break;
							}
						}

						curPlayRecordIndex = playIndex;
						curPlayRecordFile = playRecordFile;

						// With no covering file, the first file that starts at or after t and ends
						// by the visible right edge is taken, and play begins at its start. If
						// there is none, the no-record message is shown.
						if ( curPlayRecordIndex == -1 ) {
							for ( int i = 0; i < recordFileList.size(); i++ ) {
								RecordFile videoFile = recordFileList.get( i );
								if ( videoFile.getStartTime() + shixUtcOffset >= playTime
										&& videoFile
										.getEndTime() + shixUtcOffset <= screenRightTime / 1000 ) {
									curPlayRecordIndex = i;
									curPlayRecordFile = videoFile
											.getFileName();
									playTime = videoFile.getStartTime() + shixUtcOffset;
									currentFileTimeLen = (videoFile.getEndTime() - videoFile.getStartTime());
									break;
								}
							}

							if ( curPlayRecordIndex == -1 ) {
								refreshUIHandler.obtainMessage( REFRESH_PLAY_STATUS,
										NO_RECORD_PLAY )
										.sendToTarget();
								return;
							}

						}

						CommonUtil.Log( 1, "curPlayRecordIndex:" + curPlayRecordIndex + "   curPlayRecordFile:" + curPlayRecordFile );

						Message msg = playRecordHandler
								.obtainMessage( START_PLAY_RECORD );
						Bundle bundle = new Bundle();
						bundle.putString( "playFile", curPlayRecordFile );
						bundle.putLong( "playTime", playTime );
						msg.setData( bundle );

						// Delayed 500 ms so a new drag inside that time cancels it before any
						// stream is torn down.
						playRecordHandler.sendMessageDelayed( msg, 500 );

					} else {
						shixIsPlaySdVideo = false;
						System.out.println( "tlq 从新启动 initTimeBar" );
						playRecordHandler
								.obtainMessage( START_PLAY_LIVE ).sendToTarget();
					}
				}

			}
		} );
		// Zooming only ends the moving state; it never starts playback.
		vTimeBar.setOnBarScaledListener( new ScalableTimebarView.OnBarScaledListener() {
			@Override
			public void onBarScaled( long screenLeftTime,
									 long screenRightTime,
									 long currentTime ) {
			}

			@Override
			public void onBarScaleFinish( long screenLeftTime,
										  long screenRightTime,
										  long currentTime ) {
				isTimeBarMoving = false;
			}
		} );
		// Starts the live clock loop; START_PLAY_LIVE later restarts it on its own.
		refreshUIHandler.obtainMessage( REFRESH_TIMEBAR ).sendToTarget();
	}

	/**
	 * Exit confirmation: Cancel only closes it, and Exit goes through onClick's tvExit case to the
	 * main screen.
	 */
	private void initExitDialog() {
		dlgExit = new Dialog( this, R.style.customDialog );
		dlgExit.setContentView( R.layout.dialog_exit_play );

		dlgExit.findViewById( R.id.tvCancel ).setOnClickListener( this );
		dlgExit.findViewById( R.id.tvExit ).setOnClickListener( this );
	}

	/**
	 * The dialog is built once on first call; later calls reuse it.
	 */
	private void initVoicetDialog( int i ) {
		if ( voiceDialog == null ) {
			voiceDialog = new Dialog( this, R.style.customDialog );
			voiceDialog.setContentView( R.layout.dialog_voice );
		}

	}

	private void initAnim() {
		// Blinking recording dot: alpha 1 to 0 over 500 ms, reversing forever until
		// hideRecordTimeTips clears it.
		alphaAnimation = new AlphaAnimation( 1f, 0f );
		alphaAnimation.setDuration( 500 );
		alphaAnimation.setRepeatMode( Animation.REVERSE );
		alphaAnimation.setRepeatCount( -1 );

		// Slide-in and slide-out animators for the two bars, started by a tap on the touch area in
		// fullscreen.
		topBarEnterAnim = AnimationUtil.translateFromTop( rlTopBar,
				true );
		topBarExitAnim = AnimationUtil.translateFromTop( rlTopBar,
				false );

		bottomBarEnterAnim = AnimationUtil.translateFromBottom( rlBottomBar,
				true );
		bottomBarExitAnim = AnimationUtil.translateFromBottom( rlBottomBar,
				false );
	}

	private void initOptionsPickerView() {
		// 选项选择器
		pvOptions = new OptionsPickerView( this );
		pvOptions.setCancelable( true );
		msgList = new ArrayList<String>();
		msgList.add( getString( R.string.doorbell_leave_msg_1 ) );
		pvOptions.setPicker( msgList );
		pvOptions.setCancleText( "" );

		pvOptions.setTitle( getString( R.string.doorbell_choose_leave_msg_title ) );
		pvOptions.setTitleSize( 18 );
		pvOptions.setSumitTextSize( 16 );
		pvOptions.setTitleColor( R.color.z6 );
		pvOptions.setSumitTextColor( R.color.green );
		pvOptions.setCyclic( false );
		pvOptions
				.setOnoptionsSelectListener( new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect( int options1,
												 int option2,
												 int options3 ) {
						Log.e( TAG, "select options index:" + options1 );
						if ( pvOptions.isShowing() ) {
							pvOptions.dismiss();
						}
					}
				} );
	}

	private void queryRecordFile() {
		long weekAgo = getCurrentTimeSec() - 604800;
		getCurrentTimeSec();
	}

	public void setStatusBarColor( int color ) {
		// On newer systems the status bar is switched to dark text and tinted with no alpha;
		// otherwise it is only tinted.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || SystemBarHelper.isFlyme4Later() || SystemBarHelper.isMIUI6Later() ) { // 6.0以上 修改状态栏字体颜色
			SystemBarHelper.setStatusBarDarkMode( this );
			// 修改状态栏背景颜色
			SystemBarHelper.tintStatusBar( this,
					getResources().getColor( color ),
					0f );
		} else { // 设置状态栏颜色
			SystemBarHelper.tintStatusBar( this, getResources().getColor( color ) );
		}

	}

	private void toggleFullscreen( boolean isFullscreen ) {
		// Both bars are hidden and the shown flag reset in either mode, so in fullscreen the next
		// plain tap slides them in.
		glVideoHeight = 250;
		rlTopBar.setVisibility( View.GONE );
		rlBottomBar.setVisibility( View.GONE );
		isShowOperatorView = false;
		if ( isFullscreen ) {
			rlBottomBar.setVisibility( View.GONE );
			lyHeader.setVisibility( View.GONE );

			ivFullScreen.setVisibility( View.GONE );
			// Fullscreen hides the header and the fullscreen button and sets the window fullscreen
			// flag; the other branch restores the header, the button and the yellow status bar.
			setStatusBarColor( android.R.color.transparent );
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN );

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT );

		} else {
			lyHeader.setVisibility( View.VISIBLE );

			ivFullScreen.setVisibility( View.VISIBLE );
			setStatusBarColor( R.color.yellow );

			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT );

		}

	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.ivBack:
			// ivBack and ivFullScreen both flip fullscreen and force landscape or portrait. The
			// allow flags are set so the sensor listener cannot switch the orientation straight
			// back.
			case R.id.ivFullScreen: {
				isFullscreen = !isFullscreen;
				toggleFullscreen( isFullscreen );
				setRequestedOrientation( isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				isAllowOrientationLand = isFullscreen;
				isAllowOrientationPort = !isFullscreen;
			}
				break;
			case R.id.ivRecordFile:{
				// Opens the bottom sheet that leads to the SD screen.
				if (popupWindow_more_funtion != null) {
					popupWindow_more_funtion.showAtLocation(lyHeader, Gravity.BOTTOM, 0, 0);
				}
			}
				break;
			case R.id.llPlayLive:
				// Back-to-live button; it works only while isOnline is true.
				if ( isOnline ) {
					System.out.println( "tlq 从新启动 llPlayLive" );
					playRecordHandler
							.obtainMessage( START_PLAY_LIVE ).sendToTarget();
				}
				break;
			case R.id.ivOperator2: {
				SystemValue.shix_devicetype = 1;
				Intent intent2 = new Intent( DNCameraLiveActivity.this,
						AlarmMsgActivity.class );
				startActivity( intent2 );
			}
				break;
			case R.id.ivOperator3: {
				// LAMP mirrors the light state (0 off, 1 on) and is also set from the device
				// status reply. The icon flips at once, without waiting for the command reply.
				if ( LAMP == 0 ) {
					LAMP = 1;
					contrDevLAMP( 102, 1 );

					ivOperator3.setImageResource( R.drawable.icon_light_open );
				} else {
					LAMP = 0;
					contrDevLAMP( 102, 0 );
					ivOperator3.setImageResource( R.drawable.icon_light_close );
				}
			}
				break;
			case R.id.ivOperator1: {
				SystemValue.shix_devicetype = 1;
				Intent intent3 = new Intent( DNCameraLiveActivity.this,
						DeviceSettingsActivity.class );
				startActivity( intent3 );

			}
				break;

			case R.id.lyBack:
				// Same steps as the back key: end local recording, take a head snapshot if
				// playing, then ask before leaving.
				if ( videoPresenter != null ) {
					switch ( videoPresenter.getRecordState() ) {
						case RUNNING:
						case STARTED:
							videoPresenter.clickRecord();
							ivRecord.setImageResource( R.drawable.icon_record_video_n );
							ivFullRecord.setImageResource( R.drawable.icon_fullscreen_movie );
							hideRecordTimeTips();
							break;
						default:
							break;
					}
				}
				if ( videoPresenter != null
						&& isPlaying ) {
					videoPresenter.snapHead();
				}
				dlgExit.show();
				break;
			case R.id.ivOperator:
				Intent intent = new Intent(DNCameraLiveActivity.this,
						RecordFileSearchActivity.class);
				startActivity(intent);


				break;
			case R.id.tvCancel:
				dlgExit.dismiss();
				break;
			case R.id.tvExit: {
				// Clears every pending message on both handlers before leaving, so no live restart
				// or playback start runs after finish; onDestroy does the rest of the teardown.
				refreshUIHandler.removeCallbacksAndMessages( null );
				playRecordHandler.removeCallbacksAndMessages( null );

				dlgExit.dismiss();
				// 退出视频

				Intent intent1s = new Intent( DNCameraLiveActivity.this,
						MainActivity.class );
				// CLEAR_TOP removes screens stacked above the main screen so it becomes the top.
				intent1s.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity( intent1s );
				finish();
			}

				break;

			default:
				break;
		}
	}

	private void startPlayAudio() {
		ivVoice.setImageResource( R.drawable.icon_voice );
		ivFullVoice.setImageResource( R.drawable.icon_fullscreen_voice );
		if ( videoPresenter != null ) {
			// The presenter may be null between teardown and rebuild; the flag is still set so
			// initPlayer and handleSDStartVideo start audio once a stream exists.
			videoPresenter.startAudio();
		}
		shixIsAudio = true;
		// Routes sound through the speakerphone in communication mode with Bluetooth SCO turned
		// off.
		audioManager.setMode( AudioManager.MODE_IN_COMMUNICATION );
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn( false );
		audioManager.setSpeakerphoneOn( true );
	}

	private void stopPlayAudio() {
		ivVoice.setImageResource( R.drawable.preview_icon_voice_mute );
		ivFullVoice.setImageResource( R.drawable.preview_full_icon_voice_mute );
		if ( videoPresenter != null ) {
			videoPresenter.stopAudio();
		}
		shixIsAudio = false;
	}

	private void startTalk() {
		ivFullSpeak
				.setImageResource( R.drawable.preview_icon_talk_white_pre );
		ivSpeak.setImageResource( R.drawable.preview_icon_talk_pre );
		// As with audio, the flag records the user's choice even when there is no presenter yet.
		if ( videoPresenter != null ) {
			videoPresenter.startTalk();
		}
		shixIsTalk = true;
	}

	private void stopTalk() {
		ivFullSpeak.setImageResource( R.drawable.preview_icon_talk_white );
		ivSpeak.setImageResource( R.drawable.preview_icon_talk );
		if ( videoPresenter != null ) {
			videoPresenter.stopTalk();
		}
		shixIsTalk = false;
	}

	private void showRecordTimeTips() {
		// The first counter tick is 1 s away and the text starts at 00:00; the counter is zeroed
		// before any tick can run.
		llRecordTips.setVisibility( View.VISIBLE );
		Message msg = refreshUIHandler
				.obtainMessage( REFRESH_RECORD_TIME );
		refreshUIHandler.sendMessageDelayed( msg, 1000 );
		tvRecordTime.setText( "00:00" );
		recordTime = 0;
		ivRecordTips.startAnimation( alphaAnimation );
	}

	private void hideRecordTimeTips() {

		ivRecordTips.clearAnimation();
		refreshUIHandler.removeMessages( REFRESH_RECORD_TIME );
		llRecordTips.setVisibility( View.INVISIBLE );
	}

	/**
	 * Touch-down and touch-up coordinates on the touch area, compared to tell a swipe from a tap.
	 */
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;

	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		boolean consumed = false;
		CommonUtil.Log2( 1, "onTouch" );
		// Only the talk buttons return true; other views, including the player, get false so their
		// own handling continues.
		switch ( v.getId() ) {
			case R.id.ivSpeak:
			case R.id.ivFullSpeak:
				if ( event.getAction() == MotionEvent.ACTION_UP ) {
					stopTalk();
				} else if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					// Talk is refused during stored playback, and the event is still consumed.
					if ( shixIsPlaySdVideo ) {

						Toast.makeText( this,
								R.string.live_not_support_in_playback,
								Toast.LENGTH_SHORT ).show();
						consumed = true;
						break;
					}
					startTalk();
				}
				consumed = true;
				break;
			case R.id.btnTouch:
				if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					x1 = event.getX();
					y1 = event.getY();
				} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
					x2 = event.getX();
					y2 = event.getY();
					// Vertical movement is checked first. Down at (100,200) and up at (180,120)
					// gives y1−y2 = 80 > 50, so "up" is sent even though x also moved 80.
					if ( y1 - y2 > 50 ) {
						// 上

						contrDev( 0x00, 0x00 );

					} else if ( y2 - y1 > 50 ) {
						// 下

						contrDev( 0x00, 0x02 );

					} else if ( x1 - x2 > 50 ) {
						// 左

						contrDev( 0x00, 0x04 );

					} else if ( x2 - x1 > 50 ) {
						// 右

						contrDev( 0x00, 0x06 );

					} else {
						// A movement of 50 px or less counts as a tap; in fullscreen it toggles
						// the two bars.
						if ( isFullscreen ) {
							if ( isShowOperatorView ) {
								topBarExitAnim.start();
								bottomBarExitAnim.start();
							} else {
								topBarEnterAnim.start();
								bottomBarEnterAnim.start();
							}
							isShowOperatorView = !isShowOperatorView;
						}
					}

				}
				break;
		}
		return consumed;
	}

	public void onBeforeTurn( int direction ) {

	}

	public void onTurning( int direction ) {

	}

	public void onStopTurn( int direction ) {

	}

	public void onStartPlay() {

	}

	public void onPlayRecordPosChanged( int pos ) {

	}

	/**
	 * A head snapshot is taken on any key while playing. Back in fullscreen only leaves fullscreen
	 * and returns to portrait; otherwise back ends recording and shows the exit dialog.
	 */
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if ( videoPresenter != null
				&& isPlaying ) {
			videoPresenter.snapHead();
		}
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if ( isFullscreen ) {
				isFullscreen = false;
				toggleFullscreen( false );
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				isAllowOrientationLand = false;
			} else {
				if ( videoPresenter != null ) {
					switch ( videoPresenter.getRecordState() ) {
						case RUNNING:
						case STARTED:
							videoPresenter.clickRecord();
							ivRecord.setImageResource( R.drawable.icon_record_video_n );
							ivFullRecord.setImageResource( R.drawable.icon_fullscreen_movie );
							hideRecordTimeTips();
							break;
						default:
							break;
					}
				}
				if ( videoPresenter != null
						&& isPlaying ) {
					videoPresenter.snapHead();
				}
				dlgExit.show();
			}
			return true;
		} else {
			return super.onKeyDown( keyCode, event );
		}
	}

	@Override
	protected void onDestroy() {
		CommonUtil.Log( 1, "SHIX1 unregisterCallback" );
		CommonUtil.Log1( "测试", "退出视频观看 ID:" + device_id );
		unregisterCallback( dnSHIXDevice.getDeviceId(), callback );
		SystemValue.isHeartBeatSend = 0;
		SystemValue.isInListingOrPlay = false;
		isExitActivity = true;
		if ( videoPresenter != null ) {
			CommonUtil.Log( 1, "大拿停止音频视频" );
			videoPresenter.stopAudio();
			videoPresenter.stopTalk();
			videoPresenter.stopVideoData();
			videoPresenter.stopVideo();
			videoPresenter = null;
		}
		unRegisterForceLogoutBroadCast();
		refreshUIHandler.removeCallbacksAndMessages( null );
		playRecordHandler.removeCallbacksAndMessages( null );
		stopTimer();
		// Set above 3 so a zero-record resend that is still sleeping finds the check in
		// onPostExecute false.
		getRecodsCount = 5;

		// Puts the device back into suspend when its features say it supports it; showVideoState
		// may have cancelled suspend to retry loading.
		if ( DeviceFeatureHelper.isSuspend( dnSHIXDevice ) ) {
			SuspendManager.suspend( dnSHIXDevice, SuspendLevel.SUSPEND );
			CommonUtil.Log( 1, "dncameraliveactivity休眠设备" );
		}
		super.onDestroy();
	}

	private void registerForceLogoutBroadCast() {
		// Listens on a local broadcast for the force-logout action; the receiver is given this
		// activity.
		Log.e( "FORCRLOGOUT", "regist broadcast" );
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( "com.velravik.video.force_logout" );
		mforceLogoutReceiver = new ForceLogoutBroadcastFinishReceiver( this );
		LocalBroadcastManager.getInstance( this ).registerReceiver( mforceLogoutReceiver,
				intentFilter );

	}

	private void unRegisterForceLogoutBroadCast() {
		if ( mforceLogoutReceiver != null ) {
			LocalBroadcastManager.getInstance( this )
					.unregisterReceiver( mforceLogoutReceiver );
		}
	}

	/**
	 * Light state, 0 off or 1 on; it decides what the next lamp tap sends.
	 */
	private int LAMP = 0;

	private ImageView ivFullScreen;

	/**
	 * Hint popup for pan/tilt, created in initExitPopupWindow_showyou.
	 */
	private PopupWindow popupWindow_show_you = null;

	private TextView textView_show;

	private final void startScreenListener() {
		mOrientationListener = new OrientationEventListener( this ) {

			@Override
			public void onOrientationChanged( int rotation ) {
				Log.e( TAG, "rotation:" + rotation );
				int currentOrientation = getRequestedOrientation();
				// Angles of 0–57, 125–236 and 306 and above count as upright (125–236 as reverse
				// portrait); 58–124 and 237–305 count as sideways. For example, 90 asks for sensor
				// landscape if landscape is allowed.
				if ( ( rotation >= 0 && rotation <= 57 )
						|| ( rotation >= 306 )
						|| ( rotation >= 125 && rotation <= 236 ) ) {// device held upright
					// Being upright re-enables landscape for later turns; a sideways reading below
					// re-enables portrait the same way.
					isAllowOrientationLand = true;
					if ( currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
							&& currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
							&& isAllowOrientationPort ) {
						// portrait or reverse portrait
						if ( rotation >= 125 && rotation <= 236 ) {
							setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
						} else {
							setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
						}
					}
				} else if ( ( rotation >= 58 && rotation < 125 )
						|| ( rotation >= 237 && rotation < 306 ) ) {
					isAllowOrientationPort = true;
					if ( currentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
							&& isAllowOrientationLand ) {// device held sideways
						setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
					}
				}

			}
		};
		mOrientationListener.enable();
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
		// Portrait ends fullscreen and makes the swipe area 150 px times density tall. Landscape
		// enters fullscreen and uses the screen height minus 160×density, e.g. 1080 − 3×160 = 600
		// px.
		rlBottomBar.setVisibility( View.GONE );
		if ( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
			// 竖屏
			toggleFullscreen( false );
			isFullscreen = false;

			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( metric );
			int height = metric.heightPixels; // 高度（PX）
			int density = (int) (metric.density); // 密度（1,1.5,2）
			Log.e( TAG, "现在是竖屏:" + height + "   " + ( density * 200 ) );

			LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, 150 * density );
			lp.gravity = Gravity.CENTER;
			btnTouch.setLayoutParams( lp );

		} else {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( metric );
			int height = metric.heightPixels; // 高度（PX）
			int density = (int) (metric.density); // 密度（1,1.5,2）

			LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, height - ( density * 160 ) );
			Log.e( TAG, "现在是横屏 :" + height );
			lp.gravity = Gravity.CENTER;
			// 横屏
			toggleFullscreen( true );
			isFullscreen = true;
			btnTouch.setLayoutParams( lp );
		}
	}

	private void getParms() {
		// Sends the status request once until onPause clears the flag; the reply comes back
		// through callback as the status message code.
		if ( !isGetStatus ) {
			isGetStatus = true;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground( Void... params ) {
					if ( !isExitActivity ) {
						if ( !isExitActivity ) {
							if ( !isExitActivity ) {
								if ( !isExitActivity ) {

									runOnUiThread( new Runnable() {
										@Override
										public void run() {

										}
									} );
								}

							}

						}

					}
					return null;
				}

				@Override
				protected void onPostExecute( Void aVoid ) {
					super.onPostExecute( aVoid );
					// The request goes out from onPostExecute on the main thread, and only if the
					// screen has not been destroyed meanwhile.
					if ( !isExitActivity ) {
						CommonUtil.Log( 1,
								"SHIXGET1 开始发获取参数的指令" );

						SendExtendDataRequest request = new SendExtendDataRequest();
						request.setCh_no( 1 );
						String command = "get_status.cgi?user=admin&pwd=a123";
						request.setData( command.getBytes() );
						Velravik.get()
								.getDeviceSdk()
								.command()
								.sendExtendData( dnSHIXDevice.getCmdDeviceInfo(),
										request )
								.subscribe( new Subscriber<BaseCmdResponse>() {
									@Override
									public void onCompleted() {

									}

									@Override
									public void onError( Throwable e ) {
										Log.i( "SHIX sendExtendData", "SHIX " + e );
									}

									@Override
									public void onNext( BaseCmdResponse response ) {
										CommonUtil.Log( 1,
												"SHIXGET1 send "
														+ response.getCode()
														+ " Len:"
														+ "get_status.cgi?user=admin&pwd=a123"
														.length()
														+ "  Send:"
														+ "get_status.cgi?user=admin&pwd=a123" );
									}
								} );
					}

				}

			}.execute();
		}
	}

	public int getBatteryRes( int battery ) {
		// Battery icon buckets: above 80 uses the 100 icon, 61–80 the 80 icon, 41–60 the 60, 21–40
		// the 40, and 20 or below the 20, so exactly 80 shows the 80 icon.
		if ( battery > 80 ) {
			return R.drawable.home_power_100;
		} else if ( battery > 60 ) {
			return R.drawable.home_power_80;
		} else if ( battery > 40 ) {
			return R.drawable.home_power_60;
		} else if ( battery > 20 ) {
			return R.drawable.home_power_40;
		} else {
			return R.drawable.home_power_20;
		}
	}

	private void registerCallback( String deviceId, OnExtendDataCallback callback ) {
		// Adds this callback to the SDK dispatcher for one device id; the matching unregister must
		// pass the same id and instance.
		Velravik.get().getDeviceSdk()
				.cbDispatcher()
				.extendDispatcher()
				.register( deviceId, callback );
	}

	private void unregisterCallback( String deviceId,
									 OnExtendDataCallback callback ) {
		Velravik.get().getDeviceSdk()
				.cbDispatcher()
				.extendDispatcher()
				.unregister( deviceId, callback );
	}

	private void initPlayer() {
		DisplayMetrics displayMetrics = getDisplayMetrics();
		// Sets up the presenter for screen width, a 16:9 ratio and a single window. If the device
		// is not offline it prepares now and starts 200 ms later.
		if ( videoPresenter != null ) {
			videoPresenter.initPlay( displayMetrics.widthPixels,
					16f / 9f,
					ScreenType.One );

			videoPresenter.setData( device_id );
			CommonUtil.Log( 1, "初始化时传入的ID:" + device_id );
			if ( dnSHIXDevice.getOnlineType() != OnlineType.OFFLINE ) {

				videoPresenter.prepare();
				new Handler().postDelayed( new Runnable() {
					@Override
					public void run() {
						// The presenter may have been torn down during the 200 ms wait, so the
						// delayed start checks for null before use.
						if ( videoPresenter == null ) {
							return;
						}
						videoPresenter.startVideo();
						CommonUtil.Log1( "测试",
								"进入播放界面请求视频（同时带有唤醒）：ID:" + device_id );
						if ( shixIsAudio ) {
							videoPresenter.startAudio();
						}
					}
				}, 200 );

			}
		}
	}

	/**
	 * One-second playback clock; the task runs on the Timer's own thread and counts its ticks in
	 * recordCount.
	 */
	int recordCount;
	Timer recordTimer;
	TimerTask recordTimerTask;

	private void callTimeCount( final int count ) {
		// Each tick adds 1000 ms. A file ends at name×1000 + offset×1000 + length×1000: name
		// "1000", offset 3600 and length 60 give 4,660,000 ms.
		currentPlayRecordTime += 1000;
		CommonUtil.Log( 1,
				"callTimeCount:" + count + "  Time:" + currentPlayRecordTime
						+ "   File:" + curPlayRecordFile + "  currentFileTimeLen:"
				+ currentFileTimeLen );

		if ( !isTimeBarMoving ) {
			if ( curPlayRecordFile != null && !"".equals( curPlayRecordFile ) ) {
				if ( shixUtcOffset > 0 ) {
					if ( currentPlayRecordTime > Long.parseLong( curPlayRecordFile ) * 1000 + shixUtcOffset * 1000 + currentFileTimeLen * 1000 ) {

						synchronized ( recordFileList ) {
						// The next file is taken only when one exists after the current index; it
						// is started with its start time plus offset, and this tick returns early.
						if ( recordFileList.size() > curPlayRecordIndex + 1 ) {
							curPlayRecordIndex++;
							RecordFile recordFile = recordFileList.get( curPlayRecordIndex );
							curPlayRecordFile = recordFile.getFileName();
							currentFileTimeLen = (recordFile.getEndTime() - recordFile.getStartTime());
							Log.e( TAG, "play next file:" + curPlayRecordFile );
							Message msg = playRecordHandler.obtainMessage( START_PLAY_RECORD );
							Bundle bundle = new Bundle();
							bundle.putString( "playFile", curPlayRecordFile );
							bundle.putLong( "playTime", recordFile.getStartTime() + shixUtcOffset );
							msg.setData( bundle );
							msg.sendToTarget();
							return;
						}
						}
						// When no file follows, playback goes back to live.
						if ( shixIsPlaySdVideo ) {
							System.out.println( "tlq 从新启动 callTimeCount" );
							playRecordHandler
									.obtainMessage( START_PLAY_LIVE ).sendToTarget();
						}
					}
				} else {
					if ( currentPlayRecordTime > Long.parseLong( curPlayRecordFile ) * 1000 + shixUtcOffset * 1000 + currentFileTimeLen * 1000 ) {

						synchronized ( recordFileList ) {
						if ( recordFileList.size() > curPlayRecordIndex + 1 ) {
							curPlayRecordIndex++;
							RecordFile recordFile = recordFileList.get( curPlayRecordIndex );
							curPlayRecordFile = recordFile.getFileName();
							currentFileTimeLen = (recordFile.getEndTime() - recordFile.getStartTime());
							Log.e( TAG, "play next file:" + curPlayRecordFile );
							Message msg = playRecordHandler.obtainMessage( START_PLAY_RECORD );
							Bundle bundle = new Bundle();
							bundle.putString( "playFile", curPlayRecordFile );
							bundle.putLong( "playTime", recordFile.getStartTime() + shixUtcOffset );
							msg.setData( bundle );
							msg.sendToTarget();
							return;
						}
						}
						if ( shixIsPlaySdVideo ) {
							System.out.println( "tlq 从新启动 callTimeCount" );
							playRecordHandler
									.obtainMessage( START_PLAY_LIVE ).sendToTarget();
						}
					}
				}
				CommonUtil.Log( 1,
						"refreshTime...currentPlayRecordTime:"
								+ currentPlayRecordTime );
				// Posts the clock to the main thread, since this runs on the Timer thread and must
				// not touch views.
				if ( curPlayRecordFile != null ) {
					refreshUIHandler.obtainMessage( REFRESH_PLAY_TIME,
							currentPlayRecordTime )
							.sendToTarget();
				}
				lastRrefreshTime = System.currentTimeMillis();
			}
		}
	}

	protected void startTimer() {
		// The task and timer are created only when absent; stopTimer nulls both so a later call
		// builds new ones. The schedule fires at once and then every second.
		if ( recordTimerTask == null ) {
			recordTimerTask = new TimerTask() {
				public void run() {
					recordCount++;
					callTimeCount( recordCount );
				}
			};
		}
		if ( recordTimer == null ) {
			recordTimer = new Timer();
			recordTimer.schedule( recordTimerTask, 0, 1000 );
		}

		Log.d( "CameraLiveActivity", "tlq curPlayRecordFile ==" + curPlayRecordFile );
		// Starts the clock at the file's start plus offset: "1000" with offset 3600 gives
		// 4,600,000 ms.
		if ( curPlayRecordFile != null && !"".contentEquals( curPlayRecordFile ) ) {
			currentPlayRecordTime = Long.parseLong( curPlayRecordFile ) * 1000 + shixUtcOffset * 1000;
		}
	}

	protected void stopTimer() {
		// Cancels and drops both objects; a cancelled java.util.Timer cannot be scheduled again,
		// hence the fresh instances in startTimer.
		recordCount = 0;
		if ( recordTimerTask != null ) {
			recordTimerTask.cancel();
			recordTimerTask = null;
		}
		if ( recordTimer != null ) {
			recordTimer.cancel();
			recordTimer = null;
		}
	}

	/**
	 * showVideoState 中的状态有listener 返回；
	 */
	@Override
	public void showVideoState( String shix_deviceid, MediaState state ) {
		// RUNNING marks the stream as playing, asks for device status and restarts the playback
		// clock only in stored-playback mode. STOPPED stops the clock. START_FAIL and TIME_OUT
		// show a message and rebuild the live presenter up to two times.
		super.showVideoState( shix_deviceid, state );
		switch ( state ) {
			case RUNNING:
				isPlaying = true;
				CommonUtil.Log1( "测试",
						"加载到视频，此时设备应该是在线状态ID:" + device_id );
				getParms();
				stopTimer();
				if ( shixIsPlaySdVideo ) {
					startTimer();
				}
				break;
			case STARTED:
				isPlaying = false;
				break;
			case STOPPED:
				stopTimer();
				break;
			case START_FAIL:
				ToastUtil.showToast( this, R.string.video_loadingfail );
				// Each retry cancels suspend, stops the old presenter and builds a new live one
				// using the same product-type order as START_PLAY_LIVE.
				if ( reStartCount < 2 ) {
					reStartCount++;
					SuspendManager.suspend( dnSHIXDevice, SuspendLevel.CANCEL_SUSPEND );
					if ( videoPresenter != null ) {
						videoPresenter.stopAudio();
						videoPresenter.stopTalk();
						videoPresenter.stopVideoData();
						videoPresenter.stopVideo();
						videoPresenter = null;
					}
					if ( SystemValue.mDNDeviceList.get( SystemValue.shix_position ).getDnDevice() != null ) {
						if ( DeviceFeatureHelper.isSuspend( SystemValue.mDNDeviceList.get( SystemValue.shix_position ).getDnDevice() ) ) {
							SuspendManager.suspend( SystemValue.mDNDeviceList.get( SystemValue.shix_position ).getDnDevice(), SuspendLevel.CANCEL_SUSPEND );
						}
					}
					VideoDataType dataType = VideoDataType.ONLINE_IPC;
					if ( dnSHIXDevice.getProductTypes().contains( ProductType.IPC )
							&& dnSHIXDevice.getProductTypes().contains( ProductType.HUB ) ) {
						dataType = VideoDataType.IPC_HUB;
					} else if ( dnSHIXDevice.getProductTypes().contains( ProductType.VISUAL_GARAGE_DOOR ) ) {
						dataType = VideoDataType.GARAGE;
					} else if ( dnSHIXDevice.getProductTypes().contains( ProductType.DOORBELL ) ) {
						dataType = VideoDataType.DOORBELL;
					}
					videoPresenter = new VideoPresenter(
							DNCameraLiveActivity.this, dataType,
							splayer );
					initPlayer();
				}
				break;
			case TIME_OUT:
				ToastUtil.showToast( this, R.string.video_loadingtimeout );
				if ( reStartCount < 2 ) {
					reStartCount++;
					SuspendManager.suspend( dnSHIXDevice, SuspendLevel.CANCEL_SUSPEND );
					if ( videoPresenter != null ) {
						videoPresenter.stopAudio();
						videoPresenter.stopTalk();
						videoPresenter.stopVideoData();
						videoPresenter.stopVideo();
						videoPresenter = null;
					}
					VideoDataType dataType = VideoDataType.ONLINE_IPC;
					if ( dnSHIXDevice.getProductTypes().contains( ProductType.IPC )
							&& dnSHIXDevice.getProductTypes().contains( ProductType.HUB ) ) {
						dataType = VideoDataType.IPC_HUB;
					} else if ( dnSHIXDevice.getProductTypes().contains( ProductType.VISUAL_GARAGE_DOOR ) ) {
						dataType = VideoDataType.GARAGE;
					} else if ( dnSHIXDevice.getProductTypes().contains( ProductType.DOORBELL ) ) {
						dataType = VideoDataType.DOORBELL;
					}
					videoPresenter = new VideoPresenter(
							DNCameraLiveActivity.this, dataType,
							splayer );
					initPlayer();
				}

			default:
				break;
		}
	}

	private void dealMediaVoice
			( boolean isYes ) {
		// Steps the music stream volume by one, up or down, staying within 0 and the stream
		// maximum without showing the volume UI.
		int mediamax = audioManager
				.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		int mediacurrent = audioManager
				.getStreamVolume( AudioManager.STREAM_MUSIC );
		Log.i( "CameraLiveActivity", "===处理前媒体音量====" + mediacurrent + "  /"
				+ mediamax );
		if ( isYes ) {
			if ( mediacurrent != mediamax ) {
				audioManager.setStreamVolume( AudioManager.STREAM_MUSIC,
						mediacurrent + 1,
						0 );
			}
		} else {
			if ( mediacurrent >= 1 ) {
				audioManager.setStreamVolume( AudioManager.STREAM_MUSIC,
						mediacurrent - 1,
						0 );
			}
		}
	}

	public void onSearchRecordFileResult
			( long handle,
			  List<RecordFile> recordFileList ) {
		Log.e( TAG, "onSearchRecordFileResult, file size:" + recordFileList.size() );
		// Results are ignored while paused. Non-empty results are appended to the segment list in
		// ms and replace recordFileList under its lock; empty results only count toward
		// queryRecordFileCount.
		if ( !isActivityOnPaused ) {
			if ( CollectionUtil.isEmpty( recordFileList ) ) {
				queryRecordFileCount++;

			} else {
				RecordFile lastFile = recordFileList.get( recordFileList.size() - 1 );
				Log.e( TAG, "Last file, fileName:" + lastFile.getFileName() + ", startTime:"
						+ lastFile.getStartTime() + ", endTime:" + lastFile
						.getEndTime() );

				for ( RecordFile recordFile : recordFileList ) {
					if ( recordFile.getEndTime() != 0 ) {
						recordDataList
								.add( new RecordDataExistTimeSegment(
										recordFile.getStartTime() * 1000,
										recordFile.getEndTime() * 1000,
										recordFile.getFileType() ) );
					}
				}
				synchronized ( this.recordFileList ) {
					this.recordFileList.clear();
					this.recordFileList.addAll( recordFileList );
				}
				Log.e( TAG, "recordDataList size:" + recordDataList.size() );
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						vTimeBar
								.setRecordDataExistTimeClipsList(
										recordDataList );
					}
				} );
			}
		}

	}

	public void onPlayStatusChanged
			( long handle,
			  long error,
			  String fileName ) {
		Log.e( TAG, "onPlayStatusChanged, userId:" + handle
				+ ", fileName:" + fileName + ", status:" + error );
	}

	public void onPlayTimeChanged
			( long handle,
			  long playTime,
			  String fileName ) {
		Log.e( TAG, "onPlayTimeChanged, fileName:" + fileName + ", time:"
				+ playTime );
		// Takes the clock and file straight from the player report.
		currentPlayRecordTime = playTime;
		curPlayRecordFile = fileName;
		if(isTimeBarMoving) {

		}

	}

	public void onDeviceStatusChanged
			( long handle,
			  int status ) {
		Log.e( TAG, "onDeviceStatusChanged, userId:" + handle
				+ ", status:" + status );
	}

	public void onDeviceP2PModeChanged
			( long handle,
			  int p2pMode ) {
	}

	public void onGetParamsResult
			( long handle,
			  long paramType,
			  String params ) {
		Log.e( TAG, "[onGetParamsResult] paramType:" + paramType + ", param:\n" + params );
	}

	public void onSetParamsResult
			( long handle,
			  long paramType,
			  int result ) {
	}

	@Override
	public void handleCloudStartVideo
			( CloudRecordDevice data,
			  int reason ) {
	}

	@Override
	public void handleSDStartVideo(SdRecordDevice device) {
		CommonUtil.Log(1, "handleSDStartVideo");
		if (videoPresenter != null) {
			videoPresenter.setSDRecordData(device);
			videoPresenter.prepare();
			videoPresenter.startVideo();
			if ( shixIsAudio ) {
				videoPresenter.startAudio();
			}
		}
	}

	private long getCurrentTimeSec
			() {
		Log.e( TAG, "getCurrentTimeSec(): System:"
				+ System.currentTimeMillis() / 1000
				+ ", utc offset:" + shixUtcOffset );

		// System seconds plus offset: 1,000,000 s with an offset of 3600 gives 1,003,600.
		return (System.currentTimeMillis() / 1000 + shixUtcOffset);
	}

	private class OperatorClickListener implements View.OnClickListener {

		@Override
		public void onClick
				( View v ) {
			// Every button here needs a presenter and a RUNNING stream; taps before that are
			// ignored.
			if ( videoPresenter == null
					|| !isPlaying ) {
				return;
			}
			switch ( v.getId() ) {
				case R.id.ivLock:
				case R.id.ivFullLock:
					if ( isLock ) {
						ivLock.setImageResource( R.drawable.icon_lock );
						ivFullLock
								.setImageResource( R.drawable.icon_fullscreen_lock );
					} else {
						ivLock.setImageResource( R.drawable.icon_unlock );
						ivFullLock
								.setImageResource( R.drawable.icon_fullscreen_unlock );
					}
					isLock = !isLock;
					break;
				case R.id.ivMessage:
				case R.id.ivFullMessage:
					pvOptions.show();
					break;
				case R.id.ivRecord:
				case R.id.ivFullRecord:
					// Icons are set from the state before clickRecord toggles it: idle or stopped
					// shows "recording" and starts the counter, running or started shows "idle"
					// and stops it.
					switch ( videoPresenter.getRecordState() ) {
						case IDLE:
						case STOPPED:
							CommonUtil.Log( 1, "startRecord" );
							ivRecord.setImageResource( R.drawable.icon_record_video_p );
							ivFullRecord.setImageResource( R.drawable.preview_full_icon_movie_stop );
							showRecordTimeTips();
							break;
						case RUNNING:
						case STARTED:
							CommonUtil.Log( 1, "stopRecord" );
							ivRecord.setImageResource( R.drawable.icon_record_video_n );
							ivFullRecord.setImageResource( R.drawable.icon_fullscreen_movie );
							hideRecordTimeTips();
							break;
					}
					videoPresenter.clickRecord();
					break;
				case R.id.ivScreenShot:
				case R.id.ivFullScreenShot:
					Log.e( TAG, "takePicture" );
					try {
						// Plays a shutter sound and frees the player when it finishes; a sound
						// failure is only printed, and the capture still happens.
						final MediaPlayer mediaPlayer = MediaPlayer.create( DNCameraLiveActivity.this,
								R.raw.photoshutter );
						mediaPlayer
								.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion
											( MediaPlayer mp ) {
										mediaPlayer.release();
									}
								} );
						mediaPlayer.start();
					} catch ( Exception e ) {
						e.printStackTrace();
					}
					com.veldavio.common.utils.CommonUtil
							.showToast( DNCameraLiveActivity.this, getResources()
									.getString( R.string
											.take_picture_success ) );
					videoPresenter.capture();

					break;
				case R.id.ivResolution:
					if ( shixIsPlaySdVideo ) {
						Toast.makeText( DNCameraLiveActivity.this,
								R.string.live_not_support_in_playback,
								Toast.LENGTH_SHORT ).show();
						return;
					}

					final int[] locations = new int[2];
					v.getLocationInWindow( locations );
					// Centres the drop-down under the button: a 100 px button with a 200 px popup
					// gives an x offset of −50.
					resolutionPopView
							.showAsDropDown( v,
									v.getWidth() / 2
											- resolutionPopView
											.getWidth() / 2,
									0 );
					break;
				case R.id.ivFullResolution:
					if ( shixIsPlaySdVideo ) {
						Toast.makeText( DNCameraLiveActivity.this,
								R.string.live_not_support_in_playback,
								Toast.LENGTH_SHORT ).show();
						return;
					}

					final int[] locationsf = new int[2];
					v.getLocationInWindow( locationsf );
					// In fullscreen the popup is placed by window position, centred on the button
					// and set above the screen bottom by 70 dp plus its own height.
					resolutionPopView
							.showAtLocation( v,
									Gravity.NO_GRAVITY,
									locationsf[0]
											+ v.getWidth()
											/ 2
											- resolutionPopView
											.getWidth() / 2,
									v.getResources()
											.getDisplayMetrics().heightPixels
											- DisplayUtil
											.dip2px( DNCameraLiveActivity.this,
													70 )
											- resolutionPopView
											.getHeight() );
					break;
				case R.id.ivVoice:
				case R.id.ivFullVoice:

					// Toggles sound from shixIsAudio, so the icons and the flag stay paired.
					if ( shixIsAudio ) {
						stopPlayAudio();
					} else {
						startPlayAudio();
					}

					break;
				case R.id.ivSpeak:
				case R.id.ivFullSpeak:
					// Tapping talk toggles it in live mode; during stored playback it is refused
					// with the same message as the touch path.
					if ( shixIsPlaySdVideo ) {
						Toast.makeText( DNCameraLiveActivity.this,
								R.string.live_not_support_in_playback,
								Toast.LENGTH_SHORT ).show();
						return;
					}
					if ( shixIsTalk ) {
						stopTalk();
					} else {
						startTalk();
					}

					break;
			}
		}
	}

	public void initExitPopupWindow_more_funtion() {
		// Bottom sheet with close and SD buttons; the SD button closes it and opens the SD
		// playback screen. It is focusable and closes on a touch outside or on the menu key.
		popv_more_funtion = LayoutInflater.from( this ).inflate(
				R.layout.popup_more_funtion,
				null );
		popv_more_funtion.findViewById( R.id.buttonClose )
				.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View v ) {
						popupWindow_more_funtion.dismiss();
					}
				} );
		popv_more_funtion.findViewById( R.id.buttonSD )
				.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View v ) {
						popupWindow_more_funtion.dismiss();

						Intent intent = new Intent( DNCameraLiveActivity.this, DNSDCameraLiveActivity.class );
						startActivity( intent );
					}
				} );
		popupWindow_more_funtion = new PopupWindow( popv_more_funtion,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		popupWindow_more_funtion.setAnimationStyle( R.style.MainAnimationPreview );
		popupWindow_more_funtion.setFocusable( true );
		popupWindow_more_funtion.setInputMethodMode( PopupWindow.INPUT_METHOD_NEEDED );
		popupWindow_more_funtion.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		popupWindow_more_funtion.setOutsideTouchable( true );
		popupWindow_more_funtion.setBackgroundDrawable( new ColorDrawable( 0x00000000 ) );
		popv_more_funtion.setFocusableInTouchMode( true );
		popv_more_funtion.setOnKeyListener( new View.OnKeyListener() {

			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				if ( keyCode == KeyEvent.KEYCODE_MENU ) {
					popupWindow_more_funtion.dismiss();

				}
				return false;
			}

		} );

		popupWindow_more_funtion.setOnDismissListener( new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow_more_funtion.dismiss();

			}

		} );
		popupWindow_more_funtion
				.setTouchInterceptor( new View.OnTouchListener() {

					@Override
					public boolean onTouch( View arg0, MotionEvent arg1 ) {
						if ( arg1.getAction() == MotionEvent.ACTION_OUTSIDE ) {
							popupWindow_more_funtion.dismiss();

							return false;
						}
						return false;
					}
				} );

	}

	final OnExtendDataCallback callback = new OnExtendDataCallback() {
		@Override
		public void onRecieve( final String shix_deviceid,
							   MsgType msgType,
							   byte[] bytes ) {
			// Replies are dropped once the screen is destroyed; any view change below is posted
			// with runOnUiThread.
			if ( isExitActivity ) {
				return;
			}
			CommonUtil.Log2( 1,
					"SHIXGET1 recive id:"
							+ shix_deviceid
							+ "\n type:"
							+ msgType
							+ "\nLen:"
							+ bytes.length + "\n"
							+ new String( bytes ) );

			String da = new String( bytes );
			try {
				// Only replies with result 0 are handled. Text shorter than 18 characters is
				// ignored, and a missing key or bad JSON ends in the catch below.
				JSONObject dataJson = new JSONObject( da );
				int result = dataJson.getInt( "result" );

				if ( result == 0 ) {
					if ( da.length() < 18 ) {
						return;
					}

					int cmd = dataJson.getInt( "cmd" );
					// The status reply sets battery fields, product type, light state and time
					// offset, then asks for records.
					if ( cmd == 24577 ) {
						if ( isExitActivity ) {
							return;
						}
						batstatus = dataJson.getInt( "batstatus" );
						batcapacity = dataJson.getInt( "batcapacity" );
						CommonUtil.Log( 1,
								"batstatus:" + batstatus + "  batcapacity:"
										+ batcapacity );
						// Battery values are saved per device id with commit, which writes
						// synchronously.
						SharedPreferences.Editor editor = preRet.edit();
						editor.putInt( "status"
										+ dnSHIXDevice.getDeviceId(),
								batstatus );
						editor.putInt( "capacity"
										+ dnSHIXDevice.getDeviceId(),
								batcapacity );
						editor.commit();
						if ( isExitActivity ) {
							return;
						}

						runOnUiThread( new Runnable() {

							@Override
							public void run() {
								String showTv = batcapacity + "%";
								tv_Electricity.setVisibility( View.VISIBLE );
								ivBattery.setVisibility( View.VISIBLE );
								ivBattery.setVisibility( View.VISIBLE );
								tv_Electricity.setText( showTv );
								ivBattery.setImageResource( getBatteryRes( batcapacity ) );
								// batstatus 1 shows the charging icon; any other value hides it.
								if ( batstatus == 1 ) {
									ivBatterying.setVisibility( View.VISIBLE );
								} else {
									ivBatterying.setVisibility( View.GONE );
								}
							}
						} );
						try {
							// Type 8 with model 7 is saved as type 5, model 0. Type 8 hides the
							// battery views, and the saved type later gates contrDev and the lamp
							// button.
							int product_type = dataJson.getInt( "product_type" );
							int product_model = dataJson.getInt( "product_model" );
							if ( product_type == 8
									&& product_model == 7 ) {
								// 补丁
								product_type = 5;
								product_model = 0;
							}
							if ( product_type == 8 ) {
								runOnUiThread( new Runnable() {

									@Override
									public void run() {
										tv_Electricity.setVisibility( View.GONE );
										ivBattery.setVisibility( View.GONE );
										ivBatterying.setVisibility( View.GONE );
									}
								} );
							}

							CommonUtil.SaveProductModeAndType( DNCameraLiveActivity.this,
									dnSHIXDevice.getDeviceId(),
									product_type,
									product_model );

						} catch ( Exception e ) {
							e.printStackTrace();

						}

						try {
							// If "light" is missing, -1 is stored, and the UI step below then
							// hides the lamp button.
							light = dataJson.getInt( "light" );// 0: 关闭 1: 打开
							light = dataJson.getInt( "light" );
						} catch ( Exception e ) {
							e.printStackTrace();
							light = -1;
						}

						CommonUtil.Log2( 1,
								"SHIXGET1 product_type:"
										+ CommonUtil
										.GetProductType( DNCameraLiveActivity.this,
												dnSHIXDevice.getDeviceId() ) );
						CommonUtil.Log( 1,
								"SHIXGET1 product_model:"
										+ CommonUtil
										.GetProductMode( DNCameraLiveActivity.this,
												dnSHIXDevice.getDeviceId() ) );

						// The device offset replaces the saved one; the runnable below saves it
						// and passes it to the time bar.
						shixUtcOffset = dataJson.getInt( "tz" );
						// 时区

						if ( isExitActivity ) {
							return;
						}
						runOnUiThread( new Runnable() {

							@Override
							public void run() {
								int type = CommonUtil.GetProductType( DNCameraLiveActivity.this,
										dnSHIXDevice.getDeviceId() );
								int mode = CommonUtil.GetProductMode( DNCameraLiveActivity.this,
										dnSHIXDevice.getDeviceId() );
								// The lamp button appears only when a light value arrived and the
								// saved type is 8 with mode 6; LAMP is synced so the next tap
								// sends the opposite state.
								if ( light >= 0 && type == 8 && mode == 6 ) {
									ivOperator3.setVisibility( View.VISIBLE );
									LAMP = light == 0 ? 0 : 1;
									if ( light == 0 ) {
										ivOperator3.setImageResource( R.drawable.icon_light_close );
									} else {
										ivOperator3.setImageResource( R.drawable.icon_light_open );
									}
								} else {
									ivOperator3.setVisibility( View.INVISIBLE );
								}
								CommonUtil.SaveCommonShare(DNCameraLiveActivity.this, "common.tz" + dnSHIXDevice.getDeviceId(), null, shixUtcOffset);
								vTimeBar.setUtcOffset( shixUtcOffset );
								// 保存时区
								CommonUtil.Log2( 1, "Live shixUtcOffset:" + shixUtcOffset );

								Date dt = new java.util.Date();
								Long now = dt.getTime() / 1000;
								// Record range is the last 604,800 s (7 × 86,400) of raw system
								// time, with no offset added.
								long startTime = now - 604800;
								long endTime = now;
								JSONObject obj1 = new JSONObject();
								try {
									obj1.put( "record_startime", startTime );
									obj1.put( "record_endtime", endTime );
								} catch ( JSONException e ) {
									e.printStackTrace();
								}
								String testData = "get_recordfile_bytime.cgi?user=admin&pwd=a123&"
										+ obj1.toString();
								CommonUtil.Log( 1,
										"SHIXGET1 SEND:" + testData );

								SendExtendDataRequest request = new SendExtendDataRequest();
								request.setCh_no( 1 );
								request.setData( testData.getBytes() );
								Velravik.get()
										.getDeviceSdk()
										.command()
										.sendExtendData(
												dnSHIXDevice.getCmdDeviceInfo(),
												request )
										.subscribe( new Subscriber<BaseCmdResponse>() {

											@Override
											public void onCompleted() {
											}

											@Override
											public void onError( Throwable e ) {
												CommonUtil.Log( 1,
														"SHIX1 sendExtendDataSHIX "
																+ e );
											}

											@Override
											public void onNext( BaseCmdResponse response ) {
												CommonUtil.Log( 1,
														"SHIX1 send "
																+ response.getCode()
																+ " Len:"
																+ testData.length()
																+ "  Send:"
																+ testData );
											}
										} );

							}
						} );
					} else if ( cmd == 24841 ) {
						// The record-list reply gives the number of entries in record_num0.
						int recordnum = dataJson.getInt( "record_num0" );

						CommonUtil
								.Log( 1, "SHIXGET1 recordnum:" + recordnum );

						getRecodsCount++;
						// With zero records and fewer than three replies so far, the same range
						// request is sent again after a 3 s background wait, unless onDestroy has
						// raised the counter above 3.
						if ( recordnum == 0 && getRecodsCount < 3 ) {
							if ( isExitActivity ) {
								return;
							}

							// no records yet: ask the device again after a short wait
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								}

								@Override
								protected Void doInBackground( Void... params ) {
									try {
										Thread.sleep( 3000 );
									} catch ( InterruptedException e ) {
										e.printStackTrace();
									}


									return null;

								}

								@Override
								protected void onPostExecute( Void aVoid ) {
									super.onPostExecute( aVoid );
									if ( getRecodsCount <= 3 ) {
										runOnUiThread( new Runnable() {
											@Override
											public void run() {
												Date dt = new java.util.Date();
												Long now = dt.getTime() / 1000;
												long startTime = now - 604800;
												long endTime = now;
												JSONObject obj1 = new JSONObject();
												try {
													obj1.put( "record_startime",
															startTime );
													obj1.put( "record_endtime",
															endTime );
												}
												catch ( JSONException e ) {
													e.printStackTrace();
												}
												String testData = "get_recordfile_bytime.cgi?user=admin&pwd=a123&"
														+ obj1.toString();
												CommonUtil
														.Log( 1,
																"SHIXGET1 SEND:" + testData );

												SendExtendDataRequest request = new SendExtendDataRequest();
												request.setCh_no( 1 );
												request.setData( testData.getBytes() );
												Velravik.get()
														.getDeviceSdk()
														.command()
														.sendExtendData(
																dnSHIXDevice.getCmdDeviceInfo(),
																request )
														.subscribe( new Subscriber<BaseCmdResponse>() {

															@Override
															public void onCompleted() {
															}

															@Override
															public void onError( Throwable e ) {
																CommonUtil
																		.Log( 1,
																				"SHIX1 sendExtendDataSHIX "
																						+ e );
															}

															@Override
															public void onNext( BaseCmdResponse response ) {
																CommonUtil
																		.Log( 1,
																				"SHIXGET1 send "
																						+ response
																						.getCode()
																						+ " Len:"
																						+ testData
																						.length()
																						+ "  Send:"
																						+ testData );
															}
														} );
											}
										} );
									}
								}
							}.execute();
						}

						List<RecordFile> recordFileListR = new ArrayList<RecordFile>();
						// Entries use indexed keys. The name is the start time normalised through
						// Long, so "1000" gives name "1000". Entries with an end time of 0 are
						// skipped.
						for ( int i = 0; i < recordnum; i++ ) {
							String key1 = "record_name0[" + i + "]";
							String key2 = "record_size0[" + i + "]";
							String key3 = "record_starttime0[" + i + "]";
							String key4 = "record_endtime0[" + i + "]";
							String key5 = "record_alarm0[" + i + "]";
							CommonUtil.Log( 1, "SHIXGET1 key1:" + key1
									+ "  key2;" + key2 + "  key3:" + key3
									+ "  key4:" + key4 + "  key5:" + key5 );
							RecordFile recordFile = new RecordFile();

							recordFile.setFileName( ""
									+ Long.valueOf( dataJson.getString( key3 ) ) );
							recordFile.setStartTime( Long
									.valueOf( dataJson.getString(
											key3 ) ) );
							recordFile.setEndTime( Long.valueOf( dataJson.getString(
									key4 ) ) );
							if ( recordFile
									.getEndTime() != 0 ) {
								recordFile.setFileType( dataJson.getInt( key5 ) );
								recordFileListR.add( recordFile );
							}
						}

						if ( isExitActivity ) {
							return;
						}
						// An empty list schedules a re-query after 3 s, at most while the counter
						// is below 2; the handler runs it only if not paused.
						if ( CollectionUtil.isEmpty( recordFileListR ) ) {
							if ( queryRecordFileCount < 2 ) {
								refreshUIHandler.sendEmptyMessageDelayed( QUERY_RECORD_FILE,
										3000 );
							}
							queryRecordFileCount++;
						} else {
							Log.e( "CameraLiveActivity", "recordDataList data:" + da );
							RecordFile lastFile = recordFileListR.get( recordFileListR.size() - 1 );
							Log.e( TAG, "Last file, fileName:" + lastFile.getFileName() + ", startTime:"
									+ lastFile.getStartTime() + ", endTime:" + lastFile
									.getEndTime() );

							// Segments are rebuilt from scratch in ms from the raw device times.
							recordDataList.clear();
							for ( RecordFile recordFile : recordFileListR ) {
								if ( recordFile.getEndTime() != 0 ) {
									RecordDataExistTimeSegment rdet = new RecordDataExistTimeSegment(
											recordFile.getStartTime() * 1000,
											recordFile.getEndTime() * 1000,
											recordFile.getFileType() );
									SimpleDateFormat zeroTimeFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

									Log.e("CameraLiveActivity", "recordDataList rdet1 start:"+rdet.getStartTimeInMillisecond()+" end:" + rdet.getEndTimeInMillisecond());
									Log.e("CameraLiveActivity", "recordDataList rdet2 start:"+zeroTimeFormat.format(rdet.getStartTimeInMillisecond())+" end:" + zeroTimeFormat.format(rdet.getEndTimeInMillisecond()));


									recordDataList
											.add( rdet );
								}
							}

							if ( isExitActivity ) {
								return;
							}

							// Swapped under the list's lock so the Timer thread never sees a
							// half-filled list.
							synchronized ( recordFileList ) {
								recordFileList.clear();
								recordFileList.addAll( recordFileListR );
							}
							Log.e( "CameraLiveActivity", "recordDataList size:" + recordDataList.size() );
							if ( isExitActivity ) {
								return;
							}
							runOnUiThread( new Runnable() {
								@Override
								public void run() {
									vTimeBar.setRecordDataExistTimeClipsList( recordDataList );
								}
							} );
						}
					}
				}

			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Written on the callback thread and read later inside runOnUiThread runnables and the battery
	 * icon lookup.
	 */
	private int light;
	private int batstatus;
	private int batcapacity;

}

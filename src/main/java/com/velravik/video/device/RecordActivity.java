/*
 * Plays back one recorded video from a camera, fetched either from cloud storage (by time or from
 * a push message) or from the device's SD card. Intent extras are read in initData, two presenters
 * are built around the SPlayer view, and resumeData asks the cloud/SD presenter for playback info;
 * its callbacks (handleCloudStartVideo, handleSDStartVideo) hand the data to the video presenter,
 * which starts the stream. Once the player reports RUNNING, refreshUIHandler advances a one-second
 * counter that drives the seek bar and elapsed-time label until the recording length is reached.
 * Seeking stops the stream and asks the presenter again at a new offset, and the pause and speed
 * buttons send control commands to the device through contrDev. Record, snapshot and audio
 * controls act only while playback is running, and the layout switches between portrait and
 * landscape on orientation change.
 */
package com.velravik.video.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velravik.player.SPlayer;
import com.velravik.player.content.UniqueId;
import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.player.listener.MediaState;
import com.velravik.player.listener.OnConnectListener;
import com.velravik.player.listener.OnMediaStateChangedListener;
import com.velravik.player.window.ScreenType;
import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.sdk.utils.device.DeviceHelper;
import com.velravik.video.BaseVideoActivity;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.presenter.ICloudAndSDPresenter;
import com.velravik.video.device.presenter.impl.CloudAndSdPresenter;
import com.velravik.video.device.presenter.impl.VideoPresenter;
import com.velravik.video.device.view.ICloudSdPlayView;
import com.velravik.video.device.view.IPlayerGestureView;
import com.velravik.video.util.ToastUtil;
import com.msharepro.camera.R;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.SystemBarHelper;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class RecordActivity extends BaseVideoActivity implements ICloudSdPlayView, View.OnTouchListener, IPlayerGestureView {

    private AudioManager audioManager;
    /**
     * Formats the title; onCreate sets its time zone to UTC, so the device's own offset is added
     * by hand before formatting.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set only when SystemValue.shix_devicetype is 1; contrDev sends its commands to this device,
     * so the play and speed buttons rely on that branch having run.
     */
    Device dnSHIXDevice = null;
    /**
     * Speed mode sent with command 46; the speed button cycles it 0, 2, 3, 4 and back to 0,
     * labelled ×1, ×2, ×4 and ×8.
     */
    private int PlayMode = 0;
    Button back;
    private Button btn_full;
    TextView title;
    /**
     * Recording length in seconds, read from the intent; 0 when the extra is absent.
     */
    int videlen;
    /**
     * Recording start time in seconds, used both for the title and as the base of seek requests.
     */
    long timestamp;
    /**
     * Seconds played so far; reset to PlayTime each time the stream reports RUNNING and raised by
     * one on each tick.
     */
    int videNow;
    private Button btn_play;
    private Button btn_quck;

    private LinearLayout ll_video_l;
    private LinearLayout ll_pic_l;
    private LinearLayout ll_audio_l;
    private ImageView im_video_l;
    private ImageView im_pic_l;
    private ImageView im_audio_l;
    private TextView tv_video_l;
    private TextView tv_pic_l;
    private TextView tv_audio_l;

    /**
     * False while the next play-button press should send value 1; true while it should resend the
     * current PlayMode.
     */
    private boolean isPlayOrPause = false;
    /**
     * Gates the progress tick: set false when the user starts dragging or after a seek request,
     * and set true again only when the new stream reports RUNNING, so the bar does not move while
     * a seek is pending.
     */
    private boolean isEndChange = true;
    /**
     * Set in initData for some firmware versions; onCreate then hides the whole seek row.
     */
    private boolean isHideSeek = false;
    private SeekBar playSeekBar;
    private LinearLayout player_operate;
    private TextView tv_playtime, tv_alltime;
    SPlayer splayer;
    /**
     * Device UTC offset in seconds, defaulting to 8 hours (28800); initData replaces it with the
     * value stored per device_id.
     */
    private int shixUtcOffset = 8 * 60 * 60;
    private final int TIMECOUNT = 0;

    VideoDataType dataType;
    String device_id;
    ICloudAndSDPresenter cloudAndSDPresenter;
    /**
     * Offset in seconds of the last seek, from which the counter restarts on RUNNING; stays 0
     * until the user seeks.
     */
    int PlayTime = 0;
    /**
     * Ticks once a second while playing; each tick reschedules itself, so one TIMECOUNT message
     * keeps the seek bar and elapsed time moving until the end of the recording.
     */
    private Handler refreshUIHandler = new Handler() {
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMECOUNT:
                    if (isEndChange) {
                        videNow++;
                        // The division below only runs when videNow is at least 1 and not above
                        // videlen, so videlen is never 0 there; with videlen 0 the first tick goes
                        // straight to the stop branch.
                        if (videNow <= videlen) {
                            // Converts seconds played into the 0-100 bar range; for example
                            // videNow 30 of videlen 120 gives 3000 / 120 = 25.
                            int n = videNow * 100 / videlen;
                            CommonUtil.Log6(1,
                                    "TIMECOUNT:" + videNow);
                            playSeekBar.setProgress(n);
                            tv_playtime.setText(TimeUtil.getTimeDesc(videNow));
                            refreshUIHandler.sendEmptyMessageDelayed(TIMECOUNT, 1000);
                        } else {
                            // playback reached the end of the record
                            refreshUIHandler.removeMessages(TIMECOUNT);
                            // Stops the stream only if the player still reports it as running.
                            if (isPlay) {
                                videoPresenter.stopVideoData();
                                videoPresenter.stopVideo(false);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    String sys_ver = "";
    PushMsg pushMsg;

    public void onDoubleClick() {
        CommonUtil.Log3(1, " onDoubleClick3");
    }

    public void onSingleClick(String device_id) {
        CommonUtil.Log3(1, " onSingleClick3");
        // Only landscape toggles the control bar; portrait always shows it, as
        // onConfigurationChanged sets it visible.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (player_operate.isShown()) {
                player_operate.setVisibility(View.GONE);
            } else {
                player_operate.setVisibility(View.VISIBLE);
            }
        }


    }

    public void setStatusBarColor(int color) {
        // On API 23 and up, or when either SystemBarHelper vendor check passes, the status bar
        // gets dark icons and a tint with alpha 0; other systems get the tint alone.
        if (Build.VERSION.SDK_INT >= 23 || SystemBarHelper.isFlyme4Later() || SystemBarHelper.isMIUI6Later()) {
            SystemBarHelper.setStatusBarDarkMode(RecordActivity.this);
            SystemBarHelper.tintStatusBar(RecordActivity.this,
                    getResources().getColor(color), 0);
        } else {
            SystemBarHelper.tintStatusBar(RecordActivity.this,
                    getResources().getColor(color));
        }
    }

    /**
     * Entry point for a push-message playback; timestamp and videlen are not put, so initData
     * reads 0 for both.
     */
    public static void startActivity(Context context,
                                     String device_id, VideoDataType dataType, PushMsg lastpushMsg) {
        Intent intent = new Intent();
        intent.putExtra("device_id", device_id);
        intent.putExtra("data_type", dataType);
        intent.putExtra("push_msg", lastpushMsg);
        intent.setClass(context, RecordActivity.class);
        context.startActivity(intent);
    }

    /**
     * Entry point for a timed playback; videlen is narrowed from long to int before it is stored.
     */
    public static void startActivity(Context context,
                                     String device_id, VideoDataType dataType, long timestamp, long videlen) {
        Intent intent = new Intent();
        intent.setClass(context, RecordActivity.class);
        intent.putExtra("device_id", device_id);
        intent.putExtra("data_type", dataType);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("videlen", (int) videlen);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.white);
        this.setContentView(R.layout.activity_video);
        // These flags are reset on each create so a reused field value never hides the seek bar or
        // keeps a stale mode.
        isHideSeek = false;
        videNow = 0;
        isFullscreen = false;
        isPlayOrPause = false;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        fileNameFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        btn_full = (Button) this.findViewById(R.id.btn_full);
        btn_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the requested orientation changes here; the layout follows in
                // onConfigurationChanged when the new orientation is reported.
                if (!isFullscreen) {
                    toggleFullscreen(true);
                    isFullscreen = true;
                } else {
                    toggleFullscreen(false);
                    isFullscreen = false;
                }
            }
        });

        // shix_position indexes SystemValue.mDNDeviceList, so that list must already hold the
        // selected device.
        if (SystemValue.shix_devicetype == 1) {
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
        }
        ll_video_l = (LinearLayout) this.findViewById(R.id.ll_video_l);
        ll_pic_l = (LinearLayout) this.findViewById(R.id.ll_pic_l);
        ll_audio_l = (LinearLayout) this.findViewById(R.id.ll_audio_l);
        im_video_l = (ImageView) this.findViewById(R.id.im_video_l);
        im_pic_l = (ImageView) this.findViewById(R.id.im_pic_l);
        im_audio_l = (ImageView) this.findViewById(R.id.im_audio_l);
        tv_video_l = (TextView) this.findViewById(R.id.tv_video_l);
        tv_pic_l = (TextView) this.findViewById(R.id.tv_pic_l);
        tv_audio_l = (TextView) this.findViewById(R.id.tv_audio_l);
        btn_play = (Button) this.findViewById(R.id.btn_play);
        btn_quck = (Button) this.findViewById(R.id.btn_quck);
        tv_playtime = (TextView) this.findViewById(R.id.tv_playtime);
        tv_alltime = (TextView) this.findViewById(R.id.tv_alltime);

        player_operate = (LinearLayout) this.findViewById(R.id.player_operate);
        btn_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean flag = true;
                if (!isPlayOrPause) {
                    btn_play.setText(R.string.Pause);

                    contrDev(46, 1);
                } else {
                    btn_play.setText(R.string.Play);

                    contrDev(46, PlayMode);
                }
                // Same as flipping the flag: false pauses (value 1) and shows Pause, true resends
                // the current speed mode and shows Play.
                isPlayOrPause = isPlayOrPause ? false : flag;
            }
        });
        // Each press moves to the next speed, sends it at once, then updates the label; an unknown
        // mode falls back to 0.
        btn_quck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (PlayMode == 0) {
                    PlayMode = 2;
                } else if (PlayMode == 2) {
                    PlayMode = 3;
                } else if (PlayMode == 3) {
                    PlayMode = 4;
                } else {
                    PlayMode = 0;
                }

                contrDev(46, PlayMode);

                switch (PlayMode) {

                    case 0:
                        btn_quck.setText("× 1");
                        break;
                    case 2:
                        btn_quck.setText("× 2");
                        break;
                    case 3:
                        btn_quck.setText("× 4");
                        break;
                    case 4:
                        btn_quck.setText("× 8");
                        break;
                }
            }
        });


        ll_video_l.setOnTouchListener(this);
        ll_pic_l.setOnTouchListener(this);
        ll_audio_l.setOnTouchListener(this);

        // Order matters: initView finds splayer, which initData passes to VideoPresenter, and
        // resumeData uses both presenters that initData creates.
        initView();
        initData();
        resumeData();
        CommonUtil.Log6(1, "SHIXSYS  isHideSeek:" + isHideSeek);
        // isHideSeek is only known after initData has read the stored firmware version.
        if (isHideSeek) {
            findViewById(R.id.rl_seek).setVisibility(View.GONE);
        }
        // Runs after initData so videlen holds the intent value.
        tv_alltime.setText(TimeUtil.getTimeDesc(videlen));

        if (title != null) {

            // timestamp and shixUtcOffset are seconds, so both are scaled to milliseconds; with
            // the default offset of 28800 the UTC formatter shows the time 8 hours later than UTC.
            title.setText("" + fileNameFormat.format(timestamp * 1000 + (shixUtcOffset * 1000)));
        }
        playSeekBar = (SeekBar) this.findViewById(R.id.playback_seekbar);
        playSeekBar.setMax(100);

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();


                // Maps the 0-100 bar back to seconds; the clamp below keeps the seek a little
                // before the end, for example videlen 300 at progress 95 gives 285, which is
                // within 20 of the end and becomes 280, while videlen 60 at progress 99 gives 59
                // and becomes 57.
                PlayTime = videlen * progress / 100;
                // 算出滑动到的时间点
                if (videlen > 200) {
                    if (videlen - PlayTime < 20) {
                        PlayTime = videlen - 20;
                    }
                } else {
                    if (videlen - PlayTime < 3) {
                        PlayTime = videlen - 3;
                    }
                }

                CommonUtil.Log6(1,
                        "playRecordFileOffset:" + PlayTime + "  timestamp:" + timestamp);
                // The running stream is stopped first; a new request for the same data type then
                // starts at the absolute time timestamp + PlayTime, or from the push message.
                videoPresenter.stopVideoData();
                videoPresenter.stopVideo(false);
                // A CLOUD_SINGLE playback ignores the seek position and replays the push message's
                // record.
                if (dataType == VideoDataType.CLOUD) {
                    cloudAndSDPresenter.getCloudPlayerInfo(timestamp + PlayTime, 1);
                } else if (dataType == VideoDataType.CLOUD_SINGLE) {
                    cloudAndSDPresenter.getCloudPlayerInfoByPushMsg(pushMsg);
                } else {
                    cloudAndSDPresenter.getSDPlayerInfo(timestamp + PlayTime, 1);
                }
                // Keeps the counter frozen until showVideoState sees RUNNING for the new stream.
                isEndChange = false;
                tv_playtime.setText(TimeUtil.getTimeDesc(PlayTime));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Freezes the tick while the thumb is being dragged so it is not pulled back under
                // the user's finger.
                isEndChange = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait shows the title, white controls and a 16:9 player with a 100-pixel bottom
        // margin; landscape hides the title and control bar and fills the screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.title_ly).setVisibility(View.VISIBLE);
            isFullscreen = false;
            setStatusBarColor(R.color.white);
            btn_full.setText(R.string.n_play_full);
            findViewById(R.id.player_operate).setBackgroundColor(getResources().getColor(R.color.white));
            player_operate.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_seek).setBackgroundColor(getResources().getColor(R.color.white));

            int width = getResources().getDisplayMetrics().widthPixels;
            // Keeps the player at 16:9 of screen width; a 1080-pixel width gives 1080 * 0.5625 =
            // 607.5, truncated to 607.
            int height = (int) (((float) 9 / (float) 16) * width);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            lp.gravity = Gravity.CENTER;
            //像素密度
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float scale = dm.density;
            lp.bottomMargin = 100;
            splayer.setLayoutParams(lp);
        } else {
            findViewById(R.id.title_ly).setVisibility(View.GONE);
            findViewById(R.id.player_operate).setBackgroundColor(getResources().getColor(R.color.transcolor));
            player_operate.setVisibility(View.GONE);
            findViewById(R.id.rl_seek).setBackgroundColor(getResources().getColor(R.color.transcolor));
            setStatusBarColor(android.R.color.transparent);
            btn_full.setText(R.string.n_play_sport);
            isFullscreen = true;

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = 0;
            splayer.setLayoutParams(lp);
        }
    }

    private void toggleFullscreen(boolean isFullscreen) {
        CommonUtil.Log2(1, "ZHAOGENGHUAI toggleFullscreen isFullscreen:" + isFullscreen);
        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initData() {
        device_id = getIntent().getStringExtra("device_id");
        dataType = (VideoDataType) getIntent().getSerializableExtra("data_type");
        // Both values default to 0 when the extra is absent, as with the push-message entry point.
        timestamp = getIntent().getLongExtra("timestamp", 0);
        videlen = getIntent().getIntExtra("videlen", 0);
        CommonUtil.Log5(1, "VIDEOPLAY  timestamp:" + timestamp + "  videlen:" + videlen);
        pushMsg = (PushMsg) getIntent().getSerializableExtra("push_msg");
        videoPresenter = new VideoPresenter(RecordActivity.this, dataType, splayer);
        cloudAndSDPresenter = new CloudAndSdPresenter(RecordActivity.this, dataType);
        // Stored per device under a key built from device_id; when none is stored the 8-hour
        // default is kept.
        shixUtcOffset = CommonUtil.GetCommonShareIntValue(this, "common.tz" + device_id, 8 * 60 * 60);

        sys_ver = CommonUtil.GetCommonShareStringValue(this, "commonSYSVER" + device_id, "");
        CommonUtil.Log6(1, "SHIXSYS sys_ver:" + sys_ver);


        // Only versions containing one of the two listed substrings are examined further; an empty
        // stored value skips all of this.
        if (sys_ver.length() > 3 &&
                (sys_ver.indexOf("51.1.18") >= 0 || sys_ver.indexOf("51.1.26") >= 0)) {
            CommonUtil.Log6(1, "SHIXSYS 1 sys_ver:" + sys_ver);

            String[] str = sys_ver.split("\\.");
            CommonUtil.Log6(1, "SHIXSYS count:" + str.length);
            // Needs at least five dot-separated parts, and reads the fourth and fifth as integers;
            // parts 1 and 27 hide the seek bar, while 1 and 28 or 2 and 5 do not.
            if (str.length > 4) {
                for (String s : str) {
                    System.out.println("SHIXSYS  :" + s);
                }
                int iV1 = Integer.parseInt(str[3]);
                int iV2 = Integer.parseInt(str[4]);

                CommonUtil.Log6(1, "SHIXSYS  iV1:" + iV1 + "   iV2:" + iV2);
                if (iV1 == 1 && iV2 <= 27) {
                    isHideSeek = true;
                }
            }
        } else {
            CommonUtil.Log6(1, "SHIXSYS  null");
        }
    }

    private void initView() {
        back = (Button) findViewById(R.id.back);

        title = (TextView) findViewById(com.velravik.sdk.R.id.title);

        splayer = (SPlayer) findViewById(R.id.splayer);

        // The connect and media-state listeners only log; playback state reaches this class
        // through showVideoState.
        splayer.setOnConnectListener(new OnConnectListener() {
            @Override
            public void onTimeout(int retryCount) {
                CommonUtil.Log6(1, "onTimeout:" + retryCount);
            }

            @Override
            public void onRetry(int retryCount) {
                CommonUtil.Log6(1, "onRetry:" + retryCount);

            }
        });
        splayer.setOnMediaStateChangedListener(new OnMediaStateChangedListener() {
            @Override
            public void onVideoStateChanged(UniqueId uniqueId, MediaState mediaState) {
                CommonUtil.Log6(1, "onVideoStateChanged:" + mediaState);
            }

            @Override
            public void onAudioStateChanged(UniqueId uniqueId, MediaState mediaState) {
                CommonUtil.Log6(1, "onAudioStateChanged:" + mediaState);
            }

            @Override
            public void onCaptureStateChanged(UniqueId uniqueId, MediaState mediaState) {
                CommonUtil.Log6(1, "onCaptureStateChanged:" + mediaState);
            }

            @Override
            public void onTalkStateChanged(UniqueId uniqueId, MediaState mediaState) {
                CommonUtil.Log6(1, "onTalkStateChanged:" + mediaState);
            }

            @Override
            public void onVideoRecordStateChanged(UniqueId uniqueId, MediaState mediaState) {
                CommonUtil.Log6(1, "onVideoRecordStateChanged:" + mediaState);
            }
        });
    }

    private void resumeData() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        videoPresenter.setData(device_id);
        cloudAndSDPresenter.setData(device_id);
        // The player is sized from the screen width at a 16:9 ratio in a single-window layout.
        videoPresenter.initPlay(outMetrics.widthPixels, 16f / 9f, ScreenType.One);
        CommonUtil.Log5(1, "SHIXSD dataType:" + dataType);
        // The request matches the data type; any other type sends no request, so nothing starts
        // playing.
        if (dataType == VideoDataType.CLOUD) {

            cloudAndSDPresenter.getCloudPlayerInfo(timestamp, 1);
        } else if (dataType == VideoDataType.DISK) {

            cloudAndSDPresenter.getSDPlayerInfo(timestamp, 1);
        } else if (dataType == VideoDataType.CLOUD_SINGLE) {
            cloudAndSDPresenter.getCloudPlayerInfoByPushMsg(pushMsg);
        }
        Device device = DeviceCache.getInstance().getDevice(device_id);
        if (DeviceHelper.isFishDevice(device)) {
            initFishLocation();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isTouch = false;
        int touchType = 0;
        // Only down and up are passed on, as 0 and 1; other actions return false without touching
        // the view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchType = 0;
                isTouch = touchView(v, touchType);
                break;
            case MotionEvent.ACTION_UP:
                touchType = 1;
                isTouch = touchView(v, touchType);
                break;
        }
        // True only while playing, so the event is consumed then and left to the view otherwise.
        return isTouch;
    }

    @Override
    protected void onPause() {
        videoPresenter.stopVideoData();
        videoPresenter.stopVideo(false);
        if (isAudio) {
            videoPresenter.stopAudio();
            restoreAudioRouting();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        refreshUIHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean isPlay = false;
    private boolean isAudio = false;
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeakerphoneOn = false;

    /**
     * Puts back the mode and speakerphone state saved when audio was switched on in touchView.
     */
    private void restoreAudioRouting() {
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMode(savedAudioMode);
    }


    @SuppressLint("ResourceAsColor")
    private boolean touchView(View v, int touchType) {
        boolean isTouch = false;
        CommonUtil.Log2(1, "SHIXNDEV  touchView:" + touchType);
        // Buttons respond only while the stream is running; otherwise nothing happens and the
        // touch is not consumed.
        if (isPlay) {
            isTouch = true;
            switch (v.getId()) {
                case R.id.ll_video:
                case R.id.ll_video_l:
                    if (touchType == 0) {
                        // The icon is set from the state before clickRecord toggles it, so a
                        // running recording shows the idle icon and an idle one shows the
                        // recording icon.
                        switch (videoPresenter.getRecordState()) {
                            case STARTED:
                            case RUNNING:
                                CommonUtil.Log(1, "stopRecord");
                                im_video_l.setImageResource(R.drawable.n_play_buttom_video);
                                tv_video_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
                                break;
                            case STOPPED:
                            case IDLE:
                                CommonUtil.Log(1, "startRecord");

                                im_video_l.setImageResource(R.drawable.n_play_buttom_videoing);
                                tv_video_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
                                break;
                            default:
                                break;
                        }
                        videoPresenter.clickRecord();
                    }
                    break;
                case R.id.ll_pic:
                case R.id.ll_pic_l:
                    // Press captures a frame and shows a toast; release restores the normal icon
                    // and text colour.
                    if (touchType == 0) {
                        im_pic_l.setImageResource(R.drawable.n_play_buttom_pic);
                        com.veldavio.common.utils.CommonUtil.showToast(this, getResources().getString(R.string.take_picture_success));
                        videoPresenter.capture();
                    } else {
                        im_pic_l.setImageResource(R.drawable.n_play_buttom_pic);
                        tv_pic_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
                    }
                    break;
                case R.id.ll_audio:
                case R.id.ll_audio_l:
                    CommonUtil.Log2(1, "SHIXNDEV  ll_audio touchView:" + touchType);
                    // Each press toggles audio; the release is ignored.
                    if (touchType == 0) {

                        if (isAudio) {
                            isAudio = false;
                            if (videoPresenter != null) {
                                videoPresenter.stopAudio();
                                restoreAudioRouting();
                                CommonUtil.Log2(1, "SHIXNDEV  ll_audio stopAudio");
                                im_audio_l.setImageResource(R.drawable.n_play_buttom_audionormal);
                                tv_audio_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
                                tv_audio_l.setText(R.string.n_play_buttom_audio);
                            }
                        } else {
                            isAudio = true;
                            if (videoPresenter != null) {
                                videoPresenter.startAudio();
                                // Current mode and speakerphone state are saved before they are
                                // changed, so restoreAudioRouting can return them on stop or in
                                // onPause.
                                savedAudioMode = audioManager.getMode();
                                savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
                                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                audioManager.stopBluetoothSco();
                                audioManager.setBluetoothScoOn(false);
                                audioManager.setSpeakerphoneOn(true);
                                CommonUtil.Log2(1, "SHIXNDEV  ll_audio startAudio");
                                tv_audio_l.setText(R.string.n_play_buttom_audio_no);
                                im_audio_l.setImageResource(R.drawable.n_play_buttom_audiopress);
                                tv_audio_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return isTouch;
    }


    private void initFishLocation() {

    }


    @Override
    public void handleCloudStartVideo(CloudRecordDevice cloudRecordDevice, int sn) {
        // sn 0 is treated as success; any other value shows a failure toast and leaves the current
        // playback untouched.
        if (sn == 0) {
            // Any pending tick is cancelled before the new stream starts, so ticks do not pile up
            // across seeks.
            refreshUIHandler.removeMessages(TIMECOUNT);
            videoPresenter.setCloudPlayData(cloudRecordDevice);
            videoPresenter.prepare();
            videoPresenter.startVideo();
        } else {
            ToastUtil.showToast(MicroShareApplication.mContext, R.string.cloud_play_failure);
        }
    }

    @Override
    public void handleSDStartVideo(SdRecordDevice sdRecordDevice) {

        Log.d("test", "SHIXSD handleCloudStartVideo id:" + sdRecordDevice.getDevice().getDeviceId());
        // Same start sequence as the cloud path, but without a result code to check.
        refreshUIHandler.removeMessages(TIMECOUNT);
        videoPresenter.setSDRecordData(sdRecordDevice);
        videoPresenter.prepare();
        videoPresenter.startVideo();
    }

    @Override
    public void showVideoState(String id, MediaState state) {
        super.showVideoState(id, state);
        CommonUtil.Log5(1, "SHIXSD showVideoState playback MediaState:" + state);
        // Restarts the counter from the seek offset; after a seek to 280 seconds, the first tick
        // one second later shows 281.
        if (state == MediaState.RUNNING) {
            isPlay = true;
            isEndChange = true;
            videNow = PlayTime;
            refreshUIHandler.sendEmptyMessageDelayed(TIMECOUNT, 1000);
        } else {
            isPlay = false;
        }
        if (state == MediaState.RUNNING) {

            // Clips push messages get a one-off timer message that closes the screen 8 seconds
            // after the stream starts.
            if (isClipsMsg(pushMsg)) {
                Message msg = new Message();
                msg.what = 1;
                timerHandler.sendMessageDelayed(msg, 8 * 1000); // 刚进去视频之后的8秒钟处理
            }
        }
    }

    /**
     * True only for a non-null message whose record path is non-empty and contains "clips".
     */
    private boolean isClipsMsg(PushMsg lastpushMsg) {
        if (lastpushMsg != null) {
            String path = lastpushMsg.getRecordPath();
            if (!TextUtils.isEmpty(path) && path.contains("clips")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds a JSON object with param and value, appends it to a camera control query string and
     * sends it as extended data on channel 1 of dnSHIXDevice. The request is built and subscribed
     * in onPreExecute on the UI thread; doInBackground does nothing, and the response or error is
     * only logged.
     */
    private void contrDev(int parms, int value) {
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
                String batcontrol = "camera_control.cgi?user=admin&pwd=a123&"
                        + obj.toString();

                SendExtendDataRequest dSendExtendDataRequest = new SendExtendDataRequest();
                dSendExtendDataRequest.setCh_no(1);
                dSendExtendDataRequest.setData(batcontrol.getBytes());
                Velravik.get().getDeviceSdk().command()
                        .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(),
                                dSendExtendDataRequest)
                        .subscribe(new Subscriber<BaseCmdResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                CommonUtil.Log(1,
                                        "SHIXINFO onError e=" + e.getMessage());
                            }

                            @Override
                            public void onNext(BaseCmdResponse response) {
                                CommonUtil.Log(1, "SHIXINFO   send "
                                        + response.getCode());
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

    /**
     * A message with what 1, posted from showVideoState, finishes the activity; onDestroy clears
     * any pending one.
     */
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                finish();
            }
        }
    };
    boolean isFullscreen = false;
}

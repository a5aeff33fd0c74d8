/*
 * Plays back one recorded file from a device session. The intent supplies the session userId, a
 * display name and the RecordFile. onCreate puts a GLRender on the GLSurfaceView, registers this
 * activity as DeviceSDK's playback callbacks, and starts playback at the file's start time.
 * DeviceSDK reports progress through onPlayStatusChanged, which starts local audio when playback
 * begins and leaves on finish or error, while audio frames arriving through onReceiveAudioData are
 * queued into the IngenicAudioPlayer. The back button, the back key and both end statuses stop the
 * SDK audio stream and the record playback before finishing.
 */
package com.veldavio.microshare.module.device.view.live;

import android.animation.ObjectAnimator;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.microshare.R;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.sdk.entity.RecordFile;
import com.veldavio.microshare.util.AnimationUtil;
import com.veldavio.microshare.util.media.AudioBuffer;
import com.veldavio.microshare.util.media.GLRender;
import com.veldavio.microshare.util.media.IngenicAudioPlayer;

/**
 * 录像回放页面
 */
public class PlayRecordFileActivity extends AppCompatActivity implements DeviceSDK.PlayRecordCallback, GLRender.RenderListener, DeviceSDK.PlayCallback, IngenicAudioPlayer.SpeakListener {
    private static final String TAG = "PlayRecordFileActivity";
    private RecordFile recordFile;
    private LinearLayout llLoading;
    private GLSurfaceView glVideo;
    private GLRender render;
    /**
     * Session ID from the intent (-1 if absent); callbacks carrying any other ID are ignored.
     */
    private long userId;
    private String recordFileName;
    private IngenicAudioPlayer audioPlayer;
    private View rlTopBar;
    private ObjectAnimator topBarEnterAnim;
    private ObjectAnimator topBarExitAnim;

    //顶部操作区域是否显示标志
    private boolean isShowOperatorView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getLongExtra("userId", -1);
        recordFileName = getIntent().getStringExtra("recordFileName");
        recordFile = (RecordFile) getIntent().getSerializableExtra("playRecordFile");
        setContentView(R.layout.activity_play_record_file);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rlTopBar = findViewById(R.id.rlTopBar);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        glVideo = (GLSurfaceView) findViewById(R.id.glVideo);
        render = new GLRender(glVideo);
        glVideo.setRenderer(render);
        glVideo.setFocusable(true);
        glVideo.setClickable(true);
        glVideo.setLongClickable(true);

        initAnim();

        TextView tvPlayRecordName = (TextView) rlTopBar.findViewById(R.id.tvPlayRecordName);
        tvPlayRecordName.setText(recordFileName);

        DeviceSDK.getInstance().setPlayRecordCallback(this);
        DeviceSDK.getInstance().setPlayCallback(this);
        // The callbacks and the renderer are registered before playback is requested, so the first
        // status and frames already have a target.
        DeviceSDK.getInstance().setRecordRender(userId, render);
        // recordFile must be present in the intent; if the extra is missing, this call throws.
        DeviceSDK.getInstance().playRecordFileAtTime(userId, recordFile.getFileName(), recordFile.getStartTime());

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayAudio();
                stopPlayRecord();
                finish();
            }
        });

        //点击全屏显示
        glVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(TAG, "onTouch, event:" + event.getAction() + ", isShowOperatorView:" + isShowOperatorView);
                // Visibility flips only on ACTION_UP, so one tap toggles the top bar once;
                // returning true consumes every touch event on the video view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isShowOperatorView) {
                        rlTopBar.setVisibility(View.GONE);
                    } else {
                        rlTopBar.setVisibility(View.VISIBLE);
                    }
                    isShowOperatorView = !isShowOperatorView;
                }
                return true;
            }
        });

        // Created after playback has been requested, which is why onReceiveAudioData checks
        // audioPlayer for null.
        audioPlayer = new IngenicAudioPlayer(this, this, 1);
    }

    private void initAnim() {
        topBarEnterAnim = AnimationUtil.translateFromTop(rlTopBar, true);
        topBarExitAnim = AnimationUtil.translateFromTop(rlTopBar, false);
    }

    /**
     * 停止录像回放
     */
    public void stopPlayRecord() {
        // Uses the same userId and file name that started playback.
        DeviceSDK.getInstance().stopPlayRecord(userId, recordFile.getFileName());
    }

    @Override
    public void onPlayStatusChanged(final long userId, final long status, String fileName) {
        // The work is posted to the UI thread because each case changes views or shows a toast.
        if (userId == this.userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The status is narrowed to int; values other than 1, 2 and 3 are ignored.
                    switch (new Long(status).intValue()) {
                        case 1:
                            // On status 1, the local player is reset and started before the SDK is
                            // asked for audio, so the first frames find a player that is already
                            // playing.
                            llLoading.setVisibility(View.GONE);
                            audioPlayer.reset();
                            audioPlayer.play();
                            DeviceSDK.getInstance().startPlayAudio(userId, 2);
                            break;
                        case 2:
                            // Statuses 2 and 3 both leave through exit() and differ only in the
                            // toast text.
                            Toast.makeText(PlayRecordFileActivity.this, getString(R.string.record_play_finish), Toast.LENGTH_SHORT).show();
                            exit();
                            break;
                        case 3:
                            Toast.makeText(PlayRecordFileActivity.this, getString(R.string.record_play_error), Toast.LENGTH_SHORT).show();
                            exit();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onPlayTimeChanged(long userId, long time, String fileName) {
        // Progress is only logged; nothing on screen shows the position.
        Log.e(TAG, "onPlayTimeChanged, userId:" + userId + ", time:" + time + ", fileName:" + fileName);
    }

    @Override
    public void initComplete(int size, int width, int height) {
    }

    @Override
    public void onReceiveVideoData(long userId, byte[] data, int type, int size) {
    }

    @Override
    public void onReceiveRGBVideoData(long userId, byte[] data, int width, int height, int bitCount) {
    }

    @Override
    public void onReceiveAudioData(long userId, byte[] data, int size) {
        // Frames are dropped when empty, when from another session, or when the player is missing
        // or not playing; for example, a frame that arrives before status 1 is not queued.
        if (size > 0 && userId == this.userId && audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.addData(new AudioBuffer(data, size));
        }
    }

    @Override
    public void onPlayPositionChanged(long userId, int position) {

    }

    @Override
    public void onReceiveSoundData(byte[] data) {

    }

    /**
     * 停止音频播放
     */
    private void stopPlayAudio() {
        // The SDK stream for this session is stopped before the local player, so the source ends
        // before the sink is reset.
        DeviceSDK.getInstance().stopPlayAudio(userId);
        audioPlayer.reset();
        audioPlayer.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit(), so audio and playback stop before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出当前页面
     */
    private void exit() {
        // Audio stops before the record playback, in the same order as the back-button handler.
        stopPlayAudio();
        stopPlayRecord();
        finish();
    }
}

/*
 * Base screen for live video. It forwards record, snapshot, talk, audio and resize taps to an
 * IVideoPresenter and receives player callbacks through ILivePlayView. Subclasses must assign
 * videoPresenter, device and device_id, because the click handlers call videoPresenter without a
 * null check. Of the state callbacks, only showVideoState acts: it tracks isPlaying and stops a
 * device's suspend timer once playback starts. Rotation is handled in onConfigurationChanged,
 * which shows or hides other views, toggles full screen and resizes the player. In landscape, back
 * first returns the screen to portrait.
 */
package com.velravik.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.velravik.player.listener.MediaState;
import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.utils.device.DeviceFeatureHelper;
import com.velravik.sdk.utils.device.DeviceHelper;
import com.velravik.video.base.context.BaseActivity;
import com.velravik.video.device.lowpower.SuspendManager;
import com.velravik.video.device.lowpower.presenter.IBatteryPresenter;
import com.velravik.video.device.presenter.IVideoPresenter;
import com.velravik.video.device.view.ILivePlayView;
import com.velravik.video.util.ActivityStack;
import com.velravik.video.util.ToastUtil;
import com.elneren.tools.CommonUtil;

/**
 * 视频播放，录像，抓拍，通话，调整播放比例
 */

public class BaseVideoActivity extends BaseActivity implements ILivePlayView {
    /**
     * registerReceiver creates and registers this at most once. unRegisterReceiver sets it back to
     * null, so a later registration makes a new one.
     */
    CaptureBroadcastReceiver captureBroadcastReceiver;
    protected IBatteryPresenter batteryPresenter;
    /**
     * Set false on STARTED and true on RUNNING in showVideoState.
     */
    protected boolean isPlaying;
    protected IVideoPresenter videoPresenter;
    protected Device device;
    protected String device_id;

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
        if(videoPresenter==null){
            CommonUtil.Log(1,"videoPresenter==null");
            return;
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickRecord(View v) {
        videoPresenter.clickRecord();
    }

    public void onClickSnapshot(View v) {
        videoPresenter.capture();
    }

    public void onClickTalk(View v) {
        videoPresenter.clickTalk();
    }

    public void onClickAudio(View v) {
        videoPresenter.clickAudio();
    }

    public void onClickResize(View v) {
        // 16 / 9f is float division, about 1.78; without the f suffix, integer division would give
        // 1.
        videoPresenter.resize(200, 16 / 9f);
    }

    @Override
    public void showAudioState(MediaState mediaState) {
        switch (mediaState) {
            case STARTED:


                break;
            case RUNNING:

                break;
            case CLOSE:

                break;
        }
    }


    @Override
    public void showTalkState(MediaState mediaState) {
        switch (mediaState) {
            case CLOSE:
                break;
            case STARTING:
                break;
            case STARTED:
                break;
            case RUNNING:
                break;
        }

    }

    @Override
    public void showVideoState(String deviceId, MediaState mediaState) {
        switch (mediaState) {
            case STARTING:
                break;
            case STARTED:
                // This local shadows the device field. The suspend check uses the cached device
                // for the id the callback reports.
                Device device = DeviceCache.getInstance().getDevice(deviceId);
                if (DeviceFeatureHelper.isSuspend(device)) {
                    //开始播放视频，停止计时
                    SuspendManager.getInstance(deviceId).stopTime();
                }
                // Playback counts as running only once RUNNING arrives, so isPlaying stays false
                // between STARTED and RUNNING.
                isPlaying = false;

                break;
            case RUNNING:
                isPlaying = true;
                break;
        }
    }

    @Override
    public void showRecordState(MediaState mediaState, String recordPath,String desc) {
        switch (mediaState) {
            case STARTING:

                break;
            case STARTED:

                break;
            case RUNNING:
                break;
            case CLOSE:
                break;
            case STOPED:
                break;
            default:
        }
    }

    @Override
    @Deprecated
    public void showCaptureState(MediaState mediaState, String capturePath) {
    }

    private void registerReceiver() {
        if (captureBroadcastReceiver == null) {
            captureBroadcastReceiver = new CaptureBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(captureBroadcastReceiver, new IntentFilter("Action_Screent_Shot"));
        }
    }

    private void unRegisterReceiver() {
        if (captureBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(captureBroadcastReceiver);
            captureBroadcastReceiver = null;
        }
    }

    class CaptureBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, which the string concatenation shows as "null".
            String capture_path = intent.getStringExtra("Extra_File_Path");
            ToastUtil.showToast(BaseVideoActivity.this, "snapshot success : " + capture_path);
        }
    }


    //处理屏幕旋转逻辑
    @NonNull
    protected DisplayMetrics getDisplayMetrics() {
        // The default display's metrics follow the current orientation, so widthPixels is the long
        // side in landscape.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getDisplayMetrics();
        int width = dm.widthPixels;
        float ratio;

        // Example: landscape on a 1920 by 1080 screen gives width 1920 and ratio 1920 / 1080,
        // about 1.78. Portrait uses 16 / 9, or 1 for a device that DeviceHelper.isFishDevice
        // accepts.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setViewVisibility(View.GONE);
            ratio = (float) (dm.widthPixels) / (dm.heightPixels);
            setFullScreen(this);
        } else {
            setViewVisibility(View.VISIBLE);
            if (DeviceHelper.isFishDevice(device)) {
                ratio = 1;
            } else {
                ratio = (float) (16) / (9);
            }
            cancelFullScreen(this);
        }

        // When no presenter has been assigned yet, a rotation only changes the window flags and
        // views.
        if (videoPresenter != null) {
            videoPresenter.resize(width, ratio);
        }
    }

    /**
     * Does nothing here. It receives GONE in landscape and VISIBLE in portrait, so an override can
     * hide controls around the video.
     */
    protected void setViewVisibility(int visibility) {

    }

    protected void setFullScreen(Activity act) {
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void cancelFullScreen(Activity act) {
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void onBackPressed() {
        // In landscape, back requests portrait instead of closing the screen; only a back press in
        // portrait reaches the default behaviour.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    //***************************home键监听***********************///
    public class HomeWatcherReceiver extends BroadcastReceiver {

        private static final String SYSTEM_DIALOG_REASON_KEY     = "reason";

        private static final String SYSTEM_DIALOG_REASON_HOME_KEY  = "homekey";

        private static final String SYSTEM_DIALOG_REASON_HOME_KEY1 = "fs_gesture";

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("", "SHIXHOME intentAction =" + action);
            // TextUtils.equals accepts null, so an intent with no action or no reason passes
            // through without effect. The home key reason and the fs_gesture reason both clear the
            // whole ActivityStack.
            if(TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Log.i("", "SHIXHONME reason =" + reason);
                if(TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                    ActivityStack.clearAll();
                } else if(TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY1, reason)){
                    ActivityStack.clearAll();
                }
            }
        }
    }

}

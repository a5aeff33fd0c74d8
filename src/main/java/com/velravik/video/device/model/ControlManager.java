/*
 * Holds the state that either kind of media manager works on: the device and its ids, the
 * recording sources, the channels, the layout and fisheye settings, and the three listeners. It
 * also runs a one-second counter for recordings. Callers store ids and sources through the setters
 * before they ask for work. A subclass overrides only the operations it supports. In the base
 * class, getCurrentPosition and getDuration return 0, stopRecord and release only stop the
 * counter, and every other operation does nothing. The counter reports each tick through
 * onMediaStateListener from the Timer's own thread, not from the caller's thread.
 */
package com.velravik.video.device.model;

import com.velravik.player.SPlayer;
import com.velravik.player.content.RecordCallback;
import com.velravik.player.content.UniqueId;
import com.velravik.player.entity.ChannelDevice;
import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.LocalRecord;
import com.velravik.player.entity.MultiChannelDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.player.listener.MediaState;
import com.velravik.player.window.ScreenType;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.video.device.bean.VideoDevice;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.listener.OnCallbackListener;
import com.velravik.video.device.listener.OnMediaStateListener;
import com.velravik.video.device.listener.OnPlayerClickListener;
import com.velravik.video.device.model.impl.VideoPlayerModel;
import com.zrk.fisheye.render.FishEyeRender;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * What presenters ask of a device's media: playback on a player (VideoControlManager) and the SD
 * card and cloud recordings (CloudSDControlManager). The state both kinds share lives here. Each
 * kind overrides the operations it supports; the others do nothing here, and here the setters
 * only keep what they are given.
 */
public abstract class ControlManager {

    protected SPlayer sPlayer;
    protected boolean isCardPlayer;
    protected VideoDataType videoDataType;
    protected VideoPlayerModel videoPlayModel;
    protected UniqueId uniqueId;
    protected Device device;
    protected VideoDevice currentVideoDevice;
    /**
     * Device id set by setId or updateData; subclasses may look up more from it.
     */
    protected String id;
    /**
     * Replaced whole by changeChannel, or by a one-element array through setChannel; null until
     * one of them runs.
     */
    protected int[] channels;
    protected ChannelDevice channelDevice;
    protected MultiChannelDevice multiChannelDevice;
    protected String cloud_id;
    protected CloudRecordDevice cloudRecordDevice;
    protected String sd_id;
    protected SdRecordDevice sdRecordDevice;
    protected String local_id;
    protected LocalRecord localRecord;
    protected RecordCallback recordCallback;
    protected int width;
    protected float aspectRatio;
    protected ScreenType screenType;
    protected FishEyeRender.CameraType cameraType;
    protected FishEyeRender.DisplayScene displayScene;

    protected OnMediaStateListener onMediaStateListener;
    protected OnPlayerClickListener onPlayerClickListener;
    protected OnCallbackListener onCallbackListener;

    /**
     * Non-null only between startTimer and stopTimer; both are synchronized, so the timer is
     * swapped under the instance lock.
     */
    private Timer recordTimer;
    /**
     * Seconds counted since the last startTimer; incremented on the Timer thread.
     */
    private int recordTime;

    public void setCurrentVideoDevice(VideoDevice videoDevice) {
        currentVideoDevice = videoDevice;
    }

    public void setOnMediaStateListener(OnMediaStateListener listener) {
        onMediaStateListener = listener;
    }

    public void setOnPlayerClickListener(OnPlayerClickListener listener) {
        onPlayerClickListener = listener;
    }

    public void setOnCallbackListener(OnCallbackListener listener) {
        onCallbackListener = listener;
    }

    /**
     * Counts the seconds of a recording from 0 and reports each one as RUNNING.
     */
    protected synchronized void startTimer() {
        // Cancels a running count first, so two timers never report at once; without this step, a
        // second start would leave the old timer ticking and would interleave two sequences of
        // times.
        stopTimer();
        recordTime = 0;
        recordTimer = new Timer();
        // The first tick comes after 1000 ms and then one comes every 1000 ms, so the listener
        // hears 1, 2, 3 and so on. For example, 3.5 s after the start it has had three RUNNING
        // reports, with times 1, 2 and 3.
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                recordTime++;
                // The listener is read at each tick, so a listener set or cleared during a
                // recording takes effect at the next second; with no listener the seconds are
                // still counted.
                if (onMediaStateListener != null) {
                    // The file path is null while the recording runs.
                    onMediaStateListener.onRecordStateChange(MediaState.RUNNING, recordTime, null);
                }
            }
        }, 1000, 1000);
    }

    protected synchronized void stopTimer() {
        if (recordTimer != null) {
            // Cancel stops future ticks, but a tick that is already running may still finish and
            // report.
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    // ---- ids and sources ----

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only stores the id. Unlike CloudSDControlManager's setId override, it does not look the
     * device up again.
     */
    public void updateData(String id) {
        this.id = id;
    }

    public void setCloudRecordData(CloudRecordDevice cloudRecordDevice) {
        this.cloudRecordDevice = cloudRecordDevice;
    }

    public void setSDRecordData(SdRecordDevice sdRecordDevice) {
        this.sdRecordDevice = sdRecordDevice;
    }

    /**
     * The path is kept as local_id; localRecord is left as it was.
     */
    public void setLocalRecordData(String path) {
        local_id = path;
    }

    public void setMultiChanDevice(MultiChannelDevice multiChannelDevice) {
        this.multiChannelDevice = multiChannelDevice;
    }

    public void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    public void changeChannel(int[] channels) {
        this.channels = channels;
    }

    public void setChannel(int channel) {
        // Drops any earlier channel list; for example, setChannel(2) leaves channels as {2}.
        channels = new int[]{channel};
    }

    public void setCameraType(FishEyeRender.CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public void setInstallOrientation(FishEyeRender.DisplayScene displayScene) {
        this.displayScene = displayScene;
    }

    /**
     * Sets all three layout values; resize below changes width and aspect ratio but keeps
     * screenType.
     */
    public void initPlay(int width, float aspectRatio, ScreenType screenType) {
        this.width = width;
        this.aspectRatio = aspectRatio;
        this.screenType = screenType;
    }

    public void resize(int width, float aspectRatio) {
        this.width = width;
        this.aspectRatio = aspectRatio;
    }

    // ---- playback, done by a manager that has a player ----

    public void prepare() {
    }

    public void startVideo() {
    }

    public void startVideo(boolean reset) {
    }

    public void stopVideo() {
    }

    public void stopVideo(boolean close) {
    }

    public void stopVideoData() {
    }

    public void clickAudio() {
    }

    public void startAudio() {
    }

    public void stopAudio() {
    }

    public void clickTalk() {
    }

    public void startTalk() {
    }

    public void stopTalk() {
    }

    public void setIsSilence(boolean isSilence) {
    }

    public void clickRecord() {
    }

    public void stopRecord() {
        // The base version only ends the second count; the recording itself is stopped by an
        // overriding manager.
        stopTimer();
    }

    public void capture() {
    }

    public void snapHead() {
    }

    public void release() {
        // Stops the counter, so after release no new tick reaches the listener.
        stopTimer();
    }

    public void selectSubScreen(String id) {
    }

    public void switchScreenState() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Position in the playing recording, in milliseconds; nothing plays here. */
    public int getCurrentPosition() {
        return 0;
    }

    /** Length of the playing recording, in milliseconds; nothing plays here. */
    public int getDuration() {
        return 0;
    }

    public void seekTo(int msec) {
    }

    // ---- SD card and cloud, done by a manager that asks the device and the platform ----

    public void getSdState() {
    }

    public void getSDRecordList(long startTime) {
    }

    public void getSDRecordList(long startTime, int channel) {
    }

    public void getSDRecordPlayInfo(long startTime) {
    }

    public void getSDRecordPlayInfo(long startTime, int channel) {
    }

    public void getCloudState() {
    }

    public void getCloudStateByList(List<Device> devices) {
    }

    public void getCloudRecordList(long startTime) {
    }

    public void getCloudRecordList(long startTime, int channel) {
    }

    public void getCloudRecordPlayInfo(long startTime) {
    }

    public void getCloudRecordPlayInfo(long startTime, int channel) {
    }

    public void getCloudRecordPlayInfoByPushMsg(PushMsg pushMsg) {
    }
}

/*
 * Wraps the shared DeviceSDK singleton for one Device, keyed by its user id, to drive live video,
 * audio, two-way talk, snapshots, local recording, record-file playback and device parameter
 * commands. The constructor registers the instance with the SDK, so SDK events come back into the
 * overridden methods. Those methods filter by the device's user id where they receive one, then
 * forward to listeners held through soft references. Boolean flags track each active mode, so most
 * start and stop calls ignore repeats and destory stops only what is running. The frame size
 * learned in initComplete is reused by startRecordVideo, so recording should begin after a stream
 * has reported.
 */
package com.veldavio.microshare.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.ingenic.api.AudioPlayer;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.util.InitWebrtcLibrary;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.media.AudioBuffer;
import com.veldavio.microshare.util.media.AudioRecorder;
import com.veldavio.microshare.util.media.GLRender;
import com.veldavio.microshare.util.media.IngenicAudioPlayer;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * Implements six listener interfaces so one object receives live stream, playback, device status,
 * render, microphone and speaker events.
 */
public class DeviceHelper implements DeviceSDK.PlayCallback, DeviceSDK.PlayRecordCallback, DeviceSDK.DeviceStatusCallback, GLRender.RenderListener, AudioRecorder.AudioRecordListener, IngenicAudioPlayer.SpeakListener {
    private static final String TAG = "DeviceHelper";

    private Context context;
    private Device device;
    /**
     * Resolution code passed to both startPlayStream and startPlayAudio; toggleVideoResolution
     * changes it and restarts both.
     */
    private int videoResolution = 2;
    private DeviceSDK deviceSDK;

    private IngenicAudioPlayer audioPlayer;
    private AudioRecorder audioRecorder;
    private boolean isAudioOn = false;
    private boolean isPlayingVideo = false;
    private boolean isRecording = false;
    /**
     * Reset before every stream start so initComplete records the frame size and fires onStartPlay
     * once per stream.
     */
    private boolean isReceivedVideoData = false;
    private boolean isPlayingRecord = false;
    /**
     * Set by playback status 1 and cleared by 2, 3 or stopPlayRecord; onPlayTimeChanged forwards
     * time updates only while it is true.
     */
    private boolean isPlaybackStarted = false;
    private boolean isSpeaking = false;
    /**
     * Set true by any received video frame and never reset in this class.
     */
    public boolean isHaveVideoDate = false;

    private GLRender render;

    private String recordFileName;

    /**
     * Held softly, so the caller must keep its own strong reference or forwarding stops once the
     * listener is collected.
     */
    private SoftReference<DeviceSDK.PlayRecordCallback> playRecordCallback;
    private SoftReference<DeviceSDK.DeviceStatusCallback> deviceStatusCallback;

    private AudioManager audioManager;

    /**
     * Frame size from initComplete; it stays 0 until a stream reports, and startRecordVideo passes
     * it to the SDK.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * File last given to startPlayRecord, needed again by stopPlayRecord.
     */
    private String curPlayRecordFile;

    /**
     * Throws on a null device because every SDK call here needs its user id; afterwards the helper
     * is registered with the shared SDK for play, playback and status events.
     */
    public DeviceHelper(Context context, Device device) {
        if (device == null)
            throw new RuntimeException("Init device helper failed. Device is null.");
        this.context = context;
        this.device = device;
        deviceSDK = DeviceSDK.getInstance();
        deviceSDK.setPlayCallback(this);
        deviceSDK.setPlayRecordCallback(this);
        deviceSDK.addDeviceStatusCallback(this);
        // Player mode 1 is chosen for one fixed device id or when the hotspot name is longer than
        // five characters, e.g. a six-character name selects 1 while a null or five-character name
        // falls to 0.
        if (device.getDeviceId().equalsIgnoreCase("HSL-536863-NPHTG") || (device.getDeviceAPName() != null && device.getDeviceAPName().length() > 5))
        {// some device ids can't be matched, so the device's hotspot name is checked as well
            audioPlayer = new IngenicAudioPlayer(context, this, 1);
        } else {
            audioPlayer = new IngenicAudioPlayer(context, this, 0);
        }
        audioRecorder = new AudioRecorder(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioPlayer.getInstance().setLoadLibrary(new InitWebrtcLibrary());
    }

    /**
     * Points the SDK's play and playback callbacks back at this helper for use when they have been
     * set elsewhere; the status callback added in the constructor is not touched.
     */
    public void registCallback() {
        deviceSDK.setPlayCallback(this);
        deviceSDK.setPlayRecordCallback(this);
    }

    /**
     * Ignored while already playing. It attaches the render to the SDK and stops any stream
     * already open for the user id before starting a new one at the current resolution.
     */
    public void playVideo(GLRender render) {
        if (!isPlayingVideo) {
            isReceivedVideoData = false;
            isPlayingVideo = true;
            render.setListener(this);
            this.render = render;
            deviceSDK.setRender(device.getUserId(), render);
            // Stopping first means a restart from toggleVideoResolution does not start on top of a
            // running stream.
            deviceSDK.stopPlayStream(device.getUserId());
            deviceSDK.startPlayStream(device.getUserId(), 10, videoResolution);
        }
    }

    /**
     * The render reference is kept, so toggleVideoResolution can restart on the same surface.
     */
    public void stopPlayVideo() {
        if (isPlayingVideo) {
            isPlayingVideo = false;
            deviceSDK.stopPlayStream(device.getUserId());
        }
    }

    /**
     * Not guarded by isAudioOn. The local player is reset and started before the SDK is asked for
     * audio, so onReceiveAudioData already sees isPlaying() true when the first buffers arrive.
     */
    public void startPlayAudio() {
        Log.e(TAG, "startPlayAudio");
        isAudioOn = true;
        audioPlayer.reset();
        audioPlayer.play();
        deviceSDK.startPlayAudio(device.getUserId(), videoResolution);
    }

    /**
     * SDK audio is stopped before the local player, so buffers stop being requested before the
     * player is reset and stopped.
     */
    public void stopPlayAudio() {
        if (audioPlayer != null) {
            Log.e(TAG, "stopPlayAudio");
            isAudioOn = false;
            CommonUtil.Log(1, "SHIXEXIT2  1");
            deviceSDK.stopPlayAudio(device.getUserId());
            CommonUtil.Log(1, "SHIXEXIT2  2");
            audioPlayer.reset();
            CommonUtil.Log(1, "SHIXEXIT2  3");
            audioPlayer.stop();
            CommonUtil.Log(1, "SHIXEXIT2  4");
        }
    }

    /**
     * Plays the shutter sound, then captures on a background thread and broadcasts a media scan
     * for the new file. The success toast is shown right away, on the calling thread.
     */
    public void takePicture() {
        Log.e(TAG, "takePicture");
        try {
            final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.photoshutter);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing on completion frees each MediaPlayer created per shot.
                    mediaPlayer.release();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // File name is the current time in milliseconds, e.g. IMAGE_PATH +
                // "/<millis>.jpg".
                String filePath = FileHelper.IMAGE_PATH + "/" + System.currentTimeMillis() + ".jpg";
                deviceSDK.capturePicture(device.getUserId(), filePath);
                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(filePath);
                Uri contentUri = Uri.fromFile(file);
                mediaScannerIntent.setData(contentUri);
                context.sendBroadcast(mediaScannerIntent);
            }
        }).start();

        com.veldavio.common.utils.CommonUtil.showToast(context, context.getResources().getString(R.string.take_picture_success));
    }

    /**
     * Captures to HEAD_PATH + hotspot name + "-Preview.jpg" on a background thread, reusing the
     * same path on each call for a device.
     */
    public void takePictureHead() {
        Log.e(TAG, "takePicture");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String filePath = FileHelper.HEAD_PATH + device.getDeviceAPName() + "-Preview" + ".jpg";
                deviceSDK.capturePicture(device.getUserId(), filePath);
            }
        }).start();
    }

    /**
     * A .jpg snapshot and an .mp4 recording share one timestamp base name, e.g. VIDEO_PATH + t +
     * ".jpg" and VIDEO_PATH + t + ".mp4". The frame size passed is whatever initComplete stored, 0
     * by 0 before any stream has reported.
     */
    public void startRecordVideo() {
        Log.e(TAG, "startRecordVideo");
        isRecording = true;
        String fileName = FileHelper.VIDEO_PATH + System.currentTimeMillis();
        recordFileName = fileName + ".mp4";
        deviceSDK.capturePicture(device.getUserId(), fileName + ".jpg");
        deviceSDK.startRecordVideo(device.getUserId(), recordFileName, videoWidth, videoHeight, 10);
        com.veldavio.common.utils.CommonUtil.showToast(context, context.getResources().getString(R.string.start_record_video));
    }

    /**
     * Relies on recordFileName set by startRecordVideo for the media scan, then clears it.
     */
    public void stopRecordVideo() {
        Log.e(TAG, "stopRecordVideo");
        isRecording = false;
        deviceSDK.stopRecordVideo(device.getUserId());
        com.veldavio.common.utils.CommonUtil.showToast(context, context.getResources().getString(R.string.stop_record_video));
        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(recordFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScannerIntent.setData(contentUri);
        context.sendBroadcast(mediaScannerIntent);
        recordFileName = null;
    }

    /**
     * Restarts the live stream on the same render at the new resolution. Audio is restarted too if
     * it was on, because startPlayAudio also passes the resolution.
     */
    public void toggleVideoResolution(int resolution) {
        this.videoResolution = resolution;
        isReceivedVideoData = false;
        stopPlayVideo();
        playVideo(render);
        if (isAudioOn)
            startPlayAudio();
    }

    public int getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(int videoResolution) {
        this.videoResolution = videoResolution;
    }

    /**
     * Guarded by isSpeaking so repeat calls do nothing; the local player is started before the SDK
     * talk session and the player's talk mode.
     */
    public void startTalk() {
        if (!isSpeaking) {
            Log.e(TAG, "startTalk");
            if (audioPlayer != null)
                audioPlayer.play();
            isSpeaking = true;

            deviceSDK.startTalk(device.getUserId());
            audioPlayer.startTalk();
        }

    }

    /**
     * Only acts while talking; it ends the SDK talk session, then the player's talk mode.
     */
    public void stopTalk() {
        if (isSpeaking) {
            isSpeaking = false;
            deviceSDK.stopTalk(device.getUserId());
            audioPlayer.stopTalk();

        }
    }


    /**
     * The action value is passed to ptzControl unchanged.
     */
    public void scrollDevice(int action) {
        deviceSDK.ptzControl(device.getUserId(), action);
    }

    /**
     * The callback is set on the SDK before the search starts, so the results of this search reach
     * it.
     */
    public void searchRecordFile(long startTime, long endTime, DeviceSDK.RecordFileCallback callback) {
        deviceSDK.setRecordFileCallback(callback);
        Log.d(TAG, "SearchRecordFileByTime: userId:" + device.getUserId() + ", startTime:" + startTime + ", endTime:" + endTime);
        deviceSDK.searchRecordFileByTime(device.getUserId(), startTime, endTime);
    }

    /**
     * Sends the action as JSON under parameter code 10055, e.g. action 1 gives
     * {"conntrol_type":1}.
     */
    public void sendDoorBellMsg(int action) {
        String cmdStr = String.format("{\"conntrol_type\":%d}", action);
        deviceSDK.setDeviceParam(device.getUserId(), 10055, cmdStr);
    }

    /**
     * Live video is stopped first and the record render is attached before playback starts.
     * isReceivedVideoData is reset so initComplete reports the playback stream.
     */
    public void startPlayRecord(GLRender render, String fileName, long startPlayTime) {
        curPlayRecordFile = fileName;
        stopPlayVideo();
        isPlayingRecord = true;
        deviceSDK.setRecordRender(device.getUserId(), render);
        isReceivedVideoData = false;
        // for this product type the start time is taken from the file name prefix
        if (CommonUtil.GetProductType(context, device.getDeviceAPName()) == 8 && fileName.indexOf("_0_") > 0) {
            // Only names with "_0_" after index 0 qualify. The text before the first underscore
            // replaces the caller's time, e.g. "120_0_x" gives 120. A non-numeric prefix throws
            // NumberFormatException.
            String sTime = fileName.substring(0, fileName.indexOf("_"));
            CommonUtil.Log2(1, "SHIXPLAYBACK  sTime:" + sTime);
            startPlayTime = Long.parseLong(sTime);
        }
        Log.e(TAG, "SHIXPLAYBACK onPlay :play record file:" + fileName + ", start play time: " + startPlayTime);

        deviceSDK.playRecordFileAtTime(device.getUserId(), fileName, startPlayTime);
    }

    /**
     * Only acts while a record is playing; it stops the file stored by startPlayRecord.
     */
    public void stopPlayRecord() {
        if (isPlayingRecord) {
            isPlayingRecord = false;
            isPlaybackStarted = false;
            deviceSDK.stopPlayRecord(device.getUserId(), curPlayRecordFile);
        }
    }

    /**
     * Sends {"cmd":1} for on or {"cmd":0} for off under parameter code 10006.
     */
    public void setDoorBellOnOff(boolean isOn) {
        String cmdStr = String.format("{\"cmd\":%d}", isOn ? 1 : 0);
        deviceSDK.setDeviceParam(device.getUserId(), 10006, cmdStr);
    }

    /**
     * Sends the same command as sendDoorBellMsg(2).
     */
    public void delayBatDeviceSleep() {
        String cmdStr = String.format("{\"conntrol_type\":%d}", 2);
        deviceSDK.setDeviceParam(device.getUserId(), 10055, cmdStr);
    }

    @Override
    public void onReceiveVideoData(long userId, byte[] videoData, int mediaDataType, int videoDataLen) {
        // Any frame marks video as present and resets the shared SystemValue.finishCount to 0; the
        // frame bytes are not used here.
        isHaveVideoDate = true;
        SystemValue.finishCount = 0;
        CommonUtil.Log2(1, "onReceiveVideoData: sizeL:" + videoDataLen);
    }

    @Override
    public void onReceiveRGBVideoData(long userId, byte[] rgbData,
                                      int videoWidth, int videoHeight, int videoDataLen) {

    }

    /**
     * Receives record position updates and the single start notice that initComplete sends per
     * stream.
     */
    public interface PlayStatusListener {
        public void onPlayRecordPosChanged(int playTime);

        void onStartPlay();

    }


    @Override
    public void onReceiveAudioData(long userId, byte[] pcmData, int audioDataLen) {
        CommonUtil.Log(1, "SHIXAUDIO USERID:" + userId + "  SIZE:" + audioDataLen);
        // PCM is queued only for this device, with a positive length and while the player is
        // playing; buffers arriving before startPlayAudio or after stopPlayAudio are dropped.
        if (audioDataLen > 0 && userId == device.getUserId() && audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.addData(new AudioBuffer(pcmData, audioDataLen));
        }
    }


    @Override
    public void onPlayPositionChanged(long userId, int position) {
        // Forwards positions without checking the user id.
        if (playStatusListener != null && playStatusListener.get() != null) {
            playStatusListener.get().onPlayRecordPosChanged(position);
        }
    }

    @Override
    public void initComplete(int strmSvrId, int nVideoWidth, int nVideoHeight) {
        // Only the first call after a stream start records the width and height and sends
        // onStartPlay; later calls are ignored until playVideo, toggleVideoResolution or
        // startPlayRecord resets the flag.
        if (!isReceivedVideoData) {
            Log.e(TAG, "initComplete:" + (playStatusListener != null) + "," +
                    (playStatusListener != null && playStatusListener.get() != null));
            isReceivedVideoData = true;
            this.videoWidth = nVideoWidth;
            this.videoHeight = nVideoHeight;
            if (playStatusListener != null && playStatusListener.get() != null) {
                playStatusListener.get().onStartPlay();
            }
        }
    }

    @Override
    public void onPlayStatusChanged(long userId, long status, String filePath) {
        if (userId == device.getUserId()) {
            // Status 1 marks playback started, 2 and 3 clear it, and any other value leaves it
            // unchanged; every status is still forwarded below.
            switch (new Long(status).intValue()) {
                case 1:
                    isPlaybackStarted = true;
                    break;

                case 2:
                    isPlaybackStarted = false;
                    break;

                case 3:
                    isPlaybackStarted = false;
                    break;
            }
            if (playRecordCallback != null && playRecordCallback.get() != null) {
                playRecordCallback.get().onPlayStatusChanged(userId, status, filePath);
            }
        }
    }

    @Override
    public void onPlayTimeChanged(long userId, long time, String filePath) {
        // Time updates are dropped unless status 1 has been received since the last stop.
        if (isPlaybackStarted && playRecordCallback != null && playRecordCallback.get() != null) {
            playRecordCallback.get().onPlayTimeChanged(userId, time, filePath);
        }
    }

    /**
     * 对讲音频
     */
    @Override
    public void onReceiveAudioData(byte[] soundData, int dataLen) {
        Log.e(TAG, "onReceiveAudioData");
        // dataLen is passed through, so only that many bytes of soundData are sent.
        deviceSDK.sendTalkData(device.getUserId(), soundData, dataLen);
    }


    @Override
    public void onDeviceStatusChanged(long userId, int status) {
        // Only events for this device's user id reach the status callback.
        if (userId == device.getUserId() && deviceStatusCallback != null && deviceStatusCallback.get() != null) {
            deviceStatusCallback.get().onDeviceStatusChanged(userId, status);
        }
    }

    @Override
    public void onDeviceP2PModeChanged(long userId, int status) {
        // Filtered by user id the same way as onDeviceStatusChanged.
        if (userId == device.getUserId() && deviceStatusCallback != null && deviceStatusCallback.get() != null) {
            deviceStatusCallback.get().onDeviceP2PModeChanged(userId, status);
        }
    }

    @Override
    public void onReceiveSoundData(byte[] soundData) {
        // Sends the whole array; the SDK return value is only logged.
        int ret = deviceSDK.sendTalkData(device.getUserId(), soundData, soundData.length);
        Log.e(TAG, "sendTalkData, len:" + soundData.length + "  ret：" + ret);
    }

    public boolean isAudioOn() {
        return isAudioOn;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isPlayingVideo() {
        return isPlayingVideo;
    }

    public boolean isPlayingRecord() {
        return isPlayingRecord;
    }

    public boolean isReceivedVideoData() {
        return isReceivedVideoData;
    }

    public void setPlayRecordCallback(DeviceSDK.PlayRecordCallback callback) {
        // A null callback yields a reference whose get() is null, which stops forwarding.
        this.playRecordCallback = new SoftReference<>(callback);
    }

    public void setDeviceStatusCallback(DeviceSDK.DeviceStatusCallback callback) {
        this.deviceStatusCallback = new SoftReference<>(callback);
    }

    private SoftReference<PlayStatusListener> playStatusListener;

    public void setPlayStatusListener(PlayStatusListener listener) {
        this.playStatusListener = new SoftReference<>(listener);
    }

    /**
     * Releases the recorder, then stops recording, so its media scan runs, then audio, live video
     * and playback, and finally destroys the player. Only the status callback is cleared; the play
     * callbacks stay registered with the SDK.
     */
    public void destory() {
        if (audioRecorder != null) {
            audioRecorder.releaseRecord();
            CommonUtil.Log5(1, "SHIXEXIT1  1");
        }
        CommonUtil.Log5(1, "SHIXEXIT1  2");
        if (isRecording) {
            stopRecordVideo();
        }
        CommonUtil.Log5(1, "SHIXEXIT1  3");
        if (isAudioOn) {
            stopPlayAudio();
        }
        CommonUtil.Log5(1, "SHIXEXIT1  4");
        if (isPlayingVideo) {
            stopPlayVideo();
        }
        CommonUtil.Log5(1, "SHIXEXIT1  5");
        if (isPlayingRecord) {
            stopPlayRecord();
        }
        CommonUtil.Log5(1, "SHIXEXIT1  6");
        audioPlayer.destory();
        CommonUtil.Log5(1, "SHIXEXIT1  7");

        deviceStatusCallback = null;
    }

}

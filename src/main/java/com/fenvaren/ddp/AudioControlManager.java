/*
 * Runs two-way voice audio from one instance created in a static block: a playback worker fed from
 * a shared queue of short buffers and a capture worker tied to a Device. An Apm built by initApm
 * is handed to each worker only when it starts, so initApm must precede startAudioTrack and
 * startAudioRecord for them to use it. The mute flag lives on the manager and is copied to each
 * new playback worker, while setRecordCallback and setSilence act only on the worker or track that
 * exists at call time.
 */
package com.fenvaren.ddp;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import com.velravik.player.content.RecordCallback;
import com.velravik.sdk.platform.entity.device.Device;

public class AudioControlManager {
    private static AudioControlManager sManager;
    private AudioTrackThread mAudioTrackThread;
    private AudioRecordThread mAudioRecordThread;
    private boolean mIsMute;
    private static final int QUEUE_SIZE = 30;
    /**
     * Static, but assigned only in the private constructor, which the static block calls once.
     */
    private static SyncQueue<short[]> sQueue;
    private AudioTrack mAudioTrack;
    private AudioRecord mAudioRecord;
    private Apm mApm;

    static {
        sManager = new AudioControlManager();
    }

    /**
     * Preloads the queue through consumerPut with 30 separate arrays of 80 shorts each, before any
     * worker exists.
     */
    private AudioControlManager() {
        sQueue = new SyncQueue<>(QUEUE_SIZE);
        for (int i = 0; i < QUEUE_SIZE; ++i) {
            short[] shorts = new short[80];
            sQueue.consumerPut(shorts);
        }
    }

    public static AudioControlManager get() {
        return sManager;
    }

    public AudioTrackThread getThread() {
        return mAudioTrackThread;
    }

    public void startAudioTrack(int sampleRateInHz, int channelConfig, int audioFormat) {
        // A call while a worker exists and is not interrupted does nothing, so a new rate or
        // format needs stopAudioTrack first.
        if (mAudioTrackThread == null || mAudioTrackThread.isInterrupted()) {
            // The track buffer is exactly the platform minimum for this rate, channel layout and
            // format, played on the voice-call stream.
            int minBuffSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            mAudioTrack = new AudioTrack(
                    AudioManager.STREAM_VOICE_CALL,
                    sampleRateInHz,
                    channelConfig,
                    audioFormat,
                    minBuffSize, AudioTrack.MODE_STREAM);
            // Failing here releases the track, clears mAudioTrack and starts no worker.
            if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.release();
                mAudioTrack = null;
                throw new IllegalStateException("uninitialized AudioTrack.");
            }
            // Apm and mute are set on the worker before play and startWork, so the first buffers
            // it handles already use them.
            mAudioTrackThread = new AudioTrackThread(mAudioTrack, sQueue);
            mAudioTrackThread.setApm(mApm);
            mAudioTrackThread.setMute(mIsMute);
            mAudioTrack.play();
            mAudioTrackThread.startWork();
        }
    }


    public void stopAudioTrack() {
        if (mAudioTrackThread != null) {
            mAudioTrackThread.stopWork();
            mAudioTrackThread = null;
        }
        sQueue.reset();
    }

    public void setMute(boolean isMute) {
        // Stored so a track started later receives it through the setMute call in startAudioTrack.
        mIsMute = isMute;
        if (mAudioTrackThread != null) {
            mAudioTrackThread.setMute(isMute);
        }
    }

    public void startAudioRecord(Device device, int sampleRateInHz, int channelConfig, int audioFormat) {
        if (mAudioRecordThread == null || mAudioRecordThread.isInterrupted()) {
            int minSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                    channelConfig,
                    audioFormat);
            // Doubles the minimum for headroom; Math.max turns a negative result, such as an error
            // code from getMinBufferSize, into 0.
            int size = Math.max(minSize * 2, 0);
            mAudioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    sampleRateInHz,
                    channelConfig,
                    audioFormat, size);
            // Unlike the track path, a record that fails to initialize is released and dropped
            // without an exception, leaving no worker, so a later call tries again.
            if(mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecordThread = new AudioRecordThread(mAudioRecord);
                mAudioRecordThread.setDevice(device);
                mAudioRecordThread.setApm(mApm);
                mAudioRecord.startRecording();
                mAudioRecordThread.startWork();
            } else {
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

    public void stopAudioRecord() {
        if (mAudioRecordThread != null) {
            mAudioRecordThread.stopWork();
            mAudioRecordThread = null;
        }
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        // Does nothing without a capture worker, and a worker made by a later startAudioRecord
        // does not get this callback, so it must be set after each start.
        if (mAudioRecordThread != null) {
            mAudioRecordThread.setRecordCallback(recordCallback);
        }
    }

    public void setSilence(boolean isSilence) {
        if(mAudioTrack != null) {
            if (isSilence) {
                // Both branches test API 21 (LOLLIPOP): setVolume is used from there,
                // setStereoVolume on older releases, and unsilencing restores
                // AudioTrack.getMaxVolume().
                if (android.os.Build.VERSION.SDK_INT >= 21 ){
                    mAudioTrack.setVolume(0);
                }else{
                    mAudioTrack.setStereoVolume(0, 0);
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    mAudioTrack.setVolume(AudioTrack.getMaxVolume());
                }else{
                    mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                }
            }
        }
    }

    public SyncQueue<short[]> getQueue() {
        return sQueue;
    }


    public void initApm(Context context) {
        mApm = new Apm(context,
                true,
                true,
                false,
                false,
                false,
                true,
                true);
        // Modules are configured and enabled only when apmEnabled() is true; otherwise mApm stays
        // unconfigured yet is still passed to workers that start later.
        if (mApm.apmEnabled()) {
            mApm.HighPassFilter(true);

            mApm.AECMSetSuppressionLevel(Apm.AECM_RoutingMode.Speakerphone);
            mApm.AECM(true);

            mApm.NSSetLevel(Apm.NS_Level.High);
            mApm.NS(true);

            mApm.AGCSetAnalogLevelLimits(0, 255);
            mApm.AGCSetMode(Apm.AGC_Mode.FixedDigital);
            mApm.AGCSetTargetLevelDbfs(6);
            mApm.AGCSetcompressionGainDb(11);
            mApm.AGCEnableLimiter(true);
            mApm.AGC(true);

            mApm.VADSetLikeHood(Apm.VAD_Likelihood.LowLikelihood);
            mApm.VAD(true);
        }
    }

    public void closeApm() {
        if (mApm != null) {
            mApm.close();
            mApm = null;
        }
    }
}

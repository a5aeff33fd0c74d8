package com.fenvaren.ddp;

import android.media.AudioRecord;

import com.velravik.player.content.RecordCallback;
import com.velravik.sdk.platform.entity.device.Device;

/**
 * Reads the microphone in 10 ms frames of 16-bit PCM, passes each frame through the Apm as near-end
 * audio when one is given, and hands it (little-endian bytes) to the RecordCallback with the device
 * it is meant for.
 */
public class AudioRecordThread extends Thread {

    private final AudioRecord mAudioRecord;
    private volatile Device mDevice;
    private volatile Apm mApm;
    private volatile RecordCallback mRecordCallback;
    private volatile boolean mRunning;

    public AudioRecordThread(AudioRecord audioRecord) {
        super("AudioRecordThread");
        mAudioRecord = audioRecord;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public void setApm(Apm apm) {
        mApm = apm;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        mRecordCallback = recordCallback;
    }

    public void startWork() {
        mRunning = true;
        start();
    }

    /** Ends the thread, then stops and releases the recorder. */
    public void stopWork() {
        mRunning = false;
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
    }

    @Override
    public void run() {
        // 10 ms of audio, the frame size the Apm works on.
        short[] frame = new short[mAudioRecord.getSampleRate() / 100 * mAudioRecord.getChannelCount()];
        while (mRunning && !isInterrupted()) {
            int read = mAudioRecord.read(frame, 0, frame.length);
            if (read <= 0) {
                continue;
            }
            Apm apm = mApm;
            if (apm != null && read == frame.length) {
                apm.ProcessCaptureStream(frame, 0);
            }
            RecordCallback callback = mRecordCallback;
            if (callback != null) {
                byte[] data = new byte[read * 2];
                for (int i = 0; i < read; i++) {
                    data[2 * i] = (byte) frame[i];
                    data[2 * i + 1] = (byte) (frame[i] >> 8);
                }
                callback.onRecordData(mDevice, data, data.length);
            }
        }
    }
}

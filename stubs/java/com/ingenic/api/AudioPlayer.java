/*
 * Stand-in for the Ingenic audio library (native echo cancelling player/recorder, not available). It
 * plays PCM through Android's AudioTrack and records the microphone through AudioRecord, without echo
 * cancelling; the native libraries are not loaded.
 */
package com.ingenic.api;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class AudioPlayer {
    private static AudioPlayer instance;

    private int rate = 8000;
    private int frameSize = 640;
    private boolean soundOn;
    private boolean audioRecord;
    private AudioTrack track;
    private AudioRecord record;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void setLoadLibrary(InitLibrary initLibrary) {
        // the native libraries do not exist here
    }

    public AudioPlayer disableSystemAEC() {
        return this;
    }

    public AudioPlayer init(Context context, RecodeAudioDataListener listener, Frequency frequency, int frameSize) {
        this.rate = frequency.getRate();
        this.frameSize = frameSize;
        return this;
    }

    public synchronized void start(boolean sound, boolean recordAudio) {
        if (sound && track == null) {
            int size = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, frameSize) * 2, AudioTrack.MODE_STREAM);
            track.play();
        }
        if (recordAudio && record == null) {
            int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, frameSize) * 2);
            record.startRecording();
        }
    }

    public synchronized void stop() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
    }

    public void release() {
        stop();
    }

    public void soundOn() {
        soundOn = true;
    }

    public void soundOff() {
        soundOn = false;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void resumeAudioRecord() {
        audioRecord = true;
    }

    public void pauseAudioRecord() {
        audioRecord = false;
    }

    public boolean isAudioRecord() {
        return audioRecord;
    }

    public synchronized void putPlayData(byte[] data, int size) {
        if (soundOn && track != null) {
            track.write(data, 0, size);
        }
    }

    /** One frame of microphone audio, or null while recording is paused. */
    public byte[] getFilterData() {
        AudioRecord current;
        synchronized (this) {
            if (!audioRecord) {
                return null;
            }
            if (record == null) {
                start(false, true);
            }
            current = record;
        }
        byte[] data = new byte[frameSize];
        int read = current.read(data, 0, frameSize);
        return read > 0 ? data : null;
    }
}

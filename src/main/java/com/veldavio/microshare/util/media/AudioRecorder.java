package com.veldavio.microshare.util.media;

/**
 * Talk-back recorder hook of DeviceHelper. The talk audio itself comes through
 * IngenicAudioPlayer; this only holds the listener until released.
 */
public class AudioRecorder {

    private AudioRecordListener listener;

    public AudioRecorder(AudioRecordListener listener) {
        this.listener = listener;
    }

    /** Drops the listener; nothing is delivered afterwards. */
    public void releaseRecord() {
        listener = null;
    }

    public interface AudioRecordListener {
        void onReceiveAudioData(byte[] data, int len);
    }
}

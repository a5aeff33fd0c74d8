/*
 * Records the microphone on its own thread and pushes each chunk to an AudioRecordResult.
 * StartRecord builds the AudioRecord once and reuses it across start and stop cycles. StopRecord
 * ends the reading thread, then stops the recorder. releaseRecord frees the recorder, so the next
 * start builds a new one. The volatile isRecording flag, changed under the object's lock, is what
 * the reading thread polls, and the callback runs on that thread, not the caller's.
 */
package com.elneren.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone as PCM (8000 Hz, mono, 16 bit) and hands each 20 ms chunk (320 bytes) to
 * the listener, in an array exactly as long as the chunk.
 */
public class CustomAudioRecorder {
    private static final int SAMPLE_RATE = 8000;
    private static final int CHUNK_SIZE = 320;

    private final AudioRecordResult audioRecordResult;
    private AudioRecord audioRecord;
    private volatile boolean isRecording = false;
    private Thread recordThread;

    public CustomAudioRecorder(AudioRecordResult result) {
        this.audioRecordResult = result;
    }

    public synchronized void StartRecord() {
        if (isRecording) {
            return;
        }
        if (audioRecord == null) {
            int minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is twice the larger of the system minimum and one chunk, so at least 640
            // bytes; a minimum of 1280 gives 2560.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufSize, CHUNK_SIZE) * 2);
        }
        // A recorder that failed to initialise makes start return silently with isRecording still
        // false, and it stays cached until releaseRecord.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        isRecording = true;
        audioRecord.startRecording();
        recordThread = new Thread(new RecordRunnable(audioRecord));
        recordThread.start();
    }

    public void StopRecord() {
        Thread thread;
        synchronized (this) {
            if (!isRecording) {
                return;
            }
            isRecording = false;
            thread = recordThread;
            recordThread = null;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Stopping only after the join means the thread never reads from a recorder that has
        // already been stopped.
        audioRecord.stop();
    }

    /** Stops recording and frees the microphone. */
    public void releaseRecord() {
        StopRecord();
        synchronized (this) {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    private class RecordRunnable implements Runnable {
        private final AudioRecord record;

        RecordRunnable(AudioRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[CHUNK_SIZE];
            while (isRecording) {
                int len = record.read(buffer, 0, CHUNK_SIZE);
                if (len > 0) {
                    // Each read is copied into a fresh array, so the listener may keep it while
                    // buffer is overwritten; a short read of 160 bytes gives a 160-byte array.
                    byte[] chunk = new byte[len];
                    System.arraycopy(buffer, 0, chunk, 0, len);
                    audioRecordResult.AudioRecordData(chunk, len);
                }
            }
        }
    }

    public interface AudioRecordResult {
        void AudioRecordData(byte[] pcm, int len);
    }
}

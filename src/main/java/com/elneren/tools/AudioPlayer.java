/*
 * Plays queued PCM audio. A start call launches a worker thread that opens a streaming AudioTrack,
 * takes chunks from the shared CustomBuffer in queue order and writes them, sleeping 10 ms
 * whenever the queue is empty. The volatile isPlaying flag is the only signal between caller and
 * worker. Stop clears the flag and waits for the worker to stop and release the track, and both
 * calls are guarded by the object's lock, so a repeated start or stop does nothing.
 */
package com.elneren.tools;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM chunks (8000 Hz, mono, 16 bit) queued in a CustomBuffer, on its own thread, until
 * stopped.
 */
public class AudioPlayer {
    private static final int SAMPLE_RATE = 8000;

    private final CustomBuffer audioBuffer;
    private volatile boolean isPlaying = false;
    private Thread playThread;

    public AudioPlayer(CustomBuffer buffer) {
        this.audioBuffer = buffer;
    }

    public synchronized boolean AudioPlayStart() {
        if (isPlaying) {
            return true;
        }
        isPlaying = true;
        playThread = new Thread(new PlayRunnable());
        playThread.start();
        return true;
    }

    public void AudioPlayStop() {
        Thread thread;
        synchronized (this) {
            if (!isPlaying) {
                return;
            }
            isPlaying = false;
            thread = playThread;
            playThread = null;
        }
        try {
            // Joining outside the lock lets the worker finish its last write and release the track
            // before stop returns, without blocking other callers on the lock.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private class PlayRunnable implements Runnable {
        @Override
        public void run() {
            int minBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBufSize == AudioTrack.ERROR_BAD_VALUE || minBufSize == AudioTrack.ERROR) {
                // When the buffer size cannot be found, the worker clears the flag itself so a
                // later start can retry, even though AudioPlayStart already returned true.
                isPlaying = false;
                return;
            }
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufSize * 2, AudioTrack.MODE_STREAM);
            track.play();
            while (isPlaying) {
                CustomBufferData data = audioBuffer.RemoveData();
                if (data == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                // Writes head.length bytes from data, so a producer must keep head.length within
                // data.length.
                track.write(data.data, 0, data.head.length);
            }
            track.stop();
            track.release();
        }
    }
}

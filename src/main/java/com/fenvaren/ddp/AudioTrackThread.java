package com.fenvaren.ddp;

import android.media.AudioTrack;

/**
 * Plays the 16-bit PCM buffers of a SyncQueue through an AudioTrack, in queue order. Each buffer is
 * first shown to the Apm as far-end audio (for echo cancelling), then played, or played as silence
 * while muted, and then given back to the queue.
 */
public class AudioTrackThread extends Thread {

    private final AudioTrack mAudioTrack;
    private final SyncQueue<short[]> mQueue;
    private volatile Apm mApm;
    private volatile boolean mIsMute;

    public AudioTrackThread(AudioTrack audioTrack, SyncQueue<short[]> queue) {
        super("AudioTrackThread");
        mAudioTrack = audioTrack;
        mQueue = queue;
    }

    public void setApm(Apm apm) {
        mApm = apm;
    }

    public void setMute(boolean isMute) {
        mIsMute = isMute;
    }

    public void startWork() {
        start();
    }

    /** Ends the thread, then stops and releases the track. */
    public void stopWork() {
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioTrack.stop();
        mAudioTrack.release();
    }

    @Override
    public void run() {
        short[] silence = new short[0];
        while (!isInterrupted()) {
            short[] buffer;
            try {
                buffer = mQueue.consumerTake();
            } catch (InterruptedException e) {
                interrupt();
                break;
            }
            Apm apm = mApm;
            if (apm != null) {
                apm.ProcessRenderStream(buffer, 0);
            }
            if (mIsMute) {
                if (silence.length != buffer.length) {
                    silence = new short[buffer.length];
                }
                mAudioTrack.write(silence, 0, silence.length);
            } else {
                mAudioTrack.write(buffer, 0, buffer.length);
            }
            mQueue.consumerPut(buffer);
        }
    }
}

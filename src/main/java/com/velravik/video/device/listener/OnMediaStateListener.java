package com.velravik.video.device.listener;

import com.velravik.player.listener.MediaState;

/**
 * State changes of the player's video, audio, talk, recording and snapshot.
 */
public interface OnMediaStateListener {

    void onVideoStateChange(String id, MediaState state);

    void onAudioStateChange(MediaState state);

    void onTalkStateChange(MediaState state);

    /** time: seconds recorded so far. */
    void onRecordStateChange(MediaState recordState, int time, String filepath);

    void onCaptureStateChange(MediaState captureState, String picpath);
}

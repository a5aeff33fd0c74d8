package com.velravik.video.device.view;

import com.velravik.player.listener.MediaState;
import com.velravik.video.base.mvp.IBaseView;

/**
 * A screen that plays video, told of the player's state changes on the main thread.
 */
public interface ILivePlayView extends IBaseView {

    void showVideoState(String deviceId, MediaState mediaState);

    void showAudioState(MediaState mediaState);

    void showTalkState(MediaState mediaState);

    /** time: recorded time as hh:mm:ss; path: the recording file. */
    void showRecordState(MediaState mediaState, String time, String path);

    /** @deprecated screens show the snapshot result themselves. */
    @Deprecated
    void showCaptureState(MediaState mediaState, String capturePath);
}

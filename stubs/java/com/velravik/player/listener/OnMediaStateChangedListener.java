/* Stand-in for the video player SDK's state listener (outside code, not available): told on the main thread. */
package com.velravik.player.listener;

import com.velravik.player.content.UniqueId;

public interface OnMediaStateChangedListener {

    void onVideoStateChanged(UniqueId uniqueId, MediaState state);

    void onAudioStateChanged(UniqueId uniqueId, MediaState state);

    void onCaptureStateChanged(UniqueId uniqueId, MediaState state);

    void onTalkStateChanged(UniqueId uniqueId, MediaState state);

    void onVideoRecordStateChanged(UniqueId uniqueId, MediaState state);
}

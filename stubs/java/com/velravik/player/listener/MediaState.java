/* Stand-in for the video player SDK's media states (outside code, not available): the steps a stream, its
 * audio, talk and recording go through. STOPED is the old spelling some callers still use. */
package com.velravik.player.listener;

public enum MediaState {
    IDLE, STARTING, STARTED, RUNNING, STOPPING, STOPPED, TIME_OUT, START_FAIL, OTHER_ERROR, CLOSE, STOPED
}

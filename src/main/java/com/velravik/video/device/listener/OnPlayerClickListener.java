package com.velravik.video.device.listener;

/**
 * Taps on the player.
 */
public interface OnPlayerClickListener {

    /** channel: id of the device shown where the tap landed. */
    void onSingleClick(String channel);

    void onDoubleClick();
}

package com.velravik.video.device.view;

import com.velravik.video.base.mvp.IBaseView;

/**
 * A screen told of taps on the player.
 */
public interface IPlayerGestureView extends IBaseView {

    void onSingleClick(String deviceId);

    void onDoubleClick();
}

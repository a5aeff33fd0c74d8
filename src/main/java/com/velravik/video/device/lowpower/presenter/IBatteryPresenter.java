package com.velravik.video.device.lowpower.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

/**
 * Presenter for the battery state of a low-power device.
 */
public interface IBatteryPresenter extends IBasePresenter {
}

package com.velravik.video.addDevice.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

/**
 * Searches for devices that can be added.
 */
public interface ISearchDevPresenter extends IBasePresenter {

    void startSearchDevice();

    void stopSearchDevice();
}

package com.velravik.video.mainpage.main.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

/**
 * Presenter for the device list page of the platform account.
 */
public interface MainPresenter extends IBasePresenter {

    void loadDevicesRemote();

    void logout();
}

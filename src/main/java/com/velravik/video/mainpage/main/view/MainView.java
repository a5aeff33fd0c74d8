package com.velravik.video.mainpage.main.view;

import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.base.mvp.IBaseView;

import java.util.List;

/**
 * The device list page of the platform account.
 */
public interface MainView extends IBaseView {

    void showLoading();

    void hideLoading();

    void showDeviceListPage(List<Device> devices);

    void showEmptyPage();

    /** "SUCCESS" once the account is logged out. */
    void notifyLogoutState(String state);
}

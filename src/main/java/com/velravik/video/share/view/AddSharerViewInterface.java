package com.velravik.video.share.view;

import com.velravik.video.base.mvp.IBaseView;

import java.util.List;

/**
 * View for sharing a device with another account.
 */
public interface AddSharerViewInterface extends IBaseView {

    void onShowUserIsYourself(String account);

    void onUserIsYourSharer(String account);

    void onShowUserNotExisted(String account);

    void onUserIsNewSharer(String account);

    void onShareDevSuccess(String msg);

    void onShareDevFailed(String msg);

    /** The accounts the device is shared with. */
    void onGetDevices(List<String> users);
}

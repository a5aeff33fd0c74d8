/*
 * Presenter contract for sharing one device with a user: checking the account, sending or
 * cancelling a share, and loading the device's current sharers.
 */
package com.velravik.video.share.presenter;

import android.support.annotation.NonNull;

import com.velravik.video.base.mvp.IBasePresenter;

import java.util.List;

public interface AddSharePresenter extends IBasePresenter{

    void checkUser(@NonNull String account,List<String> oldSharers);

    void shareDevice(String deviceId,String userAccount);

    void GetshareDevice(String deviceId);

    void cancelDevice(String deviceId,String userAccount);

}

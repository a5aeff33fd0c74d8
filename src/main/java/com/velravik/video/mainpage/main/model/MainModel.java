/*
 * Declares the main page's two RxJava operations: loading the device list and logging out.
 */
package com.velravik.video.mainpage.main.model;

import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.result.v5.userlogin.UserLogoutResult;

import java.util.List;

import rx.Observable;

public interface MainModel {

    Observable<List<Device>> getDevices();

    Observable<UserLogoutResult> logout();
}

/*
 * Login contract: takes an account and password and emits the SDK login result through an
 * Observable.
 */
package com.velravik.video.account.model;

import com.velravik.sdk.platform.result.v5.userlogin.UserLoginResult;
import com.velravik.video.base.mvp.IBaseModel;

import rx.Observable;

public interface ILoginModel extends IBaseModel {
    Observable<UserLoginResult> login(String account, String password);
}

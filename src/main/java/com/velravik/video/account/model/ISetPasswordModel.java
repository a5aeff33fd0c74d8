/*
 * Both calls submit a username, password, verification code and phone code, one to register a new
 * account and one to reset a forgotten password, each emitting its own SDK check result.
 */
package com.velravik.video.account.model;

import com.velravik.sdk.platform.result.v5.userreg.UserForgetPwdCheckResult;
import com.velravik.sdk.platform.result.v5.userreg.UserRegCheckResult;
import com.velravik.video.base.mvp.IBaseModel;

import rx.Observable;

public interface ISetPasswordModel extends IBaseModel {

    Observable<UserRegCheckResult>  createAccount(String userName, String passWord, String verificationCode, String phoneCode);

    Observable<UserForgetPwdCheckResult>  forgotPwdResetAccount(String userName, String passWord, String verificationCode, String phoneCode);
}

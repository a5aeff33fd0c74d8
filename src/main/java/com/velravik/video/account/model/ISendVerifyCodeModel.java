/*
 * Contract for requesting a registration verification code; the implementation chooses the email
 * or phone user type from the account text.
 */
package com.velravik.video.account.model;

import com.velravik.sdk.platform.result.v5.userreg.UserRegResult;
import com.velravik.video.base.mvp.IBaseModel;

import rx.Observable;

public interface ISendVerifyCodeModel extends IBaseModel {
    Observable<UserRegResult>  sendVerifyCode(String account, String phoneCode, String regionCode, String autoCode);
}

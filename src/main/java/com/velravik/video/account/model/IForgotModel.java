/*
 * Contract that InputVerifycodePresenterImpl uses to request a password-reset code, receiving the
 * SDK result as an Observable.
 */
package com.velravik.video.account.model;

import com.velravik.sdk.platform.constant.user.UserType;
import com.velravik.sdk.platform.result.v5.userreg.UserForgetPwdResult;

import rx.Observable;

public interface IForgotModel   {
    /**
     * 重设密码第一步发送验证码
     */
    Observable<UserForgetPwdResult> sendForgotPwdCode(String account, UserType type, String countrycode);
}

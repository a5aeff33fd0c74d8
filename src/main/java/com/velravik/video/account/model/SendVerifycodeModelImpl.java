/*
 * Requests a registration code by calling AccountService register.
 */
package com.velravik.video.account.model;

import com.velravik.sdk.platform.constant.user.UserType;
import com.velravik.sdk.platform.result.v5.userreg.UserRegResult;
import com.velravik.sdk.platform.service.v5.AccountService;

import rx.Observable;

public class SendVerifycodeModelImpl implements ISendVerifyCodeModel {
    @Override
    public Observable<UserRegResult>  sendVerifyCode(String account, String phoneCode, String regionCode, String autoCode) {
        // The user type comes from the account text: with '@' it is EMAIL, otherwise PHONE;
        // phoneCode and regionCode are passed after it.
        return AccountService.getService().register( 1, account, account.contains("@") ? UserType.EMAIL : UserType.PHONE, phoneCode, regionCode);
    }
}

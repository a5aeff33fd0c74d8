/*
 * Starts a password reset by asking AccountService to send a code, passing the country code ahead
 * of the account; the result arrives through the returned Observable.
 */
package com.velravik.video.account.model;

import com.velravik.sdk.platform.constant.user.UserType;
import com.velravik.sdk.platform.result.v5.userreg.UserForgetPwdResult;
import com.velravik.sdk.platform.service.v5.AccountService;

import rx.Observable;

public class ForgotModelImpl implements IForgotModel {
    @Override
    public Observable<UserForgetPwdResult> sendForgotPwdCode(String account, UserType type, String countrycode) {
        return AccountService.getService().forgetPassword( 1, countrycode, account);
    }
}

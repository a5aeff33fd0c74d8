/*
 * Completes registration or a password reset by handing the entered details to AccountService.
 */
package com.velravik.video.account.model;

import com.velravik.sdk.platform.result.v5.userreg.UserForgetPwdCheckResult;
import com.velravik.sdk.platform.result.v5.userreg.UserRegCheckResult;
import com.velravik.sdk.platform.service.v5.AccountService;

import rx.Observable;

public class SetPasswordModelImpl implements ISetPasswordModel {

    @Override
    public Observable<UserRegCheckResult> createAccount(String userName, String pwd, String verificationCode, String phoneCode) {
        // Argument order differs from the interface: phoneCode comes before verificationCode,
        // followed by fixed values the presenter never varies.
        return AccountService.getService().checkUserRegister( 1,  userName,  pwd,  phoneCode, verificationCode,  "",  "1.0",  true);
    }

    @Override
    public Observable<UserForgetPwdCheckResult> forgotPwdResetAccount(String userName, String passWord, String verificationCode, String phoneCode) {
        // For a reset, phoneCode leads, then the username, new password and code.
        return AccountService.getService().checkForgetPassword( 1,  phoneCode,  userName,  passWord,  verificationCode);
    }

}

package com.velravik.video.account.presenter;

import com.velravik.sdk.platform.constant.user.VerifyType;
import com.velravik.video.base.mvp.IBasePresenter;

/**
 * Presenter for the step where the user types the verify code.
 */
public interface IInputVerifycodePresenter extends IBasePresenter {

    void countDownResend();

    void checkVerifyCode(String username, String phoneCode, VerifyType verifyType, String verificationcode);
}

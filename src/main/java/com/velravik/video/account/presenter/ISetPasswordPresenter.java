/*
 * Submits the final password step; verifyType picks registration or password reset, and
 * countryCode supplies the phone code.
 */
package com.velravik.video.account.presenter;

import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.video.base.mvp.IBasePresenter;

public interface ISetPasswordPresenter extends IBasePresenter {
    void createAccount(String message, String passWord, String verificationCode, CountryCode countryCode, int verifyType);
}

/*
 * Account entry actions: classify the typed account, check that it is acceptable, send a
 * verification code and look up the default country. sendtype selects the kind of code, compared
 * against VerifyAccountPresenterImpl constants.
 */
package com.velravik.video.account.presenter;

import com.velravik.sdk.platform.constant.user.UserType;
import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.video.base.mvp.IBasePresenter;

public interface IVerifyAccountPresenter extends IBasePresenter {

    void verifyAccountType(String account);
    void verifyAccountLegal(String account, int type, CountryCode phoneCode, String countryCode);
    void sendVerifycode(String account, UserType type, CountryCode phoneCode, int sendtype, String countryCode);
    void getCurrentCountryCode();
}

package com.velravik.video.account.view;

import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.video.account.presenter.VerifyAccountPresenterImpl;
import com.velravik.video.base.mvp.IBaseView;

/**
 * View for the step that checks the account name and sends the verify code.
 */
public interface IAccountView extends IBaseView {

    void hideIllegalLayout();

    void hideCountry();

    void showCountryCode();

    void showCountryFlag();

    void notifyIllegalAccount(VerifyAccountPresenterImpl.IllegalType type);

    void showSendVerifycodeProgressBar();

    void hideSendVerifycodeProgressBar();

    /** "SUCCESS" or the error description. */
    void sendVerifycodeResult(String result);

    void noyifyCurrentCountryCode(CountryCode code);
}

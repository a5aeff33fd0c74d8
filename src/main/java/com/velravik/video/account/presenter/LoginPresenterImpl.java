/*
 * Connects the login view to the login and country models: it toggles the country code field as
 * the account is typed, submits credentials with a loading indicator, and picks the default entry
 * from the localized country list. Results are delivered on the main thread.
 */
package com.velravik.video.account.presenter;

import android.text.TextUtils;

import com.velravik.sdk.platform.result.countrycode.CountryCodeResult;
import com.velravik.sdk.platform.result.v5.userlogin.UserLoginResult;
import com.velravik.sdk.throwable.PlatformApiError;
import com.velravik.video.account.model.ILoginModel;
import com.velravik.video.account.model.LoginModelImpl;
import com.velravik.video.account.model.ObtainCountryModelImpl;
import com.velravik.video.account.view.ILoginView;
import com.velravik.video.util.PatternMatchUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LoginPresenterImpl implements ILoginPresenter {

    private ILoginView loginView;
    private ILoginModel loginModel;
    private ObtainCountryModelImpl obtainCountryModel;

    public LoginPresenterImpl(ILoginView view) {
        loginView = view;
        loginModel = new LoginModelImpl();
        obtainCountryModel = new ObtainCountryModelImpl();
    }

    @Override
    public void verifyAccountType(String account) {
        loginView.hideIllegalLayout();
        // Empty input hides the country parts; input that PatternMatchUtil.isNumber accepts shows
        // the code and flag, and any other input hides them again.
        if (TextUtils.isEmpty(account)) {
            loginView.hideCountry();
        } else {
            if (PatternMatchUtil.isNumber(account)) {
                loginView.showCountryCode();
                loginView.showCountryFlag();
            } else {
                loginView.hideCountry();
            }
        }
    }

    @Override
    public void login(String account, String password) {
        // The loading indicator is hidden on both the success and the error path, so each reply
        // takes it down.
        loginView.showloading();
        loginModel.login(account, password).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserLoginResult>() {
            @Override
            public void call(UserLoginResult userLoginResult) {
                loginView.hideloading();
                loginView.notifyloginResult("SUCCESS");

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                loginView.hideloading();
                if (throwable instanceof PlatformApiError) {
                    loginView.notifyloginResult(((PlatformApiError) throwable).getErrorDescription());
                    int errorcode = ((PlatformApiError) throwable).getPlatformErrorCode();
                } else {
                    // getMessage can be null, so the throwable's toString is used in that case.
                    loginView.notifyloginResult(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
                }
            }
        });
    }

    @Override
    public void getCurrentCountryCode() {
        // Uses the localized list rather than obtainCurrentCountry.
        obtainCountryModel.obtainCountryCodelist().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CountryCodeResult>() {
            @Override
            public void call(CountryCodeResult countryCodeResult) {
                // Every entry flagged as default is reported, so two defaults notify the view
                // twice and none leaves it untouched.
                for (int i = 0; i < countryCodeResult.getCountryCodes().size(); i++) {
                    if (countryCodeResult.getCountryCodes().get(i).isDefault()) {
                        if (loginView != null) {
                            loginView.noyifyCurrentCountryCode(countryCodeResult.getCountryCodes().get(i));
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }
}

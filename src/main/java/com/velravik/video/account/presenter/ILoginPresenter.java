/*
 * Login screen actions: react to account input, submit credentials and look up the default country
 * code.
 */
package com.velravik.video.account.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

public interface ILoginPresenter extends IBasePresenter {
    void verifyAccountType(String account);
    void login(String account, String password);
    void getCurrentCountryCode();
}

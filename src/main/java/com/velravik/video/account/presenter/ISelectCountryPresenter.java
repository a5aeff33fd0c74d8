/*
 * Single action: load the country code list for the country selection view.
 */
package com.velravik.video.account.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

public interface ISelectCountryPresenter extends IBasePresenter {
    void getCountryCodeList();
}

/*
 * Loads the localized country code list and passes the whole result to the country selection view.
 */
package com.velravik.video.account.presenter;

import com.velravik.sdk.platform.result.countrycode.CountryCodeResult;
import com.velravik.video.account.model.ObtainCountryModelImpl;
import com.velravik.video.account.view.ISelectCountryView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectCountryPresenterImpl implements ISelectCountryPresenter {
    private ObtainCountryModelImpl obtainCountryModel;
    private ISelectCountryView selectCountryView;

    public SelectCountryPresenterImpl(ISelectCountryView view) {
        obtainCountryModel = new ObtainCountryModelImpl();
        selectCountryView = view;
    }

    @Override
    public void getCountryCodeList() {

        // The request is subscribed on the io scheduler and observed on the main thread, so the
        // view is touched only from the main thread; a null view simply skips the update.
        obtainCountryModel.obtainCountryCodelist().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CountryCodeResult>() {
            @Override
            public void call(CountryCodeResult countryCodeResult) {
                if (selectCountryView != null) {
                    selectCountryView.showCountryCodeList(countryCodeResult);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }
}

/*
 * Fetches country code lists from the SDK location service, choosing the list language.
 */
package com.velravik.video.account.model;

import android.util.Log;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.platform.constant.countrycode.Language;
import com.velravik.sdk.platform.result.countrycode.CountryCodeResult;

import java.util.Locale;

import rx.Observable;

public class ObtainCountryModelImpl implements IObtainCountryModel {
    @Override
    public Observable<CountryCodeResult> obtainCurrentCountry() {
        // Always asks for the English list, whatever the device locale.
        return Velravik.get().getLocaitonService().getCountryCodes(1, Language.ENGLISH);
    }

    @Override
    public Observable<CountryCodeResult> obtainCountryCodelist() {
        // Logs the default locale language at error level under the LANGUAGE tag.
        Log.e("LANGUAGE", Locale.getDefault().getLanguage());
        // Locale zh_CN or zh_TW gives language zh and the Chinese list; en_US or any other
        // language gives the English one.
        return Locale.getDefault().getLanguage().equals("zh") ?   Velravik.get().getLocaitonService().getCountryCodes(1, Language.CHINESE):
                Velravik.get().getLocaitonService().getCountryCodes(1, Language.ENGLISH);
    }
}

/*
 * Contract for fetching country code data from the SDK; each method emits a CountryCodeResult, and
 * the implementation picks the list language.
 */
package com.velravik.video.account.model;

import com.velravik.sdk.platform.result.countrycode.CountryCodeResult;
import com.velravik.video.base.mvp.IBaseModel;

import rx.Observable;

public interface IObtainCountryModel extends IBaseModel {
    /**
     * 获取当前地区信息
     */
    Observable<CountryCodeResult> obtainCurrentCountry();
    /**
     * 获取国家地区码列表
     */

    Observable<CountryCodeResult> obtainCountryCodelist();
}

package com.velravik.video.account.view;

import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.video.base.mvp.IBaseView;

/**
 * @description：登录管理界面View
 */
public interface ILoginView extends IBaseView {

    /**显示进度条*/
    public void showloading();

    /**隐藏进度条*/
    public void hideloading();

    /**提示登录结果*/
    public void notifyloginResult(String res);

    /*隐藏账户为非法状态*/
    void hideIllegalLayout();

    /*获取当前国家代码*/
    void noyifyCurrentCountryCode(CountryCode countryCode);

    //隐藏电话国家选择框
    public void hideCountry();

    //显示国家codeLayout
    public void showCountryCode();

    //显示国旗图标
    public void showCountryFlag();
}

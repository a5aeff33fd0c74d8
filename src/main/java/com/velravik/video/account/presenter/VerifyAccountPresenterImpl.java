/*
 * Presenter for the account-entry step. It classifies the typed account as empty, email or
 * numeric, toggles the country-code widgets in the view, and requests a verification code through
 * either the registration model or the forgot-password model. Each RxJava request is observed on
 * the Android main thread, and its outcome reaches the view as "SUCCESS" or an error text, paired
 * with hiding the progress bar that sendVerifycode shows first. getCurrentCountryCode loads the
 * country list and hands each entry flagged as default to the view.
 */
package com.velravik.video.account.presenter;

import android.text.TextUtils;

import com.velravik.sdk.platform.constant.user.UserType;
import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.sdk.platform.result.countrycode.CountryCodeResult;
import com.velravik.sdk.platform.result.v5.userreg.UserForgetPwdResult;
import com.velravik.sdk.platform.result.v5.userreg.UserRegResult;
import com.velravik.sdk.throwable.PlatformApiError;
import com.velravik.video.account.model.ForgotModelImpl;
import com.velravik.video.account.model.IForgotModel;
import com.velravik.video.account.model.ISendVerifyCodeModel;
import com.velravik.video.account.model.ObtainCountryModelImpl;
import com.velravik.video.account.model.SendVerifycodeModelImpl;
import com.velravik.video.account.view.IAccountView;
import com.velravik.video.util.PatternMatchUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class VerifyAccountPresenterImpl implements IVerifyAccountPresenter {


    /**
     * Reasons passed to notifyIllegalAccount; this presenter raises ACC_NULL for empty input and
     * ACC_ILLEGAL for input that is neither email nor number.
     */
    public enum IllegalType {
        ACC_NULL, ACC_EXIST, ACC_ILLEGAL
    }
    private IAccountView iAccountView;
    /**
     * Value of sendtype that routes sendVerifycode to the registration code request.
     */
    public static int REGIST_SEND_CODE = 1;
    /**
     * Value of sendtype that routes sendVerifycode to the forgot-password code request.
     */
    public static int FORGOT_SEND_CODE = 2;

    private ISendVerifyCodeModel sendVerifyCodeModel;
    private IForgotModel iForgotModel;
    private ObtainCountryModelImpl obtainCountryModel;


    /**
     * The callbacks check the view for null, but verifyAccountType and verifyAccountLegal call it
     * directly, so it must be non-null when those run.
     */
    public VerifyAccountPresenterImpl(IAccountView iAccountView) {
        this.iAccountView = iAccountView;
        sendVerifyCodeModel = new SendVerifycodeModelImpl();
        iForgotModel = new ForgotModelImpl();
        obtainCountryModel = new ObtainCountryModelImpl();
    }


    /**
     * Clears any illegal-account message first, then shows the country code and flag only when
     * PatternMatchUtil.isNumber accepts the input; an email-like or empty entry hides them.
     */
    @Override
    public void verifyAccountType(String account) {
        iAccountView.hideIllegalLayout();
        if(TextUtils.isEmpty(account)){
            iAccountView.hideCountry();
        }
        else if(PatternMatchUtil.isNumber(account)){
            iAccountView.showCountryCode();
            iAccountView.showCountryFlag();

        }
        else {
            iAccountView.hideCountry();
        }
    }

    /**
     * The email test runs before the number test, so input matching both is sent as EMAIL.
     * countryCode is forwarded for both types and dereferenced in sendVerifycode, so it must be
     * non-null even for an email account.
     */
    @Override
    public void verifyAccountLegal(String account, int sendtype,
                                   CountryCode countryCode, String coreCode) {
        if(TextUtils.isEmpty(account)){
            iAccountView.notifyIllegalAccount(IllegalType.ACC_NULL);
        }
        else if(PatternMatchUtil.isEmailAddress(account)){
            sendVerifycode(account, UserType.EMAIL, countryCode, sendtype, coreCode);
        }
        else if(PatternMatchUtil.isNumber(account)){
            sendVerifycode(account, UserType.PHONE, countryCode, sendtype, coreCode);
        }
        else {
            iAccountView.notifyIllegalAccount(IllegalType.ACC_ILLEGAL);
        }
    }

    @Override
    public void sendVerifycode(String account, UserType usertype,
                               CountryCode countryCode, int sendtype, String coreCode) {

        if(iAccountView!=null){
            iAccountView.showSendVerifycodeProgressBar();
        }
        // Both branches call countryCode.getPhoneCode(). A sendtype other than 1 or 2 makes no
        // request, and the progress bar shown above stays visible.
        if(sendtype==REGIST_SEND_CODE){
            // The registration path forwards phone code, region code and coreCode, but not
            // usertype.
            sendVerifyCodeModel.sendVerifyCode(account, countryCode.getPhoneCode(),
                    countryCode.getRegionCode(), coreCode )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserRegResult>() {
                        @Override
                        public void call(UserRegResult registGetVerificationCodeResult) {

                            // The result object's contents are not read; any emitted value counts
                            // as success.
                            if(iAccountView!=null){
                                iAccountView.sendVerifycodeResult("SUCCESS");
                                iAccountView.hideSendVerifycodeProgressBar();
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // PlatformApiError reports its description to the view; any other error
                            // reports the throwable text, and the progress bar is hidden either way.
                            if(throwable instanceof PlatformApiError) {
                                if(iAccountView!=null){
                                    iAccountView.sendVerifycodeResult(((PlatformApiError) throwable).getErrorDescription());
                                    iAccountView.hideSendVerifycodeProgressBar();
                                }
                            }
                            else if(iAccountView!=null){
                                iAccountView.sendVerifycodeResult(throwable.toString());
                                iAccountView.hideSendVerifycodeProgressBar();
                            }
                        }
                    });
        }
        else if(sendtype==FORGOT_SEND_CODE){
            // The forgot-password path forwards usertype and phone code, but neither the region
            // code nor coreCode.
            iForgotModel.sendForgotPwdCode(account, usertype, countryCode.getPhoneCode() )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserForgetPwdResult>() {
                        @Override
                        public void call(UserForgetPwdResult forgetPasswordResult) {
                            if(iAccountView!=null) {
                                iAccountView.sendVerifycodeResult("SUCCESS");
                                iAccountView.hideSendVerifycodeProgressBar();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Same error mapping as the registration branch: a PlatformApiError
                            // gives its description, any other throwable gives its toString text.
                            if(throwable instanceof PlatformApiError) {
                                if(iAccountView!=null) {
                                    iAccountView.sendVerifycodeResult(((PlatformApiError) throwable).getErrorDescription());
                                    iAccountView.hideSendVerifycodeProgressBar();
                                }
                            }
                            else if(iAccountView!=null) {
                                iAccountView.sendVerifycodeResult(throwable.toString());
                                iAccountView.hideSendVerifycodeProgressBar();
                            }
                        }
                    });
        }
    }

    @Override
    public void getCurrentCountryCode() {
        // Only a successful load reaches the view; a failure leaves the current country code
        // unchanged.
        obtainCountryModel.obtainCountryCodelist()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CountryCodeResult>() {
                    @Override
                    public void call(CountryCodeResult countryCodeResult) {
                        // The loop has no break, so with several default entries the view is
                        // notified once for each, and the last one wins. An empty list notifies
                        // nothing.
                        for(int i=0; i<countryCodeResult.getCountryCodes().size(); i++){
                            if(countryCodeResult.getCountryCodes().get(i).isDefault()){
                                //默认的国家代码
                                if(iAccountView!=null){
                                    iAccountView.noyifyCurrentCountryCode(countryCodeResult.getCountryCodes().get(i));
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are deliberately ignored here.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

}

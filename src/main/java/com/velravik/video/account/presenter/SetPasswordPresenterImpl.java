/*
 * Sends the final password step to SetPasswordModelImpl and reports the outcome to the view on the
 * main thread, as SUCCESS or an error text. The verifyType flag chooses between resetting a
 * forgotten password and creating an account.
 */
package com.velravik.video.account.presenter;

import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.sdk.platform.result.v5.userreg.UserForgetPwdCheckResult;
import com.velravik.sdk.platform.result.v5.userreg.UserRegCheckResult;
import com.velravik.sdk.throwable.PlatformApiError;
import com.velravik.video.account.model.ISetPasswordModel;
import com.velravik.video.account.model.SetPasswordModelImpl;
import com.velravik.video.account.view.ISetPasswordView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SetPasswordPresenterImpl implements ISetPasswordPresenter {
    private ISetPasswordView setPasswordView;
    private ISetPasswordModel setPasswordModel;

    public SetPasswordPresenterImpl(ISetPasswordView view) {
        setPasswordView = view;
        setPasswordModel = new SetPasswordModelImpl();
    }

    @Override
    public void createAccount(String message, String passWord, String verificationCode, CountryCode countryCode, int verifyType) {
        // Only the value 2 selects the reset path; 1, 0 or any other value creates an account.
        // message is passed on as the model's userName, and countryCode must not be null on either
        // path since its phone code is read before any request.
        if (verifyType == 2) {
            //忘记密码重置
            setPasswordModel.forgotPwdResetAccount(message, passWord, verificationCode, countryCode.getPhoneCode()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserForgetPwdCheckResult>() {
                        @Override
                        public void call(UserForgetPwdCheckResult checkForgetPasswordResult) {
                            // The emitted result is not inspected; any success is reported as
                            // SUCCESS, and a null view skips the report.
                            if (setPasswordView != null) {
                                setPasswordView.notifyCreateAccountResult("SUCCESS");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // PlatformApiError failures report their description and other errors
                            // report toString, both only when a view is attached.
                            if (setPasswordView != null && throwable instanceof PlatformApiError) {
                                setPasswordView.notifyCreateAccountResult(((PlatformApiError) throwable).getErrorDescription());
                            } else if (setPasswordView != null) {
                                setPasswordView.notifyCreateAccountResult(throwable.toString());
                            }
                        }
                    });

        } else {
            // Registration path: same arguments, but the model calls checkUserRegister instead of
            // checkForgetPassword.
            setPasswordModel.createAccount(message, passWord, verificationCode, countryCode.getPhoneCode()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserRegCheckResult>() {
                @Override
                public void call(UserRegCheckResult checkRegistV2Result) {
                    if (setPasswordView != null) {
                        setPasswordView.notifyCreateAccountResult("SUCCESS");
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // PlatformApiError failures report their description; other errors report the
                    // throwable itself.
                    if (throwable instanceof PlatformApiError) {
                        if (setPasswordView != null) {
                            setPasswordView.notifyCreateAccountResult(((PlatformApiError) throwable).getErrorDescription());
                        }
                    } else if (setPasswordView != null) {
                        setPasswordView.notifyCreateAccountResult(throwable.toString());
                    }
                }
            });
        }
    }
}

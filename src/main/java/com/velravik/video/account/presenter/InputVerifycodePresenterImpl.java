/*
 * Runs the verification code screen: a Handler countdown reporting seconds until a resend is
 * allowed, a check of the entered code, and a resend routed to registration or password reset. The
 * counter time is shared by the Handler, countDownResend and countDownStop; request results reach
 * the view on the main thread as SUCCESS or an error text.
 */
package com.velravik.video.account.presenter;

import android.os.Handler;
import android.os.Message;

import com.velravik.sdk.platform.constant.user.UserType;
import com.velravik.sdk.platform.constant.user.VerifyType;
import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.sdk.platform.result.v5.userreg.UserForgetPwdResult;
import com.velravik.sdk.platform.result.v5.userreg.UserRegResult;
import com.velravik.sdk.platform.result.v5.userreg.VerifyUserNameResult;
import com.velravik.sdk.platform.service.v5.AccountService;
import com.velravik.sdk.throwable.PlatformApiError;
import com.velravik.video.account.model.ForgotModelImpl;
import com.velravik.video.account.model.IForgotModel;
import com.velravik.video.account.model.ISendVerifyCodeModel;
import com.velravik.video.account.model.SendVerifycodeModelImpl;
import com.velravik.video.account.view.IAccountView;
import com.velravik.video.account.view.IInputVerifycodeView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class InputVerifycodePresenterImpl implements IInputVerifycodePresenter {
    /**
     * Seconds left; counted down from 60 and set back to 60 when a countdown ends, so the next run
     * starts fresh.
     */
    private int time = 60;
    private static final int UPDATE_TIME = 1;
    /**
     * Sent to notifyResendVerifyCodeState when the countdown is over; being negative, it cannot be
     * confused with a remaining second.
     */
    public static int RESEND_CODE = -1;
    private IInputVerifycodeView inputVerifycodeView;
    private ISendVerifyCodeModel sendVerifyCodeModel;
    private IForgotModel iForgotModel;
    public InputVerifycodePresenterImpl(IInputVerifycodeView verifycodeView) {
        inputVerifycodeView = verifycodeView;
        sendVerifyCodeModel = new SendVerifycodeModelImpl();
        iForgotModel = new ForgotModelImpl();
    }
    /**
     * Built without a Looper, so it binds to the thread that constructs the presenter, which must
     * have one; handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A run from 60 notifies 60, 59 down to 1; when time then reaches 0 the view gets
            // RESEND_CODE instead of another tick and no message is posted.
            if (time >= 0) {
                if (msg.what == UPDATE_TIME) {
                    inputVerifycodeView.notifyResendVerifyCodeState(time);
                    time--;
                    if (time == 0) {
                        reObainCode();
                    } else {
                        sendEmptyMessageDelayed(UPDATE_TIME, 1000);
                    }
                }
            } else {
                // Reached only once time has gone negative, after countDownStop: the pending tick
                // shows 0, drops time to -1 and posts one last tick that lands here.
                reObainCode();
            }
            super.handleMessage(msg);
        }

        private void reObainCode() {
            time = 60;
            inputVerifycodeView.notifyResendVerifyCodeState(RESEND_CODE);
        }

    };

    @Override
    public void countDownResend() {
        // The first tick comes after 101 ms, later ones every 1000 ms; each call starts its own
        // chain, so a second call during a countdown makes time fall twice a second.
        mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 101);
    }
    public void countDownStop(){
        // Pending messages are not removed: the next tick shows 0 and RESEND_CODE follows a second
        // later. With no tick pending, time stays 0, so the next countDownResend also ends that
        // way instead of counting from 60.
        time = 0;
    }


    @Override
    public void checkVerifyCode(String username, String phoneCode, VerifyType verifyType, String verificationcode) {
        inputVerifycodeView.hideIllegalLayout();
        // No subscribeOn is applied, so the request runs where the returned Observable schedules
        // it; only delivery moves to the main thread.
        AccountService.getService().checkVerifyCode(1, username, phoneCode, verificationcode, verifyType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VerifyUserNameResult>() {
                    @Override
                    public void call(VerifyUserNameResult checkVerifyCodeResult) {
                        if (inputVerifycodeView != null) {
                            inputVerifycodeView.notifyCheckVerifyCodeResult("SUCCESS");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors that are not PlatformApiError are reported with their own text, so
                        // the view always gets a result.
                        if (inputVerifycodeView != null && throwable instanceof PlatformApiError) {
                            inputVerifycodeView.notifyCheckVerifyCodeResult(((PlatformApiError) throwable).getErrorDescription());
                        } else if (inputVerifycodeView != null) {
                            inputVerifycodeView.notifyCheckVerifyCodeResult(throwable.toString());
                        }
                    }
                });
    }

    /**
     * sendtype must equal REGIST_SEND_CODE or FORGOT_SEND_CODE from VerifyAccountPresenterImpl;
     * any other value sends and reports nothing. phoneCode must not be null on either path.
     */
    public void sendVerifycode(String account, UserType type, CountryCode phoneCode, int sendtype, String countryCode) {
        inputVerifycodeView.hideIllegalLayout();
        if (sendtype == VerifyAccountPresenterImpl.REGIST_SEND_CODE) {
            // Registration path: phone and region codes come from the CountryCode, and countryCode
            // is passed to the model as its last argument.
            sendVerifyCodeModel.sendVerifyCode(account, phoneCode.getPhoneCode(), phoneCode.getRegionCode(), countryCode).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserRegResult>() {
                @Override
                public void call(UserRegResult registGetVerificationCodeResult) {
                    sendResult("SUCCESS");
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (throwable instanceof PlatformApiError) {
                        sendResult(((PlatformApiError) throwable).getErrorDescription());
                    } else {
                        sendResult(throwable.toString());
                    }
                }
            });
        } else if (sendtype == VerifyAccountPresenterImpl.FORGOT_SEND_CODE) {
            // Reset path: only the CountryCode's phone code is used, given to the model as its
            // country code.
            iForgotModel.sendForgotPwdCode(account,type, phoneCode.getPhoneCode()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserForgetPwdResult>() {
                @Override
                public void call(UserForgetPwdResult forgetPasswordResult) {
                    sendResult("SUCCESS");
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (throwable instanceof PlatformApiError) {
                        sendResult(((PlatformApiError) throwable).getErrorDescription());
                    } else {
                        sendResult(throwable.toString());
                    }
                }
            });

        }
    }

    /** "SUCCESS" or the error, to a view that shows send results, as VerifyAccountPresenterImpl reports them. */
    private void sendResult(String result) {
        // Views that do not also implement IAccountView get nothing; the instanceof test is false
        // for a null view too.
        if (inputVerifycodeView instanceof IAccountView) {
            ((IAccountView) inputVerifycodeView).sendVerifycodeResult(result);
        }
    }
}

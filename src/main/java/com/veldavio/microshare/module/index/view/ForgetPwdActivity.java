/*
 * Drives a forgot-password screen: the user enters an account, requests a verification code, then
 * submits a new password with that code. Requesting a code checks the account through
 * VerifyAccountPresenterImpl and starts a 60-second countdown on the button. Submitting checks the
 * code through InputVerifycodePresenterImpl, then sets the new password through
 * SetPasswordPresenterImpl. Each presenter answers through the callbacks at the bottom, so the
 * flow moves callback to callback. A successful reset saves the credentials and restarts at
 * LoginActivity.
 */
package com.veldavio.microshare.module.index.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.sdk.platform.constant.user.VerifyType;
import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.sdk.utils.MetaDataUtil;
import com.velravik.video.account.presenter.IVerifyAccountPresenter;
import com.velravik.video.account.presenter.InputVerifycodePresenterImpl;
import com.velravik.video.account.presenter.SetPasswordPresenterImpl;
import com.velravik.video.account.presenter.VerifyAccountPresenterImpl;
import com.velravik.video.account.view.IAccountView;
import com.velravik.video.account.view.IInputVerifycodeView;
import com.velravik.video.account.view.ISetPasswordView;
import com.elneren.tools.CommonUtil;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.index.presenter.ForgetPwdPresenter;
import com.veldavio.microshare.module.index.view.inter.IForgetPwdView;

import java.util.ArrayList;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity<ForgetPwdPresenter> implements IForgetPwdView, IAccountView, IInputVerifycodeView, ISetPasswordView {

    //忘记密码
    public static int USER_FIND_PWD_VERIFY = 2;

    private EditText etAccount, etPwd, etCode;
    private ImageView ivShowPwd;
    private TextView tvGetCode, tvArea;
    /**
     * Starts empty and is replaced when the verify-account presenter reports the current country
     * code; its phone code goes into the code check.
     */
    private CountryCode countryCode = new CountryCode();
    private boolean isShowPwd = false;//是否明文显示密码
    private boolean isPhone = false;//账号是否是手机
    /**
     * Seconds left before a new code can be requested; reset to 60 on each request and counted
     * down by validateCodeHandler.
     */
    private int time = 60;//验证码 倒计时
    private ArrayList<String> areaList = new ArrayList<String>();//国际区号地区显示
    private OptionsPickerView pvOptions;
    /**
     * Preferences file holding the last login account and password; read in onCreate and written
     * after a successful reset.
     */
    private SharedPreferences preSHIX;


    @Override
    protected ForgetPwdPresenter createPresenter() {
        return new ForgetPwdPresenter(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veldavio.microshare.R.layout.activity_forget_pwd);

        // Mode 0 is Context.MODE_PRIVATE.
        preSHIX = getSharedPreferences("loguserpwd", 0);
        verifyAccPre = new VerifyAccountPresenterImpl(this);
        // Only asks for the current country code; the answer arrives later in
        // noyifyCurrentCountryCode.
        verifyAccPre.getCurrentCountryCode();
        inputVcPre = new InputVerifycodePresenterImpl(this);
        setPwdPre = new SetPasswordPresenterImpl(this);

        // A saved account is filled in only if it is longer than 5 characters and the account
        // field exists; the empty default means nothing is filled on first use.
        String ac = preSHIX.getString("loginuser", "");
        if (ac != null) {
            if (ac.length() > 5) {
                if (etAccount != null)
                    etAccount.setText(ac);
            }
        }
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.activity_forget_pwd));
        showBack(true);
        setBackImageResouce(com.veldavio.microshare.R.drawable.live_back);
        setStatusBarColor(R.color.yellow);

        etAccount = (EditText) findViewById(R.id.etAccount);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etCode = (EditText) findViewById(R.id.etCode);
        ivShowPwd = (ImageView) findViewById(R.id.ivShowPwd);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvArea = (TextView) findViewById(R.id.tvArea);
    }

    @Override
    protected void initEvents() {
        ivShowPwd.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
    }

    /**
     * Read from the inputs on each click and kept here because the later code-check and
     * account-creation callbacks need them.
     */
    String account, password, code;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShowPwd:
                if (isShowPwd) {//从明文变到暗文
                    isShowPwd = false;
                    ivShowPwd.setImageResource(R.drawable.btn_eye);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {//从暗文变到明文
                    isShowPwd = true;
                    ivShowPwd.setImageResource(R.drawable.btn_eye_selected);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation method is
                // swapped.
                Selection.setSelection(etPwd.getText(), etPwd.getText().toString().length());

                break;
            case R.id.tvGetCode:
                // Each request restarts the countdown from 60.
                time = 60;
                account = etAccount.getText().toString();
                if (StringUtil.isEmpty(account)) {
                    showToast(getString(R.string.hint_input_account));
                    return;
                }

                // An account containing @ is treated as an email address, anything else as a phone
                // number.
                if (account.contains("@")) {
                    isPhone = false;
                } else {
                    isPhone = true;
                }
                verifyAccPre.verifyAccountType(account);

                // The outcome arrives in sendVerifycodeResult, which re-enables the button on
                // failure.
                verifyAccPre.verifyAccountLegal(account, VerifyAccountPresenterImpl.FORGOT_SEND_CODE, countryCode, MetaDataUtil.getCoreCode(this));
                // Stays disabled until the countdown reaches zero or the request fails.
                tvGetCode.setEnabled(false);

                // Pending ticks are cleared first so repeated clicks do not run two countdowns at
                // once; the immediate tick drops the count to 59 and shows it.
                validateCodeHandler.removeMessages(1);
                validateCodeHandler.sendEmptyMessage(1);
                break;

            case R.id.tvReset:
                account = etAccount.getText().toString();
                password = etPwd.getText().toString();
                code = etCode.getText().toString();

                if (StringUtil.isEmpty(account)) {
                    showToast(getString(R.string.hint_input_account));
                    return;
                }
                if (account.contains("@")) {

                } else {

                }

                if (StringUtil.isEmpty(password)) {
                    showToast(getString(R.string.hint_pwd));
                    return;
                }

                if (StringUtil.isEmpty(password)) {
                    showToast(getString(R.string.hint_validate_code));
                    return;
                }

                if (StringUtil.isEmpty(code)) {
                    showToast(getString(R.string.hint_validate_code));
                    return;
                }
                showLoading("");

                //第三步，输入验证码的页面（检查验证码是否正确）
                CommonUtil.Log(1, "注册 account：" + account + " code:" + countryCode.getPhoneCode() + "  code:" + code);
                // Only the code is checked here; the new password is set after
                // notifyCheckVerifyCodeResult reports success, and loading stays shown until a
                // failure or the final result.
                inputVcPre.checkVerifyCode(account, countryCode.getPhoneCode(), VerifyType.USER_FIND_PWD_VERIFY, code);
                break;
        }
    }

    private Handler validateCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //倒计时获取验证码
                case 1:
                    // Worked count: the click's first tick shows 59, and each later tick comes
                    // 1000 ms after the last. After 59 ticks, about 59 seconds, time reaches 0 and
                    // the button text is restored and enabled.
                    time--;
                    if (time <= 0) {
                        tvGetCode.setText(getString(R.string.get_validate_code));
                        tvGetCode.setEnabled(true);
                    } else {
                        tvGetCode.setText(time + getString(R.string.second));
                        validateCodeHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;

            }
        }
    };

    @Override
    public void afterResetPwd(boolean isSuccess, String errorCode) {
        hideLoading();
        if (!isSuccess) {
            showToast(getString(ErrorCode.getErrorCodeRes(errorCode)));
        } else {
            showToast(getString(R.string.modify_pwd_success));
            finish();
        }
    }

    @Override
    public void afterGetValidateCode(boolean isSuccess, String errorCode) {
        // A successful request sends a countdown tick; a failure re-enables the button at once.
        if (isSuccess) {
            validateCodeHandler.sendEmptyMessage(1);
        } else {
            tvGetCode.setEnabled(true);
            showToast(getString(ErrorCode.getErrorCodeRes(errorCode)));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending ticks so none run against this activity's views after it is destroyed.
        if (validateCodeHandler != null) {
            validateCodeHandler.removeCallbacksAndMessages(null);
        }
    }


    private void setArea(int position) {

    }


    //第一步，帐号捡查的页面（网络请求，检查帐号合法）
    private IVerifyAccountPresenter verifyAccPre;

    //第三步，输入验证码界面
    private InputVerifycodePresenterImpl inputVcPre;

    //第四步，设置密码界面（创建帐号）
    private SetPasswordPresenterImpl setPwdPre;

    @Override
    public void showCountryCode() {
    }

    @Override
    public void showCountryFlag() {
    }

    @Override
    public void hideCountry() {
    }

    @Override
    public void showSendVerifycodeProgressBar() {

    }

    @Override
    public void hideSendVerifycodeProgressBar() {
    }

    @Override
    public void notifyIllegalAccount(VerifyAccountPresenterImpl.IllegalType type) {
    }

    @Override
    public void sendVerifycodeResult(String error) {
        // Success is reported as the string SUCCESS; any other value is a message shown as a
        // toast.
        if (error.equals("SUCCESS")) {
            inputVcPre.countDownResend();
        } else {
            hideLoading();
            tvGetCode.setEnabled(true);
            this.showToast(error);
        }
    }

    @Override
    public void hideIllegalLayout() {

    }

    @Override
    public void noyifyCurrentCountryCode(CountryCode code) {
        // Replaces the default country code used by the later code check and account creation.
        countryCode = code;
    }

    @Override
    public void notifyResendVerifyCodeState(int state) {
        if (state == InputVerifycodePresenterImpl.RESEND_CODE) {

        }
    }

    @Override
    public void notifyCheckVerifyCodeResult(String error) {
        // A null result returns without any change.
        if (error == null)
            return;

        if (error.equals("SUCCESS")) {
            //第四步，设置密码界面（创建帐号）
            CommonUtil.Log(1, "创建 account:" + account + "  code:" + code + "  countryCode:" + countryCode);
            // Passes the account, new password, verified code and country code; the result arrives
            // in notifyCreateAccountResult.
            setPwdPre.createAccount(account, password, code, countryCode, 2);
        } else {
            hideLoading();
            showToast(error);
        }
    }

    @Override
    public void notifyCreateAccountResult(String error) {
        if (error.equals("SUCCESS")) {
            showToast(R.string.success);

            //保存账号密码，返回登录页
            SharedPreferences.Editor editor = preSHIX.edit();
            // The account and password are saved under the keys onCreate reads back.
            editor.putString("loginuser", account);
            editor.putString("loginpwd", password);
            // commit writes synchronously, so the values are stored before the activity is
            // replaced.
            editor.commit();

            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, leaving LoginActivity
            // as the only one, so pressing back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            hideLoading();
            showToast(error);
        }
    }
}

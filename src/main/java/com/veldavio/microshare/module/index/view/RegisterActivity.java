/*
 * Drives the registration screen: it reads the account, asks the platform's account presenters to
 * send a verification code, then creates the account from the account, password, code and current
 * country code. onCreate builds three platform presenters with this activity as their view, and at
 * once asks VerifyAccountPresenterImpl for the current country code, which arrives in
 * noyifyCurrentCountryCode. Results come back through view callbacks that compare against the
 * literal "SUCCESS". After a successful creation the account and password are stored in the
 * "loguserpwd" preferences and the activity finishes with RESULT_OK.
 */
package com.veldavio.microshare.module.index.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.sdk.utils.MetaDataUtil;
import com.velravik.video.account.presenter.InputVerifycodePresenterImpl;
import com.velravik.video.account.presenter.SetPasswordPresenterImpl;
import com.velravik.video.account.presenter.VerifyAccountPresenterImpl;
import com.velravik.video.account.view.IAccountView;
import com.velravik.video.account.view.IInputVerifycodeView;
import com.velravik.video.account.view.ISetPasswordView;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.index.presenter.RegisterPresenter;
import com.veldavio.microshare.module.index.view.inter.IRegisterView;

/**
 * 注册: account, code sent by the platform, password; the platform checks the code when the
 * account is created.
 */
public class RegisterActivity extends BaseActivity<RegisterPresenter> implements IRegisterView, IAccountView,
        IInputVerifycodeView, ISetPasswordView {

    private EditText etAccount, etPwd, etCode;
    private TextView tvGetCode, tvArea;
    /**
     * Replaced by the platform's current country code when noyifyCurrentCountryCode runs; until
     * then a newly constructed CountryCode is what a tap sends.
     */
    private CountryCode countryCode = new CountryCode();
    private VerifyAccountPresenterImpl verifyAccPre;
    private InputVerifycodePresenterImpl inputVcPre;
    private SetPasswordPresenterImpl setPwdPre;
    /**
     * Kept from the last click so that notifyCreateAccountResult can save them once the
     * asynchronous create call reports back.
     */
    private String account, password;

    @Override
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        verifyAccPre = new VerifyAccountPresenterImpl(this);
        inputVcPre = new InputVerifycodePresenterImpl(this);
        setPwdPre = new SetPasswordPresenterImpl(this);
        // The answer comes back through noyifyCurrentCountryCode, which stores it and fills
        // tvArea.
        verifyAccPre.getCurrentCountryCode();
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.register));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);

        etAccount = (EditText) findViewById(R.id.etAccount);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etCode = (EditText) findViewById(R.id.etCode);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvArea = (TextView) findViewById(R.id.tvArea);
    }

    @Override
    protected void initEvents() {
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons need an account, so it is read and checked before the switch; an empty
        // account stops either action with the same hint.
        account = etAccount.getText().toString().trim();
        if (StringUtil.isEmpty(account)) {
            showToast(getString(R.string.hint_input_account));
            return;
        }
        switch (v.getId()) {
            case R.id.tvGetCode:
                // Disabled so the code cannot be requested twice at once. The failure paths
                // (sendVerifycodeResult and notifyIllegalAccount) enable it again, and on success
                // the resend countdown enables it when it ends.
                tvGetCode.setEnabled(false);
                verifyAccPre.verifyAccountLegal(account, VerifyAccountPresenterImpl.REGIST_SEND_CODE, countryCode,
                        MetaDataUtil.getCoreCode(this));
                break;
            case R.id.tvRegister:
                // Unlike the account and the code, the password is not trimmed, so leading or
                // trailing spaces stay part of it.
                password = etPwd.getText().toString();
                String code = etCode.getText().toString().trim();
                if (StringUtil.isEmpty(password)) {
                    showToast(getString(R.string.hint_pwd));
                    return;
                }
                if (StringUtil.isEmpty(code)) {
                    showToast(getString(R.string.hint_validate_code));
                    return;
                }
                // Hidden again in notifyCreateAccountResult, whichever way the create call ends.
                showLoading("");
                // Uses the same REGIST_SEND_CODE type as the code request, so the code sent for
                // registration is the one the account is created with.
                setPwdPre.createAccount(account, password, code, countryCode, VerifyAccountPresenterImpl.REGIST_SEND_CODE);
                break;
        }
    }

    @Override
    public void afterRegister(boolean isSuccess, String data) {
        // Puts the app presenter's result into the platform's string form, either "SUCCESS" or the
        // localized message for the error code, so both paths end in notifyCreateAccountResult.
        notifyCreateAccountResult(isSuccess ? "SUCCESS" : getString(ErrorCode.getErrorCodeRes(data)));
    }

    @Override
    public void afterGetValidateCode(boolean isSuccess, String errorCode) {
        // Same conversion for the code request, so it ends in sendVerifycodeResult.
        sendVerifycodeResult(isSuccess ? "SUCCESS" : getString(ErrorCode.getErrorCodeRes(errorCode)));
    }

    @Override
    public void sendVerifycodeResult(String result) {
        // On success the countdown starts and the button stays disabled. Any other text is itself
        // the message shown.
        if ("SUCCESS".equals(result)) {
            inputVcPre.countDownResend();
        } else {
            tvGetCode.setEnabled(true);
            showToast(result);
        }
    }

    @Override
    public void notifyResendVerifyCodeState(int time) {
        // RESEND_CODE marks the end of the countdown. Any other value is the seconds left, shown
        // as e.g. "42" followed by the seconds string.
        if (time == InputVerifycodePresenterImpl.RESEND_CODE) {
            tvGetCode.setText(getString(R.string.get_validate_code));
            tvGetCode.setEnabled(true);
        } else {
            tvGetCode.setText(time + getString(R.string.second));
        }
    }

    @Override
    public void notifyIllegalAccount(VerifyAccountPresenterImpl.IllegalType type) {
        // The illegal type is ignored; every kind gets the same account hint.
        tvGetCode.setEnabled(true);
        showToast(getString(R.string.hint_input_account));
    }

    @Override
    public void notifyCreateAccountResult(String res) {
        hideLoading();
        if (!"SUCCESS".equals(res)) {
            showToast(res);
            return;
        }
        showToast(R.string.success);
        // The login screen fills these in when it gets RESULT_OK.
        SharedPreferences.Editor editor = getSharedPreferences("loguserpwd", MODE_PRIVATE).edit();
        editor.putString("loginuser", account);
        editor.putString("loginpwd", password);
        // commit writes synchronously, so the pair is stored before the result reaches the caller.
        editor.commit();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void noyifyCurrentCountryCode(CountryCode code) {
        // Kept for the later send and create calls; tvArea shows the region name followed by the
        // phone code as " [+code]".
        countryCode = code;
        tvArea.setText(code.getRegionName() + " [+" + code.getPhoneCode() + "]");
    }

    @Override
    public void notifyCheckVerifyCodeResult(String reason) {
    }

    @Override
    public void hideIllegalLayout() {
    }

    @Override
    public void hideCountry() {
    }

    @Override
    public void showCountryCode() {
    }

    @Override
    public void showCountryFlag() {
    }

    @Override
    public void showSendVerifycodeProgressBar() {
    }

    @Override
    public void hideSendVerifycodeProgressBar() {
    }
}

/*
 * Logs the user in through two servers in turn. LoginPresenter posts the account to the app
 * server, whose token arrives in afterLogin and is stored; LoginPresenterImpl then logs in to the
 * platform and answers in notifyloginResult. Only after both succeed are the account and password
 * saved to the loguserpwd preferences and MainActivity opened. The screen also toggles password
 * visibility, picks the region code, opens registration and password reset, and offers an AP mode
 * that skips the account.
 */
package com.veldavio.microshare.module.index.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.video.account.presenter.LoginPresenterImpl;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.ContentCommon;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.ChooseAreaActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.index.presenter.LoginPresenter;
import com.veldavio.microshare.module.index.view.inter.ILoginView;

/**
 * 登录: the app server's login gives the access token, then the platform login opens the account.
 */
public class LoginActivity extends BaseActivity<LoginPresenter> implements ILoginView,
        com.velravik.video.account.view.ILoginView {

    /**
     * Request codes that tell onActivityResult which screen returned.
     */
    private static final int REQUEST_AREA = 1;
    private static final int REQUEST_REGISTER = 2;

    private EditText etAccount, etPwd;
    private ImageView ivShowPwd;
    private TextView tvArea;
    /**
     * The password starts hidden, and each tap on the eye toggles it.
     */
    private boolean isShowPwd = false;
    private SharedPreferences preSHIX;
    private LoginPresenterImpl loginPre;
    /**
     * Kept from the click so the platform login and the saved credentials use the values the app
     * server accepted.
     */
    private String account, password;

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Reaching this screen ends the AP login mode, so the next start asks for an account again.
        SystemValue.isLonginForAP = 0;
        // Both the in-memory flag and the stored setting are reset so they agree.
        CommonUtil.SaveCommonShareINT(this, ContentCommon.LONGIN_FOR_AP_KEY, 0);

        preSHIX = getSharedPreferences("loguserpwd", MODE_PRIVATE);
        // Pre-fills the saved account and password; both fields stay empty when nothing is stored.
        fillSavedAccount();

        loginPre = new LoginPresenterImpl(this);
        // A region saved earlier is shown at once; otherwise the platform presenter is asked to
        // look up the current one.
        CountryCode con = (CountryCode) CommonUtil.getObjectFromShare(this, ContentCommon.DNCON);
        if (con != null) {
            noyifyCurrentCountryCode(con);
        } else {
            loginPre.getCurrentCountryCode();
        }
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.login));
        showBack(false);
        setStatusBarColor(R.color.yellow);

        etAccount = (EditText) findViewById(R.id.etAccount);
        etPwd = (EditText) findViewById(R.id.etPwd);
        ivShowPwd = (ImageView) findViewById(R.id.ivShowPwd);
        tvArea = (TextView) findViewById(R.id.tvArea);
    }

    @Override
    protected void initEvents() {
        ivShowPwd.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvForgetPwd).setOnClickListener(this);
        findViewById(R.id.tvLoginAP).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShowPwd:
                isShowPwd = !isShowPwd;
                ivShowPwd.setImageResource(isShowPwd ? R.drawable.btn_eye_selected : R.drawable.btn_eye);
                etPwd.setTransformationMethod(isShowPwd ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Keeps the cursor at the end of the password after the display changes.
                Selection.setSelection(etPwd.getText(), etPwd.getText().length());
                break;
            case R.id.tvLogin:
                // Only the account is trimmed; spaces in the password are sent as typed.
                account = etAccount.getText().toString().trim();
                password = etPwd.getText().toString();
                if (StringUtil.isEmpty(account)) {
                    showToast(getString(R.string.hint_input_account));
                    return;
                }
                if (StringUtil.isEmpty(password)) {
                    showToast(getString(R.string.hint_pwd));
                    return;
                }
                // The loading view stays up across both logins; here it is hidden only when the
                // app-server login fails.
                showLoading("");
                presenter.postLoginParams(account, password);
                break;
            case R.id.tvRegister:
                // Started for a result so a successful sign-up can refill the fields from the
                // saved values.
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            case R.id.tvForgetPwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.tvArea:
                startActivityForResult(new Intent(this, ChooseAreaActivity.class), REQUEST_AREA);
                break;
            case R.id.tvLoginAP:
                // AP mode: no account, the phone talks to the camera's own hotspot.
                SystemValue.isLonginForAP = ContentCommon.LONGIN_FOR_AP;
                CommonUtil.SaveCommonShareINT(this, ContentCommon.LONGIN_FOR_AP_KEY, ContentCommon.LONGIN_FOR_AP);
                SystemValue.mDNDeviceList.clear();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled region choice or missing data leaves the shown region unchanged.
        if (requestCode == REQUEST_AREA && resultCode == RESULT_OK && data != null) {
            noyifyCurrentCountryCode((CountryCode) data.getSerializableExtra("COUNTRYCODE"));
        } else if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            fillSavedAccount();
        }
    }

    private void fillSavedAccount() {
        etAccount.setText(preSHIX.getString("loginuser", ""));
        etPwd.setText(preSHIX.getString("loginpwd", ""));
    }

    @Override
    public void afterLogin(boolean isSuccess, String data) {
        // data holds an error code on failure and the access token on success.
        if (!isSuccess) {
            hideLoading();
            showToast(getString(ErrorCode.getErrorCodeRes(data)));
            return;
        }
        // The server's token replaces the one MainActivity would make up.
        PreferenceManager.getInstance().putString("accessToken", data);
        // The platform login reuses the credentials captured at click time.
        loginPre.login(account, password);
    }

    @Override
    public void showloading() {
        showLoading("");
    }

    @Override
    public void hideloading() {
        hideLoading();
    }

    @Override
    public void notifyloginResult(String res) {
        // Any result other than SUCCESS is shown as the toast text itself.
        if (!"SUCCESS".equals(res)) {
            showToast(res);
            return;
        }
        // Credentials are stored only after both logins succeed.
        SystemValue.isLoginSucess = true;
        SharedPreferences.Editor editor = preSHIX.edit();
        editor.putString("loginuser", account);
        editor.putString("loginpwd", password);
        // commit writes synchronously, so the values are stored before the next screen opens.
        editor.commit();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * This callback and the country and flag callbacks below are left empty; this screen does
     * nothing for them.
     */
    @Override
    public void hideIllegalLayout() {
    }

    @Override
    public void noyifyCurrentCountryCode(CountryCode countryCode) {
        if (countryCode != null) {
            // Shown as the region name and dialing code; a phone code of 86 appears as "[+86]"
            // after the name.
            tvArea.setText(countryCode.getRegionName() + " [+" + countryCode.getPhoneCode() + "]");
        }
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
}

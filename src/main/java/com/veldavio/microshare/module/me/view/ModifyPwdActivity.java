/*
 * Lets a signed-in user change the account password with two text fields, each with an eye icon
 * that switches it between masked and plain text, and a finish button. On finish both fields must
 * be non-empty. The old and new values are then sent with the stored access token to
 * ModifyPwdPresenter.postModifyPwd. afterModifyPwd closes the loading state, then either shows the
 * mapped error and stays open, or confirms the change and finishes the screen.
 */
package com.veldavio.microshare.module.me.view;

import android.os.Bundle;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.me.presenter.ModifyPwdPresenter;
import com.veldavio.microshare.module.me.view.inter.IModifyPwdView;

public class ModifyPwdActivity extends BaseActivity<ModifyPwdPresenter> implements IModifyPwdView {
    private ImageView ivShowPwd;
    private ImageView ivShowOldPwd;
    private EditText etNewPwd;
    private EditText etOldPwd;

    /**
     * Track each field's current mode. A value of false means the next tap on that field's eye
     * icon switches it to plain text.
     */
    private boolean isShowPwd = false;
    private boolean isShowOldPwd = false;
    /**
     * Loaded in initData with an empty-string default and sent with every change request.
     */
    private String accessToken;

    @Override
    protected ModifyPwdPresenter createPresenter() {
        return new ModifyPwdPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        accessToken = PreferenceManager.getInstance().getString("accessToken", "");
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.modify_pwd));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        ivShowPwd = (ImageView) findViewById(R.id.ivShowPwd);
        ivShowOldPwd = (ImageView) findViewById(R.id.ivShowOldPwd);
        etNewPwd = (EditText) findViewById(R.id.etNewPwd);
        etOldPwd = (EditText) findViewById(R.id.etOldPwd);
    }

    @Override
    protected void initEvents() {
        ivShowPwd.setOnClickListener(this);
        ivShowOldPwd.setOnClickListener(this);
        findViewById(R.id.tvFinish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivShowPwd:
                // A tap flips the flag, swaps the eye icon, and sets either masking or plain
                // display through HideReturnsTransformationMethod.
                if(isShowPwd) {
                    isShowPwd = false;
                    ivShowPwd.setImageResource(R.drawable.btn_eye);
                    etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    isShowPwd = true;
                    ivShowPwd.setImageResource(R.drawable.btn_eye_selected);
                    etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Setting the selection to the text length puts the caret after the last
                // character. For "abc12" it goes to offset 5, so typing goes on at the end after
                // the display change.
                Selection.setSelection(etNewPwd.getText(),etNewPwd.getText().toString().length());
                break;
            case R.id.ivShowOldPwd:
                if(isShowOldPwd) {
                    isShowOldPwd = false;
                    ivShowOldPwd.setImageResource(R.drawable.btn_eye);
                    etOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    isShowOldPwd = true;
                    ivShowOldPwd.setImageResource(R.drawable.btn_eye_selected);
                    etOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                Selection.setSelection(etOldPwd.getText(),etOldPwd.getText().toString().length());
                break;
            case R.id.tvFinish:
                String oldPwd = etOldPwd.getText().toString();
                String newPwd = etNewPwd.getText().toString();
                // The old password is checked first, so only one hint toast shows at a time. An
                // early return leaves no loading indicator on screen.
                if(StringUtil.isEmpty(oldPwd)) {
                    showToast(getString(R.string.hint_input_old_pwd));
                    return;
                }
                if(StringUtil.isEmpty(newPwd)) {
                    showToast(getString(R.string.hint_input_new_pwd));
                    return;
                }
                // The loading shown here is closed in afterModifyPwd whatever the result.
                showLoading(getString(R.string.modify_pwd));
                presenter.postModifyPwd(oldPwd,newPwd,accessToken);
                break;
        }
    }

    @Override
    public void afterModifyPwd(boolean isSuccess, String code) {
        hideLoading();
        if(!isSuccess) {
            showToast(getString(ErrorCode.getErrorCodeRes(code)));
        }else {
            showToast(getString(R.string.modify_pwd_success));
            // The screen closes only on success. After a failure the typed values stay in place
            // for another try.
            finish();
        }
    }
}

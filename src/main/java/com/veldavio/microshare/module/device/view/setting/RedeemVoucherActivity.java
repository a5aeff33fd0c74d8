/*
 * Sends a typed voucher code and the SIM's ccid, taken from the launching intent, to the server
 * and reports the outcome. A click first validates both values and then runs the POST as a
 * background task. That task's CommonResult goes to a UI task, which hides the loading view and
 * either shows a success toast and closes the screen or shows the message for the error code.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.HttpClient;
import com.veldavio.microshare.base.http.TaskManager;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * 兑换券: a voucher code is redeemed on the server for the device's SIM card (extra "ccid").
 */
public class RedeemVoucherActivity extends BaseActivity {

    private String ccid;
    private EditText etCode;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created; the request is made directly from this activity.
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Null when the launcher passed no ccid extra; the click handler then refuses to redeem.
        ccid = getIntent().getStringExtra("ccid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_voucher);
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.redeem_voucher));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        ((TextView) findViewById(R.id.tvCcid)).setText(StringUtil.isEmpty(ccid) ? "-" : ccid);
        etCode = (EditText) findViewById(R.id.etCode);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tvRedeem).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.tvRedeem) {
            return;
        }
        // Trimmed, so a code made only of spaces counts as empty.
        final String code = etCode.getText().toString().trim();
        if (StringUtil.isEmpty(ccid)) {
            showToast(getString(R.string.redeem_no_ccid));
            return;
        }
        if (StringUtil.isEmpty(code)) {
            showToast(getString(R.string.hint_voucher_code));
            return;
        }
        showLoading("");
        TaskManager.BackgroundTask task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object o) {
                HashMap<String, String> map = new HashMap<>();
                map.put("ccid", ccid);
                map.put("code", code);
                CommonResult result = new CommonResult();
                try {
                    // The ccid and code go as a JSON body, with the access token stored at login.
                    JSONObject json = new JSONObject(HttpClient.post("/v1/voucher/redeem", JsonUtil.obj2json(map),
                            PreferenceManager.getInstance().getString("accessToken", "")));
                    // getBoolean throws when resultStatus is missing, which lands in the catch as
                    // a server error; errorCode is optional and reads as an empty string when
                    // absent.
                    result.setSuccess(json.getBoolean("resultStatus"));
                    result.setErrorCode(json.optString("errorCode"));
                } catch (IOException | NoNetworkException | JSONException e) {
                    result.setSuccess(false);
                    result.setErrorCode(ErrorCode.SERVER_ERROR);
                }
                return result;
            }
        };
        TaskManager.UITask<CommonResult> updateUi = new TaskManager.UITask<CommonResult>() {
            @Override
            public Object doWork(CommonResult result) {
                hideLoading();
                if (result.isSuccess()) {
                    showToast(getString(R.string.redeem_voucher_success));
                    finish();
                } else {
                    showToast(getString(ErrorCode.getErrorCodeRes(result.getErrorCode())));
                }
                return null;
            }
        };
        // The UI task takes a CommonResult, which is what the background task returns, so the two
        // run chained in this order.
        new TaskManager().next(task).next(updateUi).start();
    }
}

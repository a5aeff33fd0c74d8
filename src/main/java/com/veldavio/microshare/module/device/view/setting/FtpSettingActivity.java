/*
 * Lets the user view and edit a device's FTP upload settings. It loads them from DeviceSDK on
 * creation and saves them as JSON from the title-bar save button. Each EditText has its own
 * MyTextWitch that writes every change straight into the shared ftpModel, so saving just
 * serialises that model. The Handler fills the fields (1), reports a 5-second load timeout (2) or
 * reports the save result (3).
 */
package com.veldavio.microshare.module.device.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.model.entity.FtpModel;
import com.veldavio.microshare.sdk.DeviceSDK;

import org.json.JSONException;

public class FtpSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {

    private EditText etHost;
    private EditText etPort;
    private EditText etUser;
    private EditText etPwd;
    private EditText etTime;
    private DeviceSDK deviceSDK;
    private long userId;
    /**
     * Starts as an empty model so edits made before any load reply still have somewhere to go. A
     * load reply replaces it, and the text watchers recreate it if it becomes null.
     */
    private FtpModel ftpModel = new FtpModel();
    private int deviceType;
    private boolean isGetSuccess = false;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ftp);
        showLoading(getString(R.string.loading_tips));
        deviceSDK = DeviceSDK.getInstance();
        deviceSDK.setDeviceParamsCallback(this);
        // The reply comes back through onGetParamsResult, which matches type 8199. Saving uses
        // 8198.
        deviceSDK.getDeviceParam(userId, 8199);
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", -1);
        initDelaySleepHanlder(deviceType);
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_ftp));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        etHost = (EditText) findViewById(R.id.etHost);
        etPort = (EditText) findViewById(R.id.etPort);
        etUser = (EditText) findViewById(R.id.etUser);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etTime = (EditText) findViewById(R.id.etTime);
        etHost.addTextChangedListener(new MyTextWitch(R.id.etHost));
        etPort.addTextChangedListener(new MyTextWitch(R.id.etPort));
        etUser.addTextChangedListener(new MyTextWitch(R.id.etUser));
        etPwd.addTextChangedListener(new MyTextWitch(R.id.etPwd));
        etTime.addTextChangedListener(new MyTextWitch(R.id.etTime));
    }

    @Override
    protected void initEvents() {
        setOperatorOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts upload intervals from 1000 to 3600 inclusive. For example, 999 and 3601
                // both show the range toast and nothing is sent.
                if( (ftpModel != null)&&(ftpModel.getUploadIntervalTime() < 1000 || ftpModel.getUploadIntervalTime() > 3600)){
                    FtpSettingActivity.this.showToast(R.string.ftp_max_time);
                }else{
                    try {
                        String json = FtpModel.toJson(ftpModel);
                        if (!StringUtil.isEmpty(json)) {
                            // The loading dialog is shown only once a request is really sent, so
                            // the failure branches have nothing to hide.
                            showLoading("");
                            deviceSDK.setDeviceParam(userId, 8198, json);
                        } else {
                            showToast(getResources().getString(R.string.ftp_setting_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getResources().getString(R.string.ftp_setting_failed));
                    }
                }
            }
        });
    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Each setText here also fires that field's MyTextWitch, which parses the text
                // back into ftpModel. For example, the port "21" is stored again as 21.
                if (ftpModel != null) {
                    etHost.setText("" + ftpModel.getFtpServer());
                    Selection.setSelection(etHost.getText(), etHost.getText().toString().length());
                    etPort.setText("" + ftpModel.getFtpPort());
                    etUser.setText("" + ftpModel.getFtpUser());
                    etPwd.setText(StringUtil.isEmpty(ftpModel.getFtpPwd()) ? "" : ftpModel.getFtpPwd());
                    etTime.setText("" + ftpModel.getUploadIntervalTime());
                }

            } else if (msg.what == 2) {
                hideLoading();
                if (!isGetSuccess) {
                    showToast(getString(R.string.ftp_getparams_failed));
                }
            } else if (msg.what == 3) {
                if (msg.arg1 == 0) {
                    showToast(getResources().getString(R.string.ftp_setting_failed));
                } else {
                    showToast(getResources().getString(R.string.ftp_setting_success));
                    finish();
                }
            }
        }
    };


    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        Log.e("onGetParamsResult", "userId" + userId + "paramType" + paramType);
        hideLoading();
        // Only a type 8199 reply for this device is used. isGetSuccess is set before parsing, so a
        // parse error gives its own toast instead of the timeout toast.
        if (paramType == 8199L && userId == this.userId) {
            isGetSuccess = true;
            try {
                ftpModel = FtpModel.jsonToModel(param);
                if (ftpModel != null) {
                    // A stored port of 0 is shown as 21. If the parse returns null, the fields are
                    // not filled.
                    if (ftpModel.getFtpPort() == 0) {
                        ftpModel.setFtpPort(21);
                    }
                    handler.sendEmptyMessage(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.ftp_getparams_failed));
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        hideLoading();
        if (paramType == 8198L && userId == this.userId) {
            // arg1 carries the raw result. In the handler, zero means failure and anything else
            // closes the page.
            Message msg = handler.obtainMessage(3, result, 1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startDelaySleep(userId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        deviceSDK.setDeviceParamsCallback(null);
    }

    /**
     * Writes one field's text into ftpModel after every change. The id passed in decides which
     * model property is set.
     */
    private class MyTextWitch implements TextWatcher {
        private int id;

        public MyTextWitch(int id) {
            this.id = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String result = s.toString();
            if (ftpModel == null) {
                ftpModel = new FtpModel();
            }
            switch (id) {
                case R.id.etPwd:
                    ftpModel.setFtpPwd(result);
                    break;
                case R.id.etPort:
                    // An emptied port field stores 21 rather than leaving the old value.
                    if (!TextUtils.isEmpty(result)) {
                        ftpModel.setFtpPort(Integer.parseInt(result));
                    } else {
                        ftpModel.setFtpPort(21);
                    }
                    break;
                case R.id.etUser:
                    ftpModel.setFtpUser(result);
                    break;
                case R.id.etHost:
                    ftpModel.setFtpServer(result);
                    break;
                case R.id.etTime:
                    String uploadInterval = s.toString();
                    if (!TextUtils.isEmpty(uploadInterval)) {
                        int resul1t = Integer.parseInt(uploadInterval);
                        // A value above 3600 clears the field. That clear fires this watcher again
                        // with empty text, which stores an interval of 0; for example, typing 4000
                        // leaves 0 in the model.
                        if(resul1t > 3600){
                            etTime.setText("");
                            FtpSettingActivity.this.showToast(FtpSettingActivity.this.getResources().getString(R.string.ftp_max_time));
                        }else{
                            ftpModel.setUploadIntervalTime(resul1t);
                        }
                    }else {
                        // An empty interval stores 0, which the save button then rejects as below
                        // 1000.
                        ftpModel.setUploadIntervalTime(0);
                    }
                    break;
            }
        }
    }
}

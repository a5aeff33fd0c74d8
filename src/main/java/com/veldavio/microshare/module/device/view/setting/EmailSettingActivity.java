/*
 * Lets the user view and edit a device's email alert settings: on creation it requests the current
 * values from DeviceSDK, and on save it sends them back as JSON. DeviceSDK answers through the
 * DeviceParamsCallback methods, and these route their results through the Handler, which fills the
 * form (1), reports a 5-second load timeout (2) or reports the save result (3). One
 * OptionsPickerView is shared between the SMTP host list and the SSL list, and isSelectHost
 * records which one is showing. The SMTP user and password rows are shown or hidden together with
 * the verification switch, which also drives isVerify.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.model.entity.EmailModel;
import com.veldavio.microshare.sdk.DeviceSDK;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * email 配置页
 */
public class EmailSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {

    private TextView tvHost;
    private EditText etSender;
    private EditText etUser;
    private EditText etPwd;
    private EditText etReceiverOne;
    private EditText etReceiverTwo;
    private EditText etReceiverThree;
    private EditText etReceiverFour;
    private EditText etPort;
    private DeviceSDK deviceSDK;
    /**
     * Tracks the verification switch. When it is false, setEmailParams blanks the SMTP user and
     * password, whatever the hidden fields still hold.
     */
    private boolean isVerify = false;
    private int deviceType;
    private long userId;
    private SwitchView svVerify;
    private LinearLayout llStmpUser;
    private LinearLayout llStmpPwd;
    private View viewStmp;
    /**
     * Set in onClick just before the picker opens and read back in the select listener, so a
     * picked index is looked up in the list that was actually on screen.
     */
    private boolean isSelectHost;
    private OptionsPickerView pvOptions;
    private TextView tvSsl;
    private ArrayList<String> hostTypeList;
    private ArrayList<String> sslTypeList;
    /**
     * Stays null until a get result is parsed or setSSL or setEmailParams creates one. It is the
     * only place the chosen SSL mode is kept, because tvSsl is never read back.
     */
    private EmailModel emailModel;
    /**
     * Set by the first matching get result, even one that then fails to parse, so the timeout
     * handler does not add a second failure toast.
     */
    private boolean isGetSuccess = false;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_email);
        showLoading(getString(R.string.loading_tips));
        deviceSDK = DeviceSDK.getInstance();
        deviceSDK.setDeviceParamsCallback(this);
        // Relies on userId having been read from the intent in initData. The reply comes back
        // through onGetParamsResult, which matches the same type value.
        deviceSDK.getDeviceParam(userId, 8201);

        // Load timeout. The handler hides the loading dialog after 5000 ms either way and shows
        // the failure toast only if no get result arrived.
        handler.sendEmptyMessageDelayed(2, 5000);
    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setEmailInfo();
            } else if (msg.what == 2) {
                hideLoading();
                if (!isGetSuccess) {
                    showToast(getString(R.string.email_getparams_failed));
                }
            } else if (msg.what == 3) {
                // arg1 carries the raw result from onSetParamsResult. Zero is a failure and the
                // page stays open; any other value counts as success and closes the activity.
                if (msg.arg1 == 0) {
                    showToast(getResources().getString(R.string.email_setting_failed));
                } else {
                    showToast(getResources().getString(R.string.email_setting_success));
                    finish();
                }
            }
        }
    };

    /**
     * Copies the loaded model into the form. Nothing happens while emailModel is null.
     */
    private void setEmailInfo() {
        if (emailModel != null) {
            etSender.setText(emailModel.getSender());
            // Moves the cursor to the end of the sender text so editing continues after the loaded
            // address.
            Selection.setSelection(etSender.getText(), etSender.getText().toString().length());
            tvHost.setText(emailModel.getSmtpServer());
            etReceiverOne.setText(emailModel.getReceiverOne());
            etReceiverTwo.setText(emailModel.getReceiverTwo());
            etReceiverThree.setText(emailModel.getReceiverThree());
            etReceiverFour.setText(emailModel.getReceiverFour());
            etPort.setText(String.valueOf(emailModel.getSmtpPort()));
            // Codes 0, 1 and 2 become NONE, SSL and TLS. Any other code leaves tvSsl with its
            // layout text.
            switch (emailModel.getSmtpSsl()) {
                case 0:
                    tvSsl.setText("NONE");
                    break;
                case 1:
                    tvSsl.setText("SSL");
                    break;
                case 2:
                    tvSsl.setText("TLS");
                    break;
            }
            // The verification toggle is not stored in the model. It is inferred from the SMTP
            // user: a non-empty user turns the switch and both credential rows on, and an empty
            // one hides them.
            if (!TextUtils.isEmpty(emailModel.getSmtpUser())) {
                svVerify.setOpened(true);
                isVerify = true;
                llStmpUser.setVisibility(View.VISIBLE);
                llStmpPwd.setVisibility(View.VISIBLE);
                viewStmp.setVisibility(View.VISIBLE);
                etUser.setText(emailModel.getSmtpUser());
                etPwd.setText(emailModel.getSmtpPwd());
            } else {
                svVerify.setOpened(false);
                isVerify = false;
                llStmpUser.setVisibility(View.GONE);
                llStmpPwd.setVisibility(View.GONE);
                viewStmp.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both extras fall back to -1 when missing, so results for a real device id would then
        // never match this.userId.
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", -1);
        initDelaySleepHanlder(deviceType);

        if (hostTypeList == null) {
            hostTypeList = new ArrayList<>();
        }
        // Order matters only for display. The select listener maps the picked index back to the
        // string, and only the gmail entry gets a different port.
        hostTypeList.add(getString(R.string.select_email_163));
        hostTypeList.add(getString(R.string.select_email_126));
        hostTypeList.add(getString(R.string.select_email_21cn));
        hostTypeList.add(getString(R.string.select_email_263));
        hostTypeList.add(getString(R.string.select_email_eyou));
        hostTypeList.add(getString(R.string.select_email_gmail));
        hostTypeList.add(getString(R.string.select_email_qq));
        hostTypeList.add(getString(R.string.select_email_sina));
        hostTypeList.add(getString(R.string.select_email_sohu));
        hostTypeList.add(getString(R.string.select_email_tom));
        hostTypeList.add(getString(R.string.select_email_yahoo_com));
        hostTypeList.add(getString(R.string.select_email_yeah));


        if (sslTypeList == null) {
            sslTypeList = new ArrayList<>();
        }
        // These three strings are the only values setSSL recognises. They set SSL codes 0, 1 and 2
        // in that order.
        sslTypeList.add(getString(R.string.select_ssl_none));
        sslTypeList.add(getString(R.string.select_ssl_ssl));
        sslTypeList.add(getString(R.string.select_ssl_tls));

    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_email));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        setOperatorOnClickListener(this);
        // Runs before the views are looked up and needs hostTypeList already filled by initData,
        // because it installs that list as the picker's first contents.
        initOptionsPickerView();
        tvHost = (TextView) findViewById(R.id.tvHost);
        tvSsl = (TextView) findViewById(R.id.tvSsl);
        llStmpPwd = (LinearLayout) findViewById(R.id.llStmpPwd);
        llStmpUser = (LinearLayout) findViewById(R.id.llStmpUser);
        etSender = (EditText) findViewById(R.id.etSender);
        etPort = (EditText) findViewById(R.id.etPort);
        etUser = (EditText) findViewById(R.id.etUser);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etReceiverOne = (EditText) findViewById(R.id.etReceiverOne);
        etReceiverTwo = (EditText) findViewById(R.id.etReceiverTwo);
        etReceiverThree = (EditText) findViewById(R.id.etReceiverThree);
        etReceiverFour = (EditText) findViewById(R.id.etReceiverFour);
        viewStmp = findViewById(R.id.lineStmp);
        svVerify = (SwitchView) findViewById(R.id.svVerify);
        // Keeps isVerify and the visibility of the credential rows in step with the switch. This
        // mirrors the two branches in setEmailInfo.
        svVerify.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                view.setOpened(true);
                isVerify = true;
                llStmpUser.setVisibility(View.VISIBLE);
                llStmpPwd.setVisibility(View.VISIBLE);
                viewStmp.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.setOpened(false);
                isVerify = false;
                llStmpUser.setVisibility(View.GONE);
                llStmpPwd.setVisibility(View.GONE);
                viewStmp.setVisibility(View.GONE);

            }
        });
    }

    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView(EmailSettingActivity.this);
        pvOptions.setCancelable(true);
        pvOptions.setPicker(hostTypeList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.email_smtp_host));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2,
                                        int options3) {
                // options1 indexes whichever list onClick last installed. With isSelectHost false
                // the index is read from sslTypeList.
                if (isSelectHost) {
                    String selectStr = hostTypeList.get(options1);
                    // Choosing the gmail entry fills the port with 465. Every other host fills in
                    // 25, replacing whatever port the user had typed.
                    if (selectStr.equals(getString(R.string.select_email_gmail))) {
                        setHostAndPort(selectStr, "465");
                    } else {
                        setHostAndPort(selectStr, "25");
                    }
                } else {
                    String selectStr = sslTypeList.get(options1);
                    setSSL(selectStr);
                }

                // The picker is dismissed after every selection, whichever list was shown.
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }

    private void setHostAndPort(String host, String port) {
        tvHost.setText("" + host);
        etPort.setText("" + port);
    }

    /**
     * Shows the chosen label and, if it matches one of the three SSL strings, stores code 0, 1 or
     * 2 in emailModel, creating the model if needed. A label that matches none leaves the stored
     * code unchanged.
     */
    private void setSSL(String ssl) {
        tvSsl.setText(ssl);
        if (emailModel == null) {
            emailModel = new EmailModel();
        }
        if (getString(R.string.select_ssl_none).equals(ssl)) {
            emailModel.setSmtpSsl(0);
        } else if (getString(R.string.select_ssl_ssl).equals(ssl)) {
            emailModel.setSmtpSsl(1);
        } else if (getString(R.string.select_ssl_tls).equals(ssl)) {
            emailModel.setSmtpSsl(2);
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.llHost).setOnClickListener(this);
        findViewById(R.id.llSsl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the title bar's save text, registered in initViews. The loading dialog is
            // hidden by onSetParamsResult, or by setEmailParams when nothing is sent.
            case R.id.tvOperator:
                showLoading("");
                setEmailParams();
                break;
            case R.id.llHost:
                // Closes the keyboard so it does not cover the picker.
                hideSoftInputFromWindow();
                isSelectHost = true;
                pvOptions.setTitle(getString(R.string.email_smtp_host));
                // The shared picker is given its title and list again on every open, because the
                // other row may have replaced them.
                pvOptions.setPicker(hostTypeList);
                pvOptions.show();
                break;
            case R.id.llSsl:
                hideSoftInputFromWindow();
                isSelectHost = false;
                pvOptions.setTitle(getString(R.string.email_ssl));
                pvOptions.setPicker(sslTypeList);
                pvOptions.show();
                break;
        }
    }

    /**
     * Any view in this window gives the same window token. etReceiverOne is used only as a way to
     * reach it.
     */
    private void hideSoftInputFromWindow() {
        InputMethodManager inputMethodManager_icon = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager_icon.hideSoftInputFromWindow(etReceiverOne.getWindowToken(), 0);
    }

    /**
     * Builds the outgoing model from the form and sends it under type 8200, which
     * onSetParamsResult matches. The SSL code is not taken from tvSsl; it is whatever the loaded
     * model or setSSL left in emailModel.
     */
    private void setEmailParams() {
        if (emailModel == null) {
            emailModel = new EmailModel();
        }
        // The sender is stored untrimmed, while every other text field is trimmed.
        emailModel.setSender(etSender.getText().toString());
        emailModel.setSmtpServer(tvHost.getText().toString());
        emailModel.setSmtpUser(etUser.getText().toString().trim());
        emailModel.setSmtpPwd(etPwd.getText().toString().trim());
        emailModel.setReceiverOne(etReceiverOne.getText().toString().trim());
        emailModel.setReceiverTwo(etReceiverTwo.getText().toString().trim());
        emailModel.setReceiverThree(etReceiverThree.getText().toString().trim());
        emailModel.setReceiverFour(etReceiverFour.getText().toString().trim());
        if (!isVerify) {
            emailModel.setSmtpUser("");
            emailModel.setSmtpPwd("");
        }
        try {
            // Parsed inside the try block so an empty or non-numeric port, for example "", ends in
            // the failure toast and hides the loading dialog instead of sending.
            emailModel.setSmtpPort(Integer.parseInt(etPort.getText().toString()));
            String json = EmailModel.toJson(emailModel);
            // An empty JSON string is also treated as a failure, so the loading dialog is closed
            // here because no reply will come.
            if (!StringUtil.isEmpty(json)) {
                deviceSDK.setDeviceParam(userId, 8200, json);
            } else {
                hideLoading();
                showToast(getString(R.string.email_setting_failed));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            hideLoading();
            showToast(getString(R.string.email_setting_failed));
        }
    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        hideLoading();
        // Only a type 8201 reply for this device is used. The loading dialog is still hidden for
        // any other reply.
        if (paramType == 8201L && userId == this.userId) {
            isGetSuccess = true;
            try {
                emailModel = EmailModel.jsonToModel(param);
                // The form is filled through the handler's message 1 rather than directly in this
                // callback.
                handler.sendEmptyMessage(1);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.email_getparams_failed));
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        // Closes the save dialog on any set reply. Only a type 8200 reply for this device produces
        // a toast.
        hideLoading();
        if (paramType == 8200L && userId == this.userId) {
            // Puts the result in arg1. The 1 in arg2 is not read by the handler.
            Message msg = handler.obtainMessage(3, result, 1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the base class's delay-sleep handling for this device, which onPause stops again.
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
        // Removes any pending messages, including the 5-second timeout, so no toast runs after the
        // page is gone. It also detaches the SDK callback so it no longer refers to this activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        deviceSDK.setDeviceParamsCallback(null);
    }

}

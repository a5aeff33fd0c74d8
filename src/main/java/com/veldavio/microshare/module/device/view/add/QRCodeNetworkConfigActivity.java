/*
 * Collects the Wi-Fi name and password and opens QRCodeGenerateActivity with them. On creation it
 * pre-fills the SSID of the connected network, plus any password saved earlier in
 * PreferenceManager under the key SSID + "_PWD". If connect is pressed with an empty password, a
 * tips dialog appears; its confirm button is routed back into this activity's onClick and
 * continues with an empty password. Every path that opens the generator also saves the password
 * under that key, so the next visit for the same SSID is pre-filled.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

/**
 * 一键配网页面
 */

public class QRCodeNetworkConfigActivity extends BaseActivity {

    private EditText etWifiName;
    private EditText etWifiPwd;
    private ImageView ivViewPwd;
    private TextView tvConnect;
    /**
     * Tracks whether the password is currently shown as plain text; it starts false and flips on
     * each tap of the eye icon.
     */
    private boolean isShowPwd = false;
    private Dialog tipsDialog;
    private Dialog chooseWifiDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_key_network_config);
        // This call writes to etWifiName and etWifiPwd, so it relies on initViews having assigned
        // them before this line runs.
        loadConnectedWifiParams();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.activity_connect_wifi_title));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        etWifiName = (EditText) findViewById(R.id.etWifiName);
        etWifiPwd = (EditText) findViewById(R.id.etWifiPwd);
        ivViewPwd = (ImageView) findViewById(R.id.ivViewPwd);
        tvConnect = (TextView) findViewById(R.id.tvConnect);
        findViewById(R.id.ivChooseWifi).setOnClickListener(this);
        initTipsDialog();
        initChooseWifiDialog();
        // The connect button's text is replaced so that it reads as generating a QR code.
        tvConnect.setText(R.string.generate_qrcode);
    }


    @Override
    protected void initEvents() {
        ivViewPwd.setOnClickListener(this);
        tvConnect.setOnClickListener(this);
    }

    private void initTipsDialog() {
        tipsDialog = new Dialog(this, R.style.customDialog);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setContentView(R.layout.dialog_wifi_nopwd_tips);
        tipsDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        // The confirm button goes to this activity's onClick (the tvConfirm case), because
        // continuing needs the SSID typed in this screen.
        tipsDialog.findViewById(R.id.tvConfirm).setOnClickListener(this);

        /**
         * 居中显示
         */
        Window dialogWindow = tipsDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }

    private void initChooseWifiDialog() {
        chooseWifiDialog = new Dialog(this, R.style.customDialog);
        chooseWifiDialog.setCanceledOnTouchOutside(false);
        chooseWifiDialog.setContentView(R.layout.dialog_choose_wifi);
        chooseWifiDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseWifiDialog.dismiss();
            }
        });

        /**
         * 居中显示
         */
        Window dialogWindow = chooseWifiDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        Log.e("TAG", "onclick...");
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvConfirm:
                String wifiName = etWifiName.getText().toString();
                // The confirm path always sends an empty password, whatever is typed in etWifiPwd.
                String wifiPwd = "";
                Intent intent = new Intent(this, QRCodeGenerateActivity.class);
                intent.putExtra("wifiName", wifiName);
                intent.putExtra("wifiPwd", wifiPwd);
                startActivity(intent);
                tipsDialog.dismiss();
                // Saving an empty string replaces any earlier password for this SSID, so the
                // password field loads blank next time.
                PreferenceManager.getInstance().putString(wifiName + "_PWD", wifiPwd);
                break;
            case R.id.ivViewPwd:
                // isShowPwd still holds the state from before the tap: true means the password was
                // visible and is now hidden again.
                if (isShowPwd) {
                    ivViewPwd.setImageResource(R.drawable.btn_eye);
                    //隐藏密码
                    etWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivViewPwd.setImageResource(R.drawable.btn_eye_selected);
                    //显示密码
                    etWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                //设置光标到最后
                Selection.setSelection(etWifiPwd.getText(), etWifiPwd.getText().toString().length());
                // The flag is flipped only after both branches, so the if above tested the state
                // from before the tap.
                isShowPwd = !isShowPwd;
                break;

            case R.id.tvConnect:
                String wifiName1 = etWifiName.getText().toString();
                String wifiPwd1 = etWifiPwd.getText().toString();
                // An empty name stops with a toast before the password is checked, so the tips
                // dialog only appears for a named network.
                if (StringUtil.isEmpty(wifiName1)) {
                    showToast(getString(R.string.onekey_wifi_name_null));
                    return;
                }
                if (StringUtil.isEmpty(wifiPwd1)) {
                    tipsDialog.show();
                    return;
                }
                // The password is stored before the generator starts, keyed by name; for example,
                // the network Home uses the key Home_PWD.
                PreferenceManager.getInstance().putString(wifiName1 + "_PWD", wifiPwd1);
                Intent intent1 = new Intent(this, QRCodeGenerateActivity.class);
                intent1.putExtra("wifiName", wifiName1);
                intent1.putExtra("wifiPwd", wifiPwd1);
                startActivity(intent1);
                break;

            default:
                break;
        }
    }

    /**
     * 加载当前连接的wifi的参数（ssid和pwd）
     */
    private void loadConnectedWifiParams() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi disabled, nothing is pre-filled and both fields keep their layout defaults.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            int len = ssid.length();
            // An empty or unknown SSID returns early and leaves both fields untouched.
            if (len == 0 || "<unknown ssid>".equals(ssid)) return;
            // Android reports a UTF-8 SSID wrapped in double quotes. For a reported "Home" (6
            // characters), substring(1, 5) yields Home, the same prefix used for the stored
            // password key.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, len - 1);
            }
            etWifiName.setText(ssid);
            String pwd = PreferenceManager.getInstance().getString(ssid + "_PWD", "");
            etWifiPwd.setText(pwd);
            //设置光标到最后
            Selection.setSelection(etWifiName.getText(), etWifiName.getText().toString().length());
        }
    }

}

/*
 * Second step of one-key pairing: lets the user enter the Wi-Fi name and password, then starts
 * OneKeyWifiPairActivity with the name, the password and the phone's IP address. The name is
 * prefilled from the phone's current Wi-Fi connection. initNetWorkParam fills connectedSsid,
 * localIp and the name field once, in onCreate. onClick handles both the next button and the
 * show-password toggle. No deviceType extra is sent, so the pairing screen falls back to its
 * default of 0.
 */
package com.veldavio.microshare.module.device.view.add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

/**
 * Function:一键配对 wifi名称、密码
 */
public class OneKeyStepTwoActivity extends BaseActivity {
    private ImageView ivShowPwd;
    private EditText etWifiName,etPwd;
    /**
     * Flipped on each tap of ivShowPwd; it decides which icon and which text transformation to
     * apply next.
     */
    private boolean isShowPwd=false;
    private WifiManager wifiManager;
    /**
     * Stays 0 when Wi-Fi is off or the SSID is unknown, and 0 is then the IP the pairing screen
     * receives.
     */
    private int localIp;
    private String connectedSsid;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekey_step_two);
        // Writes into etWifiName, so it relies on that field already being bound by initViews when
        // this runs.
        initNetWorkParam();
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.onekey_wifi_setting));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        ivShowPwd= (ImageView) findViewById(R.id.ivShowPwd);
        etWifiName= (EditText) findViewById(R.id.etWifiName);
        etPwd= (EditText) findViewById(R.id.etWifiPwd);
    }

    @Override
    protected void initEvents() {
        ivShowPwd.setOnClickListener(this);
        findViewById(R.id.tvNext).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvNext://wifi设置后下一步
                String wifiName = etWifiName.getText().toString();
                String wifiPwd = etPwd.getText().toString();
                // Both fields are required, and the name is checked first. An empty name or
                // password shows a toast and keeps the user on this screen.
                if (StringUtil.isEmpty(wifiName)){
                    showToast(getString(R.string.onekey_wifi_name_null));
                    return;
                }
                if (StringUtil.isEmpty(wifiPwd)){
                    showToast(getString(R.string.onekey_wifi_pwd_null));
                    return;
                }
                Intent intent = new Intent(this,OneKeyWifiPairActivity.class);
                intent.putExtra("wifiName",wifiName);
                intent.putExtra("wifiPwd",wifiPwd);
                intent.putExtra("wifiLocalIP",localIp);
                startActivity(intent);
            break;
            case R.id.ivShowPwd://是否显示密码
                if (isShowPwd){
                    isShowPwd=false;
                    ivShowPwd.setImageResource(R.drawable.btn_eye);
                    etPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }else{
                    isShowPwd=true;
                    ivShowPwd.setImageResource(R.drawable.btn_eye_selected);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                // Puts the cursor back at the end of the password after the switch, so typing
                // continues after the existing text.
                Selection.setSelection(etPwd.getText(), etPwd.getText().toString().length());
                break;
        }
    }
    @SuppressLint("WifiManagerLeak")
    private void initNetWorkParam() {
        wifiManager= (WifiManager) getSystemService(WIFI_SERVICE);
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        if (wifiEnabled){
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            connectedSsid = wifiInfo.getSSID();
            int ssidLength=connectedSsid.length();
            // Android reports an unavailable SSID as "<unknown ssid>". In that case, and for an
            // empty one, nothing is prefilled and localIp keeps its default of 0.
            if (ssidLength==0 || "<unknown ssid>".equals(connectedSsid)){
                return;
            }
            // A UTF-8 SSID comes wrapped in double quotes. For example, "HomeNet" with quotes has
            // length 9, and substring(1, 8) yields HomeNet.
            if (connectedSsid.startsWith("\"") && connectedSsid.endsWith("\"")) {
                connectedSsid = connectedSsid.substring(1, ssidLength - 1);
            }
            localIp = wifiInfo.getIpAddress();
            etWifiName.setText(connectedSsid);
            Selection.setSelection(etWifiName.getText(), etWifiName.getText().toString().length());
        }
    }
}

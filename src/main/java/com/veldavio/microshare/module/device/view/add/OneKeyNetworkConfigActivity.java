/*
 * Collects the Wi-Fi name and password to hand to OneKeySendSoundActivity, along with the phone's
 * IP address and the device type. On open, it fills the fields from the currently connected
 * network and a password saved earlier under the key name plus _PWD. Connecting with an empty
 * password first shows a tips dialog, whose confirm button comes back into onClick and continues
 * with an empty password. Each path that moves on also saves the entered password for that network
 * name.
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

import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

public class OneKeyNetworkConfigActivity extends BaseActivity {
    private Dialog tipsDialog;
    private Dialog chooseWifiDialog;
    private EditText etWifiName;
    private EditText etWifiPwd;
    private ImageView ivViewPwd;

    private boolean isShowPwd = false;
    /**
     * This holds the integer IPv4 address from WifiInfo.getIpAddress. It stays 0 when Wi-Fi is off
     * or no SSID is reported, and it is forwarded as wifiLocalIP.
     */
    private int localIP;
    private int deviceType;
    private String ssid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_key_network_config);
        // loadConnectedWifiParams writes into etWifiName and etWifiPwd, so both must already be
        // bound when it runs.
        loadConnectedWifiParams();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        deviceType = getIntent().getIntExtra("deviceType",-1);
        // A missing deviceType extra reads as -1, and the screen closes instead of forwarding an
        // invalid type.
        if(deviceType==-1){
            finish();
        }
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
        findViewById(R.id.ivChooseWifi).setOnClickListener(this);

        initTipsDialog();
        initChooseWifiDialog();
    }

    @Override
    protected void initEvents() {
        ivViewPwd.setOnClickListener(this);
        findViewById(R.id.tvConnect).setOnClickListener(this);
    }

    private void initTipsDialog(){
        tipsDialog = new Dialog(this, R.style.customDialog);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setContentView(R.layout.dialog_wifi_nopwd_tips);

        tipsDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });

        // Confirm is routed to the activity's own onClick, where the R.id.tvConfirm case continues
        // with an empty password.
        tipsDialog.findViewById(R.id.tvConfirm).setOnClickListener(this);

        Window window = tipsDialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    private void initChooseWifiDialog(){
        chooseWifiDialog = new Dialog(this, R.style.customDialog);
        chooseWifiDialog.setCanceledOnTouchOutside(false);
        chooseWifiDialog.setContentView(R.layout.dialog_choose_wifi);

        chooseWifiDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseWifiDialog.dismiss();
            }
        });

        Window window = chooseWifiDialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        Log.e("TAG","onclick...");
        super.onClick(v);
        switch (v.getId()){
            case R.id.tvConnect:
                String wifiName = etWifiName.getText().toString();
                String pwd = etWifiPwd.getText().toString();
                // An empty name only shows a toast. A name with an empty password asks for
                // confirmation through tipsDialog, and the flow continues only when both are
                // filled.
                if(StringUtil.isEmpty(wifiName)){
                    showToast(getString(R.string.onekey_wifi_name_null));
                }else if(StringUtil.isEmpty(pwd)){
                    tipsDialog.show();
                }else{
                    //保存WIFI密码
                    PreferenceManager.getInstance().putString(wifiName+"_PWD",pwd);
                    // The password is stored before the next screen starts. For example, network
                    // Home with password abc is saved under Home_PWD and filled in again the next
                    // time this screen loads.
                    Intent intent = new Intent(this, OneKeySendSoundActivity.class);
                    intent.putExtra("wifiName", wifiName);
                    intent.putExtra("wifiPwd", pwd);
                    intent.putExtra("wifiLocalIP", localIP);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                }
                break;
            case R.id.ivViewPwd:
                // isShowPwd is the state before the tap. When false, the password is switched to
                // plain text and the open-eye icon is shown; then the flag is flipped.
                if(isShowPwd){
                    ivViewPwd.setImageResource(R.drawable.btn_eye);
                    etWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    ivViewPwd.setImageResource(R.drawable.btn_eye_selected);
                    etWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                Selection.setSelection(etWifiPwd.getText(), etWifiPwd.getText().toString().length());
                isShowPwd = !isShowPwd;
                break;
            case R.id.tvConfirm:
                String wifiName1 = etWifiName.getText().toString();
                Intent intent = new Intent(this, OneKeySendSoundActivity.class);
                intent.putExtra("wifiName", wifiName1);
                intent.putExtra("wifiPwd", "");
                intent.putExtra("wifiLocalIP", localIP);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
                tipsDialog.dismiss();
                // An empty string is saved for this name, so a password remembered earlier is
                // cleared and will not be filled in again.
                PreferenceManager.getInstance().putString(wifiName1+"_PWD","");
                break;
            default:break;
        }
    }


    /**
     * 加载当前连接的WIFI信息
     */
    private void loadConnectedWifiParams() {

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // With Wi-Fi off, nothing is filled in and localIP keeps its default of 0.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String  ssid = wifiInfo.getSSID();
            int iLen= ssid.length();
            // With no SSID or the unknown placeholder, both fields stay empty and localIP stays 0.
            if(0 == iLen || "<unknown ssid>".equals(ssid))
                return;
            // The system reports the SSID in double quotes. Example: "Office" in quotes has a
            // length of 8, and substring(1, 7) yields Office.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                ssid = ssid.substring(1, iLen -1);
            }

            // The IP address is taken only after a usable SSID has been found, so it matches the
            // network shown in the name field.
            localIP  = wifiInfo.getIpAddress();

            //显示上次连接的WIFI名及密码
            etWifiName.setText(ssid);
            // The lookup uses the same name plus _PWD key that onClick writes. An unknown network
            // gives an empty password field.
            String pwd = PreferenceManager.getInstance().getString(ssid+"_PWD","");
            etWifiPwd.setText(pwd);

            Selection.setSelection(etWifiName.getText(), etWifiName.getText().toString().length());
        }
    }
}

/*
 * Shows the check-before-adding screen for the device type passed in the Intent. The type picks
 * the layout, the device image, the "next" text and the image inside both the reset and the tips
 * dialogs. On "next", type 110 needs the phone on a usable Wi-Fi network: its SSID is saved to
 * shared preferences, and the flow moves to ApConnectActivity. Every other type goes on to
 * OneKeyNetworkConfigActivity. In both cases deviceType is passed on.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

public class OneKeyCheckDeviceActivity extends BaseActivity {

    private int deviceType;
    private Dialog resetDialog;
    private Dialog tipsDialog;

    private WifiManager mWifiManager;

    private SharedPreferences preSHIX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type is read here as well as in initData, because the layout has to be chosen before
        // setContentView.
        deviceType = getIntent().getIntExtra("deviceType",-1);
        // Type 110 gets its own layout, activity_on_key_check_device1. Every other value, -1
        // included, uses the default layout.
        if(deviceType==110){
            setContentView(R.layout.activity_on_key_check_device1);
        }else {
            setContentView(R.layout.activity_on_key_check_device);
        }

        // This preferences file receives the current SSID under wifikey when a type-110 device
        // moves on.
        preSHIX = getSharedPreferences("shisharekey", 0);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        deviceType = getIntent().getIntExtra("deviceType",-1);
        // A missing deviceType extra yields -1, and the screen closes.
        if(deviceType==-1){
            finish();
        }
    }

    //获取当前连接的WIFI名称，WIFI未开启时返回空字符串
    private String getWifiSSID() {
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // The result stays empty when Wi-Fi is off. Callers test for length at least 1 rather than
        // for null.
        String ssid="";
        if (mWifiManager.isWifiEnabled()) {
            android.net.wifi.WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
            ssid = WifiInfo1.getSSID();
            final int iLen = ssid.length();
            // With no network connected the system reports an unquoted placeholder name instead.
            if ("<unknown ssid>".equals(ssid)) {
                ssid = "";
            }
            // The system reports a named network in double quotes, so the quotes are stripped; for
            // example "Home" in quotes becomes Home. After the placeholder is replaced with an
            // empty string, this test fails, so the stale iLen is never used.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                ssid = ssid.substring(1, iLen -1);
            }
        }

        return ssid;
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.activity_check_device_title));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);

        initTipsDialog();
        initResetDialog();

        // Types 22, 21 and 110 replace the next-button text with the bat_check_device_tips string.
        if(deviceType==22||deviceType==21||deviceType==110){
            TextView tvNext=(TextView)findViewById(R.id.tvNext);
            tvNext.setText(getString(R.string.bat_check_device_tips));
        }

        ImageView ivDevice = (ImageView) findViewById(R.id.ivDevice);
        // Only types 16, 22, 21 and 23 set an icon. Any other type keeps the image defined in the
        // layout.
        switch (deviceType){
            case 16: ivDevice.setImageResource(R.drawable.icon_addcam_1);
                break;
            case 22: ivDevice.setImageResource(R.drawable.icon_addcam_2);
                break;
            case 21: ivDevice.setImageResource(R.drawable.icon_addcam_3);
                break;
            case 23: ivDevice.setImageResource(R.drawable.icon_addcam_4);
                break;
        }

        if(deviceType==110){
            // INVISIBLE hides the image but keeps its space in the layout, unlike GONE.
            ivDevice.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tvCheckTips).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.tvNext).setOnClickListener(this);
    }


    private void initResetDialog(){
        resetDialog = new Dialog(this, R.style.customDialog);
        resetDialog.setCanceledOnTouchOutside(false);
        resetDialog.setContentView(R.layout.dialog_reset_device);

        resetDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDialog.dismiss();
            }
        });

        //根据设备类型设置相应的图片
        ImageView ivReset=(ImageView)resetDialog.findViewById(R.id.ivReset);
        // deviceType must already be set, because it decides which reset picture is shown.
        ivReset.setImageResource(getResetDeviceImageRes(deviceType));

        Window window = resetDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same sizing as the tips dialog: screen width minus 40dp in pixels, with the height
        // wrapping its content.
        int  width = this.getResources().getDisplayMetrics().widthPixels
                - DisplayUtil.dip2px(this, 40);
        layoutParams.width  = width;
    }


    private void initTipsDialog(){
        tipsDialog = new Dialog(this, R.style.customDialog);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setContentView(R.layout.dialog_onkey_tips);

        tipsDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });

        //根据设备类型设置相应的图片
        ImageView ivReset=(ImageView)tipsDialog.findViewById(R.id.ivReset);
        // The tips dialog reuses the reset picture chosen for the device type, in an ImageView
        // with the same id.
        ivReset.setImageResource(getResetDeviceImageRes(deviceType));

        Window window = tipsDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int  width = this.getResources().getDisplayMetrics().widthPixels
                - DisplayUtil.dip2px(this, 40);
        layoutParams.width  = width;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tvNext:
                // Type 110 continues only when the phone's current SSID is non-empty and does not
                // start with BCM_. Otherwise a toast is shown and the screen stays.
                if (deviceType == 110) {
                    String nowssid = getWifiSSID();

                    if (nowssid != null && nowssid.length() >= 1 && !nowssid.startsWith("BCM_")) {
                        SharedPreferences.Editor editor = preSHIX.edit();
                        editor.putString("wifikey", nowssid);
                        // commit() writes the SSID synchronously, so it is stored before
                        // ApConnectActivity starts.
                        editor.commit();

                        // finish() only marks this activity to close once the handler returns, so
                        // the Intent below still starts normally.
                        finish();
                        Intent intent = new Intent(this, ApConnectActivity.class);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    } else {
                        showToast(R.string.ap_setting_wifi_show);
                    }
                }else{
                    // For every type other than 110, this screen stays on the back stack beneath
                    // the network configuration step.
                    Intent intent = new Intent(this, OneKeyNetworkConfigActivity.class);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                }

                break;
            case R.id.tvReset:
                resetDialog.show();
                break;
            case R.id.tvCheckTips:
                tipsDialog.show();
                break;
            default:break;
        }
    }


    private int getResetDeviceImageRes(int deviceType){
        int res;
        // Type 21 gets the battery picture and 22 the bell picture. All other values, including
        // 16, 23 and 110, fall back to the camera picture.
        switch (deviceType){
            case 21: res = R.drawable.checkout_popup_battery;
                break;
            case 22: res = R.drawable.checkout_popup_bell;
                break;
            default: res = R.drawable.checkout_popup_camera;
                break;
        }

        return res;
    }
}

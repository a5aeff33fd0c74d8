/*
 * Shows which kind of device is being set up, with a matching picture and hint. When the user
 * confirms, it hands the Wi-Fi name, password, local IP and device type it received on to
 * OneKeyWifiPairActivity. initData reads the extras and closes the screen when they are unusable,
 * initViews picks the picture and hint from deviceType, and initEvents forwards the same values
 * under the same extra keys.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

public class OneKeySendSoundActivity extends BaseActivity {
    private TextView tvConfigTips;
    private String wifiName;
    private String wifiPwd;
    private int localIP;
    private int deviceType;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_key_send_sound);
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        wifiName = getIntent().getStringExtra("wifiName");
        wifiPwd = getIntent().getStringExtra("wifiPwd");
        localIP = getIntent().getIntExtra("wifiLocalIP",0);
        deviceType=getIntent().getIntExtra("deviceType", -1);
        // A missing deviceType falls back to -1 and counts as invalid, as does an empty Wi-Fi
        // name. finish() only schedules the close, so this method still returns normally.
        if (deviceType==-1||StringUtil.isEmpty(wifiName)){
            finish();
        }
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.activity_connect_wifi_title));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        tvConfigTips= (TextView) findViewById(R.id.tvConfigTips);
        ImageView ivDevice= (ImageView) findViewById(R.id.ivDevice);
        // Only types 16, 21 and 22 are mapped. 16 and 22 share the generic warning and 21 gets the
        // battery-camera hint. Any other value keeps whatever the layout defines.
        switch (deviceType){
            case 16:
                ivDevice.setImageResource(R.drawable.wifi_camera);
                tvConfigTips.setText(R.string.tips_send_wifi_warn);
                break;
            case 21:
                ivDevice.setImageResource(R.drawable.wifi_battery);
                tvConfigTips.setText(R.string.batcamera_netconfig_tips);
                break;
            case 22:
                ivDevice.setImageResource(R.drawable.wifi_bell);
                tvConfigTips.setText(R.string.tips_send_wifi_warn);
                break;
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password and local IP are passed through even when they are empty or 0, and the
                // pairing screen uses them exactly as received.
                Intent intent = new Intent(OneKeySendSoundActivity.this,OneKeyWifiPairActivity.class);
                intent.putExtra("wifiName", wifiName);
                intent.putExtra("wifiPwd", wifiPwd);
                intent.putExtra("wifiLocalIP", localIP);
                intent.putExtra("deviceType",deviceType);
                startActivity(intent);

            }
        });
    }
}

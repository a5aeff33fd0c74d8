/*
 * Encodes the router SSID and password passed by the caller into a QR code bitmap and shows it on
 * screen. If no SSID arrives, the screen closes itself at once. The scan button opens the LAN
 * device search and closes this screen.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.zxing.EncodingUtils;

/**
 * 生成二维码界面
 */

public class QRCodeGenerateActivity extends BaseActivity {
    private ImageView ivQRCode;
    private String ssid;//要配置的路由器的ssid
    private String pwd;//要配置的路由器的pwd

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_config);
        ivQRCode = (ImageView)findViewById(R.id.ivQRCode);
        // The keys wifiName and wifiPwd must match the ones QRCodeNetworkConfigActivity puts in
        // the intent.
        ssid = getIntent().getStringExtra("wifiName");
        pwd = getIntent().getStringExtra("wifiPwd");
        if(!StringUtil.isEmpty(ssid)){
            // Example: ssid Home and pwd abc give {"ssid":"Home", "psk":"abc"}; an empty password
            // gives "psk":"".
            String json = String.format("{\"ssid\":\"%s\", \"psk\":\"%s\"}", escapeJson(ssid), escapeJson(pwd));
            // The bitmap is square, with 300dp converted to pixels on both sides, so its pixel
            // size follows the screen density.
            int qrcodeSize = DisplayUtil.dip2px(this, 300);
            Bitmap qrCode = EncodingUtils.createQRCode(json, qrcodeSize, qrcodeSize, null);
            ivQRCode.setImageBitmap(qrCode);
        } else {
            finish();
        }
    }

    private static String escapeJson(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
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
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tvScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QRCodeGenerateActivity.this, SearchLanDeviceActivity.class);
                startActivity(intent);
                // Finishing here keeps the QR screen out of the back stack once the user moves on
                // to the search.
                finish();
            }
        });
    }

}

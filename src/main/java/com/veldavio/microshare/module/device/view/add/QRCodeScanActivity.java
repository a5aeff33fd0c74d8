/*
 * Scans a QR code with the camera. When it decodes non-empty text, it opens
 * OneKeyAddDeviceVelravikAliasActivity with that text as deviceId and closes itself. The camera runs
 * between onStart and onStop, results arrive through the QRCodeView.Delegate callbacks, and an
 * icon toggles the flashlight. mQRCodeView is assigned in initViews, so the lifecycle methods
 * assume initViews has run before onStart.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

public class QRCodeScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = QRCodeScanActivity.class.getSimpleName();
    private QRCodeView mQRCodeView;
    private ImageView ivOpenFlashLight;
    /**
     * Mirrors whether the flashlight is on, so each tap on the icon does the opposite of the last
     * one.
     */
    private boolean isOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the camera, showing the scan frame, starting recognition and switching the
        // flashlight off are all redone on every start, because onStop stops the camera.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
        mQRCodeView.closeFlashlight();
        isOpen = false;
        ivOpenFlashLight.setBackgroundResource(R.drawable.icon_light);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        mQRCodeView = (ZBarView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
        setHeadTitle(getString(R.string.scan));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        ivOpenFlashLight = (ImageView) findViewById(R.id.ivOpenFlashLight);
        ivOpenFlashLight.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        // An empty result shows a toast and the screen stays open; a non-empty result ends the
        // screen with finish.
        if(!StringUtil.isEmpty(result)){
            Intent it = new Intent(this, OneKeyAddDeviceVelravikAliasActivity.class);
            it.putExtra("deviceId", result);
            startActivity(it);
            finish();
            return;
        } else {
            showToast("扫描二维码失败，请重新扫描");
        }

        // Recognition is restarted after an empty result, so scanning goes on after an empty decode.
        mQRCodeView.startSpot();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivOpenFlashLight:
                // false means the light is off now, so this tap turns it on and switches to the
                // selected icon.
                if (!isOpen) {
                    Log.e(TAG, "false");
                    mQRCodeView.openFlashlight();
                    isOpen = true;
                    ivOpenFlashLight.setBackgroundResource(R.drawable.icon_light_selected);
                } else {
                    Log.e(TAG, "true");
                    mQRCodeView.closeFlashlight();
                    isOpen = false;
                    ivOpenFlashLight.setBackgroundResource(R.drawable.icon_light);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop, so it is released whenever the screen is
        // hidden; onStart opens it again.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The flashlight is switched off before the view is destroyed, so it is not left on after
        // the screen closes.
        mQRCodeView.closeFlashlight();
        mQRCodeView.onDestroy();
        super.onDestroy();
    }


}

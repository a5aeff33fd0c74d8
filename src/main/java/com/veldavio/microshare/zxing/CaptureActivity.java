package com.veldavio.microshare.zxing;

import com.veldavio.microshare.module.device.view.add.QRCodeScanActivity;

/**
 * 扫描设备 ID 二维码: 与 QRCodeScanActivity 相同, 扫到后进入设备命名添加
 */
public class CaptureActivity extends QRCodeScanActivity {
}

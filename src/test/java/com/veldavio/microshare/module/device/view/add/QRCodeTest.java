/*
 * Robolectric tests for the two QR-code add paths. The first walks the check, network config and
 * generate screens, decodes the shown bitmap with ZXing through decode, and expects the LAN search
 * next. The second feeds a generated QR image of CLOUD_ID into the scanner view and follows the
 * alias screen. It then polls CloudStore until the binding carries the chosen alias. setUp resets
 * DeviceRun state before each test.
 */
package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.DeviceRun;
import com.veldavio.microshare.zxing.CaptureActivity;
import com.veldavio.microshare.zxing.EncodingUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    private static final String CLOUD_ID = "VRKQR000000000000000000001";

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /** The phone shows the Wi-Fi settings as a QR code that decodes back to {"ssid","psk"}; then the LAN search follows. */
    @Test
    public void generatedCodeCarriesTheWifiSettings() throws Exception {
        QRCodeCheckDeviceActivity check = (QRCodeCheckDeviceActivity) AppRun.open(
                new Intent(RuntimeEnvironment.getApplication(), QRCodeCheckDeviceActivity.class));
        check.findViewById(R.id.tvNext).performClick();
        QRCodeNetworkConfigActivity config = AppRun.next(QRCodeNetworkConfigActivity.class);
        AppRun.type(config, R.id.etWifiName, SimCameras.LAN_SSID);
        AppRun.type(config, R.id.etWifiPwd, SimCameras.LAN_KEY);
        config.findViewById(R.id.tvConnect).performClick();
        QRCodeGenerateActivity generate = AppRun.next(QRCodeGenerateActivity.class);
        // Reads the bitmap straight from the ImageView's drawable, which must be a BitmapDrawable
        // or the cast fails.
        Bitmap code = ((BitmapDrawable) ((ImageView) generate.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        // Compared as exact text, including the space after the comma.
        assertEquals("{\"ssid\":\"SimNet\", \"psk\":\"12345678\"}", decode(code));
        generate.findViewById(R.id.tvScan).performClick();
        AppRun.next(SearchLanDeviceActivity.class);
    }

    /** A scanned device-id code leads to naming the device, which is then bound to the account. */
    @Test
    public void scannedDeviceIdIsNamedAndAdded() throws Exception {
        // A simulated camera must exist under CLOUD_ID before scanning, or the binding has no
        // device to find.
        SimCameras.add(CLOUD_ID, 16);
        DeviceRun.login();
        // The scanner view is handed a generated QR image of CLOUD_ID directly, in place of a
        // camera preview frame.
        CaptureActivity capture = (CaptureActivity) AppRun.open(
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        ((ZBarView) capture.findViewById(R.id.zxingview)).onPreviewFrame(EncodingUtils.createQRCode(CLOUD_ID, 300, 300, null));
        Intent alias = AppRun.nextIntent();
        assertEquals(OneKeyAddDeviceVelravikAliasActivity.class.getName(), alias.getComponent().getClassName());
        assertEquals(CLOUD_ID, alias.getStringExtra("deviceId"));
        OneKeyAddDeviceVelravikAliasActivity name = (OneKeyAddDeviceVelravikAliasActivity) AppRun.open(alias);
        name.findViewById(R.id.alias_name_2).performClick();
        // The alias text is read from the view itself, so the expected value is whatever preset
        // the second choice shows.
        final String preset = ((android.widget.TextView) name.findViewById(R.id.alias_name_2)).getText().toString();
        name.findViewById(R.id.alias_next).performClick();
        AppRun.next(MainActivity.class);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stays null until the binding reaches the cloud store, hence the null check
                // before the alias is compared.
                CloudStore.Device bound = CloudStore.get().device(CLOUD_ID);
                return bound != null && preset.equals(bound.alias);
            }
        });
    }

    /**
     * Decodes a QR bitmap to its text with ZXing. Pixels are copied row by row with a stride equal
     * to the width, turned into luminance, binarised and decoded. A bitmap with no readable code
     * makes QRCodeReader throw, which fails the test.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}

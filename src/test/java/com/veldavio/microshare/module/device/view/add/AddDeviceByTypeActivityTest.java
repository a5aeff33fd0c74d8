/*
 * Drives the add-device menu under Robolectric by clicking each row and checking which activity
 * that click asks to start and with what extras. The click helper performs one click, takes the
 * next intent from AppRun and asserts its target class. It returns the intent so each row check
 * fits in one call. DeviceRun.reset runs before the test.
 */
package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.view.DeviceRun;
import com.veldavio.microshare.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceByTypeActivityTest {

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /** Every row of the add menu opens the screen its code names, with its extras; "more" shows the other rows. */
    @Test
    public void everyRowLeadsWhereItsCodeSays() throws Exception {
        AddDeviceByTypeActivity menu = (AddDeviceByTypeActivity) AppRun.open(
                new Intent(RuntimeEnvironment.getApplication(), AddDeviceByTypeActivity.class));
        // The "more" row must show ll_other as VISIBLE, and the back arrow must hide it as GONE,
        // not INVISIBLE.
        menu.findViewById(R.id.ll_more).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_other).getVisibility());
        menu.findViewById(R.id.ivBackOther).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.ll_other).getVisibility());

        // All six rows open ApConnectActivity with device type 1000. Only deviceaddType tells them
        // apart, and it must equal the row's index here, so ll_mn gives 0 and ll_zcm gives 5.
        // Reordering this array changes the expected values.
        int[] apRows = {R.id.ll_mn, R.id.ll_qj, R.id.ll_batcamera, R.id.ll_doorbell, R.id.ll_my, R.id.ll_zcm};
        for (int i = 0; i < apRows.length; i++) {
            Intent intent = click(menu, apRows[i], ApConnectActivity.class);
            assertEquals(1000, intent.getIntExtra("deviceType", 0));
            // The default of -1 keeps a missing extra from passing for the first row, whose
            // expected value is 0.
            assertEquals(i, intent.getIntExtra("deviceaddType", -1));
        }
        // This row shares the target and device type, but its deviceaddType is not checked.
        assertEquals(1000, click(menu, R.id.llAP, ApConnectActivity.class).getIntExtra("deviceType", 0));
        // The scan row and the 4G row both lead to the QR scanner; only their target is checked.
        click(menu, R.id.llScan, CaptureActivity.class);
        click(menu, R.id.ll_4g, CaptureActivity.class);
        click(menu, R.id.llQRCodeConfig, OneKeyAddDeviceVelravikActivity.class);
        click(menu, R.id.llOneKey, OneKeyChooseDeviceTypeActivity.class);
        // assertEquals with "" fails on null, so the search row must put an empty wifyName extra,
        // not leave it out.
        assertEquals("", click(menu, R.id.llSearchLan, OneKeyAddDeviceVelravikSearchActivity.class).getStringExtra("wifyName"));
        click(menu, R.id.llManual, AddDeviceActivity.class);
    }

    /**
     * Reads one intent per click, so a row that started no activity or several would shift the
     * checks for every row after it.
     */
    private static Intent click(AddDeviceByTypeActivity menu, int id, Class<?> target) throws Exception {
        menu.findViewById(id).performClick();
        Intent intent = AppRun.nextIntent();
        // An intent without a component would throw NullPointerException here instead of failing
        // the assertion.
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }
}

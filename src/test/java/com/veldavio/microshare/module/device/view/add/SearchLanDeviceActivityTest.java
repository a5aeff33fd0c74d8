/*
 * Robolectric test of the LAN device search screen with three simulated cameras, one of them moved
 * to another Wi-Fi network. A camera already in DeviceCacheUtil must show ticked, and the
 * off-network camera must not appear. Tapping an unknown camera must prefill the add screen. That
 * camera must then be listed on the main screen and cached with its reported type. Rows are
 * flattened into one text so their order and tick marks are checked in a single comparison.
 */
package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.view.DeviceRun;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class SearchLanDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /** The cameras on this network are listed (a known one ticked, one on another network not at all); tapping one adds it. */
    @Test
    public void listsCamerasOnTheNetworkAndAddsATappedOne() throws Exception {
        SimCameras.add("VSTG-100001-AAAAA", 16);
        SimCameras.add("VSTG-100002-BBBBB", 22);
        // joinWifi moves this camera off the LAN, so the search must not list it.
        SimCameras.add("VSTG-100003-CCCCC", 16).joinWifi("OtherNet", "x");
        Device known = new Device();
        known.setDeviceId("VSTG-100001-AAAAA");
        known.setDeviceName("Known");
        // Caching this id before login is what makes its row show the tick.
        DeviceCacheUtil.getInstance(RuntimeEnvironment.getApplication()).addOrUpdateDevice(known);
        DeviceRun.login();

        SearchLanDeviceActivity search = (SearchLanDeviceActivity) AppRun.open(
                new Intent(RuntimeEnvironment.getApplication(), SearchLanDeviceActivity.class).putExtra("fromWifiPair", true));
        // Gives the search time to collect replies before the rows are read.
        AppRun.idle(10);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.rvEqu);
        String rows = "";
        View doorbell = null;
        for (View row : DeviceRun.recyclerRows(list)) {
            String id = ((TextView) row.findViewById(R.id.tvEquId)).getText().toString();
            // The tick is detected by the resource id the select icon's drawable was created from.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.ivSelect)).getDrawable()).getCreatedFromResId();
            rows += id + (icon == R.drawable.icon_ok ? " ticked" : "") + "\n";
            if (id.equals("VSTG-100002-BBBBB")) {
                doorbell = row;
            }
        }
        // Exact text: both rows in this order, only the first one ticked, and no row for the third
        // camera.
        assertEquals("VSTG-100001-AAAAA ticked\nVSTG-100002-BBBBB\n", rows);

        doorbell.performClick();
        AddDeviceActivity add = AppRun.next(AddDeviceActivity.class);
        assertEquals("VSTG-100002-BBBBB", ((TextView) add.findViewById(R.id.etEquId)).getText().toString());
        // The camera added with type 22 must show the doorbell type label.
        assertEquals(AppRun.string(R.string.select_doorbell), ((TextView) add.findViewById(R.id.tvEquType)).getText().toString());
        AppRun.type(add, R.id.etEquPwd, "a123");
        DeviceRun.click(add, R.id.tvOperator);
        final MainActivity main = AppRun.next(MainActivity.class);
        final String name = SimCameras.find("VSTG-100002-BBBBB").getName();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches name|id|, so both the camera's reported name and its id must be in the
                // row.
                return DeviceRun.listRows(main).contains(name + "|VSTG-100002-BBBBB|");
            }
        });
        // The cache must keep the type the camera reported.
        assertEquals(22, DeviceCacheUtil.getInstance(main).getDevice("VSTG-100002-BBBBB").getDeviceType());
        assertFalse(DeviceRun.listRows(main).contains("VSTG-100003-CCCCC"));
    }
}

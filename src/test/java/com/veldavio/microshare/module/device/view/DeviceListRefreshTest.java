package com.veldavio.microshare.module.device.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.model.entity.WifiModel;
import com.veldavio.microshare.module.device.view.setting.DeviceSettingsActivity;
import com.veldavio.microshare.module.device.view.setting.UserSettingActivity;
import com.veldavio.microshare.module.device.view.setting.WifiSettingActivity;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class DeviceListRefreshTest {

    private static final String LOCAL_ID = "VSTK-500001-AAAAA";

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /**
     * After the camera's password is changed in its settings the list connects it again with the new
     * one; after its network is changed the list still shows it once, online on the new network.
     */
    @Test
    public void listReconnectsTheCameraAfterAPasswordOrWifiChange() throws Exception {
        final SimCamera camera = SimCameras.add(LOCAL_ID, 16);
        camera.seeNetwork("Upstairs", "upstairs-key", 4, 60, 11);
        Device cached = new Device();
        cached.setDeviceId(LOCAL_ID);
        cached.setDeviceName("Hall");
        cached.setDeviceType(16);
        cached.setDeviceMgrUser("admin");
        cached.setDeviceMgrUserPwd("a123");
        DeviceCacheUtil.getInstance(RuntimeEnvironment.getApplication()).addOrUpdateDevice(cached);
        final MainActivity main = DeviceRun.login();
        final String online = DeviceRun.string(R.string.device_status_online);
        waitForRow(main, "Hall|" + LOCAL_ID + "|" + online);
        final Device listed = SystemValue.mDNDeviceList.get(0).getOldDevice();
        final long first = listed.getUserId();

        // The password, in the settings as the live screens open them.
        Activity user = setting(listed, R.id.llUser, UserSettingActivity.class);
        waitForText(user, R.id.etPwd, "a123");
        ((EditText) user.findViewById(R.id.etPwd)).setText("abc123");
        user.findViewById(R.id.tvOperator).performClick();
        assertEquals(MainActivity.class.getName(), DeviceRun.nextIntent().getComponent().getClassName());
        DeviceRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed.getUserId() != first && DeviceRun.listRows(main).contains("|" + online);
            }
        });
        assertEquals("abc123", listed.getDeviceMgrUserPwd());

        // The network.
        final Activity wifi = setting(listed, R.id.llWifi, WifiSettingActivity.class);
        final ListView networks = (ListView) wifi.findViewById(R.id.lvWifi);
        DeviceRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return networks.getAdapter() != null && networks.getAdapter().getCount() == 2;
            }
        });
        int row = "Upstairs".equals(((WifiModel) networks.getAdapter().getItem(0)).getSsid()) ? 0 : 1;
        networks.performItemClick(null, row, row);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPwd)).setText("upstairs-key");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConnect).performClick();
        assertEquals(MainActivity.class.getName(), DeviceRun.nextIntent().getComponent().getClassName());
        assertEquals("Upstairs", camera.getJoinedSsid());
        AppRun.idle(1);
        assertEquals("Hall|" + LOCAL_ID + "|" + online + "\n", DeviceRun.listRows(main));
    }

    private static <T extends Activity> T setting(Device device, int row, Class<T> type) throws Exception {
        SystemValue.shix_devicetype = 10;
        Activity hub = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class)
                .putExtra("device", device));
        hub.findViewById(row).performClick();
        return DeviceRun.next(type);
    }

    private static void waitForRow(final MainActivity main, final String text) throws Exception {
        DeviceRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceRun.listRows(main).contains(text);
            }
        });
    }

    private static void waitForText(final Activity screen, final int id, final String text) throws Exception {
        DeviceRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }
}

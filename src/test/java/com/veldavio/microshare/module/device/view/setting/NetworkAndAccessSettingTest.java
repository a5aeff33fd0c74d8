/*
 * Drives the user and Wi-Fi settings screens of a P2P camera under Robolectric and checks them
 * against a simulated camera from SimCameras. Each screen is reached from the settings hub through
 * SettingsRun. Each test starts from SettingsRun.reset, which clears the cloud store, the
 * simulated cameras and the app's device statics, so tests share no devices. The password test
 * checks the refusal rules, then checks that a save reaches the camera, the in-memory device list
 * and the device cache. The Wi-Fi tests check joining a scanned network, and that an empty
 * password for a secured network leaves the screen open.
 */
package com.veldavio.microshare.module.device.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndAccessSettingTest {

    /**
     * JUnit builds a new instance for each test, so this holds the default zone as it was before
     * each test ran.
     */
    private final TimeZone phoneZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        SettingsRun.reset();
    }

    @After
    public void tearDown() {
        // Puts the captured zone back, so a zone set during a test cannot carry over into later
        // tests.
        TimeZone.setDefault(phoneZone);
    }

    @Test
    public void theDevicePasswordFollowsItsRulesAndOnSaveTheListAndCacheHoldIt() throws Exception {
        Device device = SettingsRun.p2p(16);
        // The list is cleared by reset, so this device sits at index 0, where the saved password
        // is read back at the end.
        SystemValue.shixDevicesArray.add(device);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llUser, UserSettingActivity.class);
        // Waiting for the stored password "a123" to appear makes sure the screen has finished
        // loading before the field is typed over.
        AppRun.waitForText(screen, R.id.etPwd, "a123");
        assertEquals("admin", AppRun.text(screen, R.id.etUser));

        // Each pair holds a refused password and the name of the string resource whose text the
        // toast must show: empty, letters only, digits only, and one with a symbol.
        String[][] refused = {{"", "hint_pwd"}, {"abcdef", "weak_passowrd_tips"}, {"123456", "weak_passowrd_tips"},
                {"abc12#", "user_pwd_no_show"}};
        for (String[] r : refused) {
            AppRun.type(screen, R.id.etPwd, r[0]);
            screen.findViewById(R.id.tvOperator).performClick();
            // The resource name serves only as the assertion message; the expected text is looked
            // up by that name through getIdentifier.
            assertEquals(r[1], AppRun.string(screen.getResources().getIdentifier(r[1], "string",
                    screen.getPackageName())), ShadowToast.getTextOfLatestToast());
            // A refused password must never reach the camera, which still holds the one set up by
            // SettingsRun.p2p.
            assertEquals("a123", camera.getPassword());
        }

        AppRun.type(screen, R.id.etPwd, "abc123");
        screen.findViewById(R.id.tvOperator).performClick();
        AppRun.waitForToast(AppRun.string(R.string.change_password_success));
        assertTrue(camera.checkLogin("admin", "abc123"));
        assertEquals("abc123", SystemValue.shixDevicesArray.get(0).getDeviceMgrUserPwd());
        assertEquals("abc123", DeviceCacheUtil.getInstance(screen).getDevice(SettingsRun.P2P_ID)
                .getDeviceMgrUserPwd());
        // After a successful change the app starts the main screen, which Robolectric records as
        // the next started activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wifiShowsTheCurrentNetworkAndTheScanAndTheCameraJoinsTheChosenOne() throws Exception {
        Device device = SettingsRun.p2p(16);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        // Adds a second network to the camera's scan, so there is one to choose besides the
        // camera's current network.
        camera.seeNetwork("Upstairs", "upstairs-key", 4, 60, 11);
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llWifi, WifiSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvSsid, SimCameras.LAN_SSID);
        ListView list = (ListView) screen.findViewById(R.id.lvWifi);
        // The test waits for two rows so that the added network can be in the list.
        AppRun.waitForRows(list, 2);

        // Walks the adapter until it finds the row whose WifiModel SSID is the added network, so
        // the row's position is not assumed.
        int row = 0;
        while (!"Upstairs".equals(((com.veldavio.microshare.module.device.model.entity.WifiModel) list.getAdapter()
                .getItem(row)).getSsid())) {
            row++;
        }
        list.performItemClick(null, row, row);
        // Picking a row shows its SSID at once, before anything is sent to the camera.
        assertEquals("Upstairs", AppRun.text(screen, R.id.tvSsid));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConnect);
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPwd)).setText("upstairs-key");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConnect).performClick();
        // Joining a network is asynchronous, so the test polls the simulated camera until it
        // reports the chosen SSID.
        AppRun.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Upstairs".equals(camera.getJoinedSsid());
            }
        });
        Intent next = AppRun.nextIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(camera.getJoinedSsid() == null);
    }

    @Test
    public void wifiWithNoPasswordForASecuredNetworkStaysOnTheScreen() throws Exception {
        Device device = SettingsRun.p2p(16);
        Activity screen = SettingsRun.row(SettingsRun.hub(device), R.id.llWifi, WifiSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvSsid, SimCameras.LAN_SSID);
        ListView list = (ListView) screen.findViewById(R.id.lvWifi);
        AppRun.waitForRows(list, 1);
        // Row 0 is taken to be a secured network, so connecting with the password field left empty
        // must be refused.
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConnect).performClick();
        // Lets pending work run before the checks, so that any activity start caused by the click
        // would be seen.
        AppRun.idle(6);
        assertEquals(AppRun.string(R.string.wifi_set_pwd_no_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

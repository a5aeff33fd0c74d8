/*
 * Exercises ApSettingActivity, which sends a home network to a camera over its hotspot, against a
 * simulated camera listening on a local port. The first test chooses the LAN from the camera's
 * scan and follows ApConfigActivity until the main screen is started. It then checks that the
 * camera joined the LAN and that the cloud store bound it to the logged-in account. The second
 * test points the app at a closed port and waits for the failure toast. openSetting registers and
 * reconnects an AP device through DeviceManager before opening the screen, and CommonUtil.AP_PORT
 * is saved and restored around each test.
 */
package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.tools.CommonUtil;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.view.DeviceRun;
import com.veldavio.microshare.util.DeviceManager;

import java.util.concurrent.Callable;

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
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class ApSettingActivityTest {

    private static final String CAMERA_ID = "VRKAP00000000000000000001";
    /**
     * The port value from before the test, put back in tearDown.
     */
    private int apPort;

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
        apPort = CommonUtil.AP_PORT;
    }

    @After
    public void tearDown() {
        CommonUtil.AP_PORT = apPort;
    }

    /** AP setup: the camera's Wi-Fi scan is listed, the chosen network goes to its page, it reboots onto it and is bound. */
    @Test
    public void cameraInApModeGetsTheNetworkAndIsAdded() throws Exception {
        final SimCamera camera = SimCameras.add(CAMERA_ID, 16);
        // The camera then reports two networks, the LAN and Neighbour, hence two rows.
        camera.seeNetwork("Neighbour", "other", 4, 60, 11);
        CommonUtil.AP_PORT = camera.startAp(0);
        DeviceRun.login();

        ApSettingActivity setting = openSetting();
        ListView wifi = (ListView) setting.findViewById(R.id.lvWifi);
        AppRun.waitForRows(wifi, 2);
        // The row order is not fixed, so the LAN row is found by SSID. String.valueOf turns a null
        // SSID into "null" instead of throwing.
        int row = -1;
        for (int i = 0; i < 2; i++) {
            if (SimCameras.LAN_SSID.equals(String.valueOf(((com.veldavio.microshare.module.device.model.entity.WifiModel)
                    wifi.getAdapter().getItem(i)).getSsid()))) {
                row = i;
            }
        }
        // Choosing the row fills tvSsid, so only the password has to be typed.
        wifi.performItemClick(null, row, 0);
        assertEquals(SimCameras.LAN_SSID, ((TextView) setting.findViewById(R.id.tvSsid)).getText().toString());
        AppRun.type(setting, R.id.tvSsidPwd, SimCameras.LAN_KEY);
        setting.findViewById(R.id.tvNext).performClick();

        Intent config = AppRun.nextIntent();
        assertEquals(ApConfigActivity.class.getName(), config.getComponent().getClassName());
        // DNUUID carries the simulated camera's id, not the id of the Device built in openSetting.
        assertEquals(CAMERA_ID, config.getStringExtra("DNUUID"));
        AppRun.open(config);
        // The screen checks every 5 s of its own (real-time) countdown, from 15 s on.
        for (int i = 0; i < 600 && !MainActivity.class.getName().equals(nextName()); i++) {
            AppRun.idle(1);
            Thread.sleep(50);
        }
        assertEquals(SimCameras.LAN_SSID, camera.getJoinedSsid());
        CloudStore.Device bound = CloudStore.get().device(CAMERA_ID);
        // The bound device must belong to the user id of DeviceRun.ACCOUNT.
        assertEquals(CloudStore.get().user(DeviceRun.ACCOUNT).userId, bound.ownerId);
        // No name is typed in this path, and the alias is expected to be "Camera".
        assertEquals("Camera", bound.alias);
    }

    /** A camera that stops answering while the network is sent: the wait ends with a message. */
    @Test
    public void aCameraThatStopsAnsweringEndsTheWait() throws Exception {
        // A working hotspot is started first so openSetting can connect; the port is moved only
        // afterwards.
        CommonUtil.AP_PORT = SimCameras.add(CAMERA_ID, 16).startAp(0);
        DeviceRun.login();
        ApSettingActivity setting = openSetting();
        // Binds a free port, records it and closes the socket, so the app's next connection goes
        // to a port nobody listens on.
        java.net.ServerSocket gone = new java.net.ServerSocket(0);
        CommonUtil.AP_PORT = gone.getLocalPort();
        gone.close();
        // The SSID is typed directly instead of chosen from the list.
        AppRun.type(setting, R.id.tvSsid, SimCameras.LAN_SSID);
        AppRun.type(setting, R.id.tvSsidPwd, SimCameras.LAN_KEY);
        setting.findViewById(R.id.tvNext).performClick();
        // The dialog shown right after Next is taken as the wait dialog.
        final Dialog wait = ShadowDialog.getLatestDialog();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf covers the case where no toast has been shown yet. The wait ends
                // only when the dialog is gone and the toast begins with "config failed".
                return !wait.isShowing() && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("config failed");
            }
        });
    }

    /** What the AP live view does before it opens the settings: a session on the camera's hotspot. */
    private static ApSettingActivity openSetting() throws Exception {
        // The same Device object goes to DeviceManager, which creates and then reconnects it, and
        // into the "device" extra of the screen.
        Device ap = new Device();
        ap.setDeviceId("HSL-536863-NPHTG");
        ap.setDeviceMgrUser("admin");
        ap.setDeviceMgrUserPwd("a123");
        ap.setDeviceType(39);
        DeviceManager.getInstance().CreateAPDevice(ap);
        DeviceManager.getInstance().reConnectAPDevice(ap);
        return (ApSettingActivity) AppRun.open(
                new Intent(RuntimeEnvironment.getApplication(), ApSettingActivity.class).putExtra("device", ap));
    }

    private static String nextName() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so this gives each
        // started activity once and returns null when none is left.
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}

/*
 * Walks the hotspot add path against a simulated camera. ApConnectActivity sends the user to the
 * system Wi-Fi settings, and once the phone reports the camera's hotspot SSID the screen finishes.
 * The main screen is then taken through a full pause-to-resume cycle and must open the camera's
 * live view. That screen's dialog leads to ApSettingActivity listing the networks the camera sees.
 * CommonUtil.AP_PORT is a static the test overwrites with the simulated camera's port, so it is
 * saved before and restored after the test, and the simulated cameras are cleared. phoneOn fakes
 * the phone's current network through Robolectric's Wi-Fi shadows.
 */
package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elneren.tools.CommonUtil;
import com.veldavio.microshare.AppRun;
import com.velravik.video.NDNCameraLiveActivity;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.WifiModel;
import com.veldavio.microshare.module.device.view.DeviceRun;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class ApConnectActivityTest {

    private static final String CAMERA_ID = "VRKAP00000000000000000002";
    /**
     * Holds CommonUtil.AP_PORT as it was before the test, so tearDown can put it back after the
     * test points it at the simulated hotspot.
     */
    private int apPort;

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
        apPort = CommonUtil.AP_PORT;
    }

    @After
    public void tearDown() {
        // Restores the static port and empties the simulated camera list, so a later test does not
        // reach this test's hotspot.
        CommonUtil.AP_PORT = apPort;
        SimCameras.clear();
    }

    /** Joining the camera's hotspot leads back to the list, which opens its AP live view, whose offer opens the setup with the camera's networks. */
    @Test
    public void joinedHotspotLeadsThroughTheLiveViewToTheSetup() throws Exception {
        SimCamera camera = SimCameras.add(CAMERA_ID, 16);
        // Adds a second network to the camera's view, so the setup list later waits for exactly
        // two rows: Neighbour and the LAN.
        camera.seeNetwork("Neighbour", "other", 4, 60, 11);
        // startAp is given 0 and the port it returns is what the app is told to use. The app
        // therefore connects wherever the simulated hotspot is listening.
        CommonUtil.AP_PORT = camera.startAp(0);
        // The phone starts on the home LAN, so the later switch to the hotspot SSID is a change
        // the connect screen can tell apart.
        phoneOn(SimCameras.LAN_SSID);
        MainActivity main = DeviceRun.login();

        // Built with a controller rather than opened through AppRun, so the test can pause and
        // resume it by hand around the visit to the Wi-Fi settings.
        ActivityController<ApConnectActivity> connect = Robolectric.buildActivity(ApConnectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApConnectActivity.class)
                        .putExtra("deviceType", 1000).putExtra("deviceaddType", 0)).setup();
        connect.get().findViewById(R.id.tvNext).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, AppRun.nextIntent().getAction());
        // In the phone's Wi-Fi settings the user joins the camera's hotspot, then comes back.
        connect.pause();
        phoneOn(camera.getApSsid());
        connect.resume();
        final Activity connectScreen = connect.get();
        // Polls until the screen finishes instead of checking once, because finishing need not
        // happen within resume itself.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connectScreen.isFinishing();
            }
        });
        connect.pause().stop().destroy();

        // The device list shows again and opens the camera's AP live view.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Takes the main screen through the full pause, stop, restart, start and resume sequence
        // by hand, as when it comes back to the front. The next intent it starts must be the live
        // view, carrying the hotspot SSID in apnowssid.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        Intent liveIntent = AppRun.nextIntent();
        assertEquals(NDNCameraLiveActivity.class.getName(), liveIntent.getComponent().getClassName());
        assertEquals(camera.getApSsid(), liveIntent.getStringExtra("apnowssid"));
        ActivityController<NDNCameraLiveActivity> live = Robolectric.buildActivity(NDNCameraLiveActivity.class, liveIntent).setup();
        // The check for tvRestart tells the wanted dialog apart from any other dialog the live
        // view shows first.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.tvRestart) != null;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.tvRestart).performClick();

        ApSettingActivity setting = AppRun.next(ApSettingActivity.class);
        ListView wifi = (ListView) setting.findViewById(R.id.lvWifi);
        AppRun.waitForRows(wifi, 2);
        // Joins the SSIDs as "name;" so the check accepts the two rows in either order. The
        // trailing semicolon stops a match on an SSID that only begins with the expected name.
        String ssids = "";
        for (int i = 0; i < 2; i++) {
            ssids += ((WifiModel) wifi.getAdapter().getItem(i)).getSsid() + ";";
        }
        assertTrue(ssids, ssids.contains("Neighbour;") && ssids.contains(SimCameras.LAN_SSID + ";"));
        // Ends the live view, which stays alive otherwise.
        live.pause().stop().destroy();
    }

    /** The phone is on the named network. */
    static void phoneOn(String ssid) {
        // Builds a WifiInfo carrying only the SSID and installs it as the WifiManager's connection
        // info, so the app's query for the current network returns this name.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setConnectionInfo(info);
    }
}

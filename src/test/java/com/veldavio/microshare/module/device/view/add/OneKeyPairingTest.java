/*
 * Robolectric test that drives the one-key (sound/smartlink) add flow from start to finish against
 * a simulated camera left in pairing mode. It walks the screens in order: device type choice,
 * check, Wi-Fi entry, sound send, Wi-Fi pair, LAN search and add. Each next screen is taken from
 * AppRun.next, so a change in screen order breaks the chain at the first mismatch. Simulated
 * cameras and login state are shared through SimCameras and DeviceRun, which setUp resets so the
 * test starts clean.
 */
package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.DeviceRun;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class OneKeyPairingTest {

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /** Sound/smartlink pairing: the camera in pairing mode hears the Wi-Fi settings, joins, is found on the LAN and added. */
    @Test
    public void pairedCameraIsFoundAndAdded() throws Exception {
        // The type 16 given here is the value the pairing intent must carry later on.
        final SimCamera camera = SimCameras.add("VSTH-200001-AAAAA", 16);
        camera.startPairing();
        DeviceRun.login();

        OneKeyChooseDeviceTypeActivity choose = (OneKeyChooseDeviceTypeActivity) AppRun.open(
                new Intent(RuntimeEnvironment.getApplication(), OneKeyChooseDeviceTypeActivity.class));
        choose.findViewById(R.id.llCamera).performClick();
        OneKeyCheckDeviceActivity check = AppRun.next(OneKeyCheckDeviceActivity.class);
        check.findViewById(R.id.tvNext).performClick();
        OneKeyNetworkConfigActivity config = AppRun.next(OneKeyNetworkConfigActivity.class);
        AppRun.type(config, R.id.etWifiName, SimCameras.LAN_SSID);
        AppRun.type(config, R.id.etWifiPwd, SimCameras.LAN_KEY);
        config.findViewById(R.id.tvConnect).performClick();
        OneKeySendSoundActivity sound = AppRun.next(OneKeySendSoundActivity.class);
        sound.findViewById(R.id.tvConfirm).performClick();
        // The pairing screen is not opened through AppRun but built from this captured intent, so
        // the test keeps its controller.
        Intent pair = AppRun.nextIntent();
        assertEquals(16, pair.getIntExtra("deviceType", 0));
        // Kept to end it as Android does once it has finished (its smartlink task runs until then).
        ActivityController<OneKeyWifiPairActivity> pairing = Robolectric.buildActivity(OneKeyWifiPairActivity.class, pair).setup();
        // Polls until the simulated camera reports that it heard the settings and joined the
        // network.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.isPaired();
            }
        });
        assertEquals(SimCameras.LAN_SSID, camera.getJoinedSsid());

        SearchLanDeviceActivity search = AppRun.next(SearchLanDeviceActivity.class);
        // The pairing screen must have finished itself on moving to the LAN search. Its lifecycle
        // is then ended by hand so its task stops before the search list is read.
        assertTrue(pairing.get().isFinishing());
        pairing.pause().stop().destroy();
        // Lets the LAN search run before its first row is read.
        AppRun.idle(10);
        View row = DeviceRun.recyclerRows((RecyclerView) search.findViewById(R.id.rvEqu)).get(0);
        assertEquals("VSTH-200001-AAAAA", ((TextView) row.findViewById(R.id.tvEquId)).getText().toString());
        row.performClick();
        AddDeviceActivity add = AppRun.next(AddDeviceActivity.class);
        AppRun.type(add, R.id.etEquPwd, "a123");
        DeviceRun.click(add, R.id.tvOperator);
        final MainActivity main = AppRun.next(MainActivity.class);
        final String online = AppRun.string(R.string.device_status_online);
        // Rows read back as name|id|status, so this matches the id followed by the online text. It
        // is polled because the status only arrives after the app logs in to the camera.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceRun.listRows(main).contains("|VSTH-200001-AAAAA|" + online);
            }
        });
    }
}

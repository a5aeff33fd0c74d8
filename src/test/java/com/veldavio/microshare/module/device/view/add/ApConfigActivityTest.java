package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.DeviceRun;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class ApConfigActivityTest {

    private static final String CAMERA_ID = "VRKAP00000000000000000003";

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /**
     * A camera that got a wrong password never comes online: the checks report it offline and at the
     * end of the countdown the screen gives up and returns to the main screen. The countdown ticks on
     * its own thread in real seconds, so the test moves it on to its 94th second instead of waiting.
     */
    @Test
    public void cameraThatStaysOfflineTimesOutToTheMainScreen() throws Exception {
        SimCameras.add(CAMERA_ID, 16).joinWifi(SimCameras.LAN_SSID, "wrong-key");
        DeviceRun.login();
        ApConfigActivity config = (ApConfigActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(),
                ApConfigActivity.class).putExtra("DNUUID", CAMERA_ID).putExtra("WIFISSID1", SimCameras.LAN_SSID)
                .putExtra("WIFIPWD1", "wrong-key"));
        Field elapsed = ApConfigActivity.class.getDeclaredField("timeCountA");
        elapsed.setAccessible(true);
        elapsed.setInt(config, 94);

        assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        assertTrue(config.isFinishing());
        assertEquals(AppRun.string(R.string.ap_cinfig_show_9), ShadowToast.getTextOfLatestToast());
        String log = ((TextView) config.findViewById(R.id.tv_status_show)).getText().toString();
        assertTrue(log, log.contains(AppRun.string(R.string.ap_cinfig_show_4)));
        assertNull(CloudStore.get().device(CAMERA_ID));
    }
}

/*
 * Checks the time zone screen for a P2P camera and for a platform camera, with zones read from and
 * written to setting group 8214 of a simulated camera. Zones are counted in seconds east of UTC:
 * 28800 is eight hours east and shows as the Beijing entry, while -18000 is five hours west and
 * -28800 eight hours west. Each test opens the screen from the hub, changes the zone, waits for
 * the screen to finish, and then reopens it to check the value loaded back. The phone's default
 * zone is saved and restored around each test because one test changes it.
 */
package com.veldavio.microshare.module.device.view.setting;

import static com.veldavio.microshare.AppRun.string;
import static com.veldavio.microshare.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elneren.tools.CommonUtil;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneSettingActivityTest {

    /**
     * Captured after reset in setUp, so it is the zone in force as each test begins.
     */
    private TimeZone phoneZone;

    @Before
    public void setUp() {
        SettingsRun.reset();
        phoneZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(phoneZone);
    }

    /**
     * Polls until the screen finishes itself, which it is expected to do after a save or a sync.
     */
    private static void waitFinished(final Activity screen) throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void aP2PCameraShowsAndKeepsItsZoneAndTimeServer() throws Exception {
        Device device = SettingsRun.p2p(16);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        // Seeds the camera so the screen must open with this zone and server rather than with any
        // default.
        camera.param(8214).put("timezone", 28800).put("ntp_svr", "time.windows.com");
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llTimeZone, TimeZoneSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvTimeZone, string(R.string.date_beijing));
        assertEquals("time.windows.com", text(screen, R.id.tvNtpServer));
        assertTrue(((SwitchView) screen.findViewById(R.id.svAuto)).isOpened());

        // a half-hour zone, then another time server
        screen.findViewById(R.id.llTimeZone).performClick();
        // Entry 20 of the zone list is the one that yields the 19800 checked below: 5 * 3600 +
        // 1800, or five and a half hours east.
        AppRun.pick(20);
        screen.findViewById(R.id.llNtpServer).performClick();
        AppRun.pick(1);
        screen.findViewById(R.id.tvOperator).performClick();
        AppRun.waitForToast(string(R.string.date_setting_success));
        waitFinished(screen);
        assertEquals(19800, camera.param(8214).getInt("timezone"));
        // The camera receives the text of the picked server entry, not its list index.
        assertEquals(string(R.string.date_ntp_server_time_kriss_re_kr), camera.param(8214).getString("ntp_svr"));

        // Reopening reads the saved 19800 back from the camera and shows it as the Calcutta entry.
        Activity again = SettingsRun.row(hub, R.id.llTimeZone, TimeZoneSettingActivity.class);
        AppRun.waitForText(again, R.id.tvTimeZone, string(R.string.date_calcutta));
        assertEquals(string(R.string.date_ntp_server_time_kriss_re_kr), text(again, R.id.tvNtpServer));
    }

    @Test
    public void syncToPhoneTimeSendsThePhonesZoneEastPositive() throws Exception {
        // With the phone at GMT+08:00, the value expected from a sync is 8 * 3600 = 28800.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Device device = SettingsRun.p2p(16);
        final SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        camera.param(8214).put("timezone", -18000);
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llTimeZone, TimeZoneSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvTimeZone, string(R.string.date_eastern_time));

        screen.findViewById(R.id.tvLocTime).performClick();
        // Sync sends the phone's zone as east-positive seconds, replacing the camera's -18000.
        SettingsRun.waitForParam(camera, 8214, "timezone", 28800);
        // The camera's clock, in seconds, must also be set to within two seconds of the phone's
        // clock.
        assertTrue(Math.abs(camera.now() - System.currentTimeMillis() / 1000) <= 2);
        waitFinished(screen);

        Activity again = SettingsRun.row(hub, R.id.llTimeZone, TimeZoneSettingActivity.class);
        AppRun.waitForText(again, R.id.tvTimeZone, string(R.string.date_beijing));
    }

    @Test
    public void aPlatformCameraShowsAndKeepsItsZone() throws Exception {
        SimCamera camera = SettingsRun.dn(21);
        camera.param(8214).put("timezone", -28800);
        // The hub is opened without extras and finds the platform camera in the list that
        // SettingsRun.dn filled.
        Activity hub = SettingsRun.hub();
        Activity screen = SettingsRun.row(hub, R.id.llTimeZone, TimeZoneSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvTimeZone, string(R.string.date_pacific_time));
        // Sync to phone time is hidden for a platform camera.
        assertTrue(!SettingsRun.shown(screen, R.id.tvLocTime));

        screen.findViewById(R.id.llTimeZone).performClick();
        // Entry 14 gives 7200, two hours east, which the reopened screen shows as the Athens
        // entry.
        AppRun.pick(14);
        screen.findViewById(R.id.tvOperator).performClick();
        SettingsRun.waitForParam(camera, 8214, "timezone", 7200);
        waitFinished(screen);
        // The saved zone is also kept in a shared value keyed by the camera ID, which returns 0
        // when the key is absent.
        assertEquals(7200, CommonUtil.GetCommonShareIntValue(RuntimeEnvironment.getApplication(),
                "common.tz" + SettingsRun.DN_ID, 0));

        Activity again = SettingsRun.row(hub, R.id.llTimeZone, TimeZoneSettingActivity.class);
        AppRun.waitForText(again, R.id.tvTimeZone, string(R.string.date_athens));
    }
}

/*
 * Simulates a process restart after a cloud device and a manually added local camera are listed.
 * The test leaves the main screen with two Back presses and clears the statics a dead process
 * loses. It then drains screens already started and launches the app from its launcher intent. It
 * checks that the saved cloud list is loaded before the main screen opens, and that both devices
 * come back online.
 */
package com.veldavio.microshare.module.device.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class DeviceListRestartTest {

    /**
     * Longer than 20 characters, so treated as a cloud id; LOCAL_ID has three dash-separated
     * parts.
     */
    private static final String CLOUD_ID = "VRKKEEP000000000000000001";
    private static final String LOCAL_ID = "VSTJ-400001-AAAAA";

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /** Leaving with Back twice saves the account's list; after a restart the saved list and the device cache come back. */
    @Test
    public void listSurvivesARestart() throws Exception {
        long owner = DeviceRun.registerUser(DeviceRun.ACCOUNT);
        CloudStore.get().addDevice(owner, CLOUD_ID, "Attic", 16);
        // The cloud id is also registered with SimCameras so that device can come online.
        SimCameras.add(CLOUD_ID, 16);
        SimCameras.add(LOCAL_ID, 16);
        final MainActivity main = DeviceRun.login();
        // Add menu, then manual entry, then the form, the same path a user takes.
        main.findViewById(R.id.ivAdd).performClick();
        AppRun.next(com.veldavio.microshare.module.device.view.add.AddDeviceByTypeActivity.class)
                .findViewById(R.id.llManual).performClick();
        Activity add = AppRun.next(com.veldavio.microshare.module.device.view.add.AddDeviceActivity.class);
        AppRun.type(add, R.id.etEquName, "Cellar");
        AppRun.type(add, R.id.etEquId, LOCAL_ID);
        AppRun.type(add, R.id.etEquPwd, "a123");
        DeviceRun.click(add, R.id.tvOperator);
        final MainActivity back = AppRun.next(MainActivity.class);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String rows = DeviceRun.listRows(back);
                return rows.contains("Attic|" + CLOUD_ID) && rows.contains("Cellar|" + LOCAL_ID);
            }
        });
        // Two Back presses are the exit path the test relies on to save the list.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The process ends: its statics go, the preferences stay.
        SystemValue.mDNDeviceList.clear();
        DeviceRun.dropDeviceCache();
        // Drains the started-activity queue so that nextIntent below returns what the launch
        // screen starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops screens started before the restart
        }

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = AppRun.open(launch);
        Intent next = AppRun.nextIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The saved list is back before the platform is asked.
        assertEquals(1, SystemValue.mDNDeviceList.size());
        assertEquals("Attic", SystemValue.mDNDeviceList.get(0).getDnDevice().getAlias());
        final MainActivity restarted = (MainActivity) AppRun.open(next);
        final String online = AppRun.string(R.string.device_status_online);
        // After the restart, both rows must reach the online status.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String rows = DeviceRun.listRows(restarted);
                return rows.contains("Attic|" + CLOUD_ID + "|" + online) && rows.contains("Cellar|" + LOCAL_ID + "|" + online);
            }
        });
    }
}

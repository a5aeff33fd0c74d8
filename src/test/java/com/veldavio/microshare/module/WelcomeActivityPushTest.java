/*
 * Checks a launch from a tap on a doorbell push notification. A launch intent carrying deviceid
 * and devicetime reaches MainActivity, and only a push sent recently also opens
 * DoorbellNotifyActivity. Before either tap, the account is signed in and the doorbell is known to
 * both CloudStore and SimCameras.
 */
package com.veldavio.microshare.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.MessagesSetup;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.view.live.DoorbellNotifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityPushTest {

    private static final String BELL = "DNBELL000000000000000001";

    @Before
    public void setUp() {
        MessagesSetup.reset();
    }

    /** The app as a tap on a doorbell push notification starts it: the launcher with the push's data. */
    private static MainActivity tapPush(long sentSecondsAgo) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("deviceid", BELL);
        launch.putExtra("devicetime", String.valueOf(System.currentTimeMillis() / 1000 - sentSecondsAgo));
        AppRun.open(launch);
        return AppRun.next(MainActivity.class);
    }

    @Test
    public void aFreshDoorbellPushRingsTheDoorbellScreenAStaleOneOnlyOpensTheApp() throws Exception {
        CloudStore.User alice = MessagesSetup.account("alice@example.com");
        SimCameras.add(BELL, 22);
        CloudStore.get().addDevice(alice.userId, BELL, "Front door", 22);
        MessagesSetup.login("alice@example.com");

        final MainActivity stale = tapPush(400);
        // the list rings a kept push as soon as it shows the device
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.describe(stale).contains("Front door");
            }
        });
        AppRun.idle(1);
        // Null means no activity started after the device appeared in the list. So a push 400
        // seconds old opened only the main screen.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tapPush(10);
        DoorbellNotifyActivity ring = AppRun.next(DoorbellNotifyActivity.class);
        assertFalse(ring.isFinishing());
        assertEquals("BAT_DOORBELL fcm door call", ((TextView) ring.findViewById(R.id.tvAlarmMsg)).getText().toString());
    }
}

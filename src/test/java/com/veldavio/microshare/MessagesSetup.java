package com.veldavio.microshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elneren.tools.SystemValue;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

/** Puts accounts and cameras in the stand-in cloud and logs in through the app's own screens. */
public final class MessagesSetup {

    public static final String PASSWORD = "secret1";

    private MessagesSetup() {
    }

    /** A clean cloud, no cameras, and none of the app's static device state from an earlier test. */
    public static void reset() {
        CloudStore.get().reset();
        SimCameras.clear();
        SystemValue.mDNDeviceList.clear();
        SystemValue.isLonginForAP = 0;
        SystemValue.shix_position = 0;
        SystemValue.shix_devicetype = 10;
        SystemValue.RecivePushId = "";
        SystemValue.ReciveMessage = "";
    }

    public static CloudStore.User account(String account) {
        return CloudStore.get().register(account, PlatformSupport.md5(PASSWORD));
    }

    /** A platform camera of the owner, simulated and online. */
    public static void camera(CloudStore.User owner, String deviceId, String alias) {
        SimCameras.add(deviceId, 16);
        CloudStore.get().addDevice(owner.userId, deviceId, alias, 16);
    }

    /** From the launcher: types the account on the login screen and returns the main screen. */
    public static Activity login(String account) throws Exception {
        final Activity screen = AppRun.start();
        ((EditText) screen.findViewById(R.id.etAccount)).setText(account);
        ((EditText) screen.findViewById(R.id.etPwd)).setText(PASSWORD);
        screen.findViewById(R.id.tvLogin).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        return AppRun.follow(screen);
    }

    /** Lets app time pass, a tenth of a second at a time, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("condition not met in time", AppRun.until(200, Duration.ofMillis(100), 50, condition));
    }

    /** The screen goes to the background, as when it opens another one. */
    public static void leave(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
    }

    /** The screen comes back to the front, as when the one it opened is closed. */
    public static void comeBack(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
    }

    /** Opens the next screen the app started. */
    public static Activity next() throws Exception {
        return AppRun.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

package com.veldavio.microshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elneren.tools.SystemValue;
import com.velravik.sdk.platform.cache.UserCache;
import com.veldavio.microshare.module.MainActivity;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

/** Test helpers for the start, account and main-tab screens: a clean state, accounts, logging in, waiting. */
public final class ShellRun {

    public static final String PASSWORD = "secret12";

    private ShellRun() {
    }

    /** A clean cloud, no cameras, no platform session and none of the app's statics of an earlier test. */
    public static void reset() {
        CloudStore.get().reset();
        SimCameras.clear();
        UserCache.getCache().release();
        SystemValue.mDNDeviceList.clear();
        SystemValue.isLonginForAP = 0;
        SystemValue.isLoginSucess = false;
        SystemValue.mainPresenter = null;
        SystemValue.RecivePushId = null;
        SystemValue.ReciveMessage = null;
    }

    public static CloudStore.User account(String account) {
        return CloudStore.get().register(account, PlatformSupport.md5(PASSWORD));
    }

    /** The user grants every permission the app asks for. */
    public static void grantAll() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** From the launcher: types the account and password on the login screen and returns the main screen. */
    public static MainActivity login(String account) throws Exception {
        Activity login = AppRun.start();
        type(login, R.id.etAccount, account);
        type(login, R.id.etPwd, PASSWORD);
        login.findViewById(R.id.tvLogin).performClick();
        return (MainActivity) until(login, MainActivity.class);
    }

    /** Follows the started screens until one of the given type is reached. */
    public static Activity until(Activity current, Class<? extends Activity> type) throws Exception {
        for (int i = 0; i < 100 && !type.isInstance(current); i++) {
            AppRun.idle(1);
            Thread.sleep(50);
            current = AppRun.follow(current);
        }
        assertEquals(type, current.getClass());
        return current;
    }

    /** The next started intent, waiting for background work; fails if none. */
    public static Intent nextIntent() throws Exception {
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            AppRun.idle(1);
            Thread.sleep(50);
        }
        fail("no screen was started");
        return null;
    }

    /** The next started screen, opened; fails if it is of another type. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(AppRun.open(intent));
    }

    /** Lets app time pass until the condition holds (about 10 s of real time at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            AppRun.idle(1);
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    /** Waits until the latest toast shows the text. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A finger put down on the view (the main screen's tabs react to touch). */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}

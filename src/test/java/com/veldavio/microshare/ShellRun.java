package com.veldavio.microshare;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elneren.tools.SystemValue;
import com.velravik.sdk.platform.cache.UserCache;
import com.veldavio.microshare.module.MainActivity;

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

    /** From the launcher: types the account and password on the login screen and returns the main screen. */
    public static MainActivity login(String account) throws Exception {
        Activity login = AppRun.start();
        AppRun.type(login, R.id.etAccount, account);
        AppRun.type(login, R.id.etPwd, PASSWORD);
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

    /** A finger put down on the view (the main screen's tabs react to touch). */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}

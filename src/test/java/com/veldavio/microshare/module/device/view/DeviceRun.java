package com.veldavio.microshare.module.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

/** Test helpers for the device list and the add screens: a clean state, a logged-in user, waiting. */
public final class DeviceRun {

    public static final String ACCOUNT = "user@example.com";
    public static final String PASSWORD = "secret12";

    private DeviceRun() {
    }

    /** Clears the stand-ins and the app's statics the device screens keep between tests. */
    public static void reset() throws Exception {
        CloudStore.get().reset();
        SimCameras.clear();
        SystemValue.mDNDeviceList.clear();
        SystemValue.shixDevicesArray.clear();
        SystemValue.isInfoChange = false;
        SystemValue.isGoToAPView = false;
        SystemValue.isAddOrApConfig = false;
        SystemValue.isRefreshAP = false;
        SystemValue.isWaitRefresh = false;
        SystemValue.isLoginSucess = false;
        SystemValue.isLonginForAP = 0;
        SystemValue.finishCount = 0;
        SystemValue.shix_position = 0;
        // The device cache keeps the first test's preferences and its list in statics.
        Field instance = DeviceCacheUtil.class.getDeclaredField("deviceCache");
        instance.setAccessible(true);
        instance.set(null, null);
        Field list = DeviceCacheUtil.class.getDeclaredField("cacheDevices");
        list.setAccessible(true);
        ((List<?>) list.get(null)).clear();
    }

    /** An account in the cloud; returns its user id. */
    public static long registerUser(String account) {
        return CloudStore.get().register(account, PlatformSupport.md5(PASSWORD)).userId;
    }

    /** Starts the app, logs in as ACCOUNT on the login screen and returns the main screen. */
    public static MainActivity login() throws Exception {
        if (CloudStore.get().user(ACCOUNT) == null) {
            registerUser(ACCOUNT);
        }
        Activity login = AppRun.start();
        ((EditText) login.findViewById(R.id.etAccount)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.etPwd)).setText(PASSWORD);
        login.findViewById(R.id.tvLogin).performClick();
        Activity main = followUntil(login, MainActivity.class);
        return (MainActivity) main;
    }

    /** Opens the started screens until one of the given type is reached. */
    public static Activity followUntil(Activity current, Class<? extends Activity> type) throws Exception {
        for (int i = 0; i < 100 && !type.isInstance(current); i++) {
            AppRun.idle(1);
            Thread.sleep(50);
            current = AppRun.follow(current);
        }
        assertEquals(type, current.getClass());
        return current;
    }

    /** The next screen the app started, opened; fails if none or another was started. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(AppRun.open(intent));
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

    /** Polls (letting app time pass) until the condition holds, for at most about 10 s of real time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            AppRun.idle(1);
            Thread.sleep(50);
        }
        fail("condition not met");
    }

    /** Waits until the latest toast shows the given text. */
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

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** The rows a recycler view shows, laid out as on a phone screen. */
    public static List<View> recyclerRows(android.support.v7.widget.RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new java.util.ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The rows of the device list as "name|id|status". */
    public static String listRows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lvDevice);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tvDevName)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.tvDevId)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.tvDevStatus)).getText()).append('\n');
        }
        return rows.toString();
    }
}

package com.veldavio.microshare.module.device.view;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.tools.SystemValue;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.lang.reflect.Field;
import java.util.List;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

/** Test helpers for the device list and the add screens: a clean state, a logged-in user, waiting. */
public final class DeviceRun {

    public static final String ACCOUNT = "user@example.com";

    private DeviceRun() {
    }

    /** Clears the stand-ins and the app's statics the device screens keep between tests. */
    public static void reset() {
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
        dropDeviceCache();
    }

    /** Drops the device cache's statics (its preferences and its list), as the end of the process does. */
    public static void dropDeviceCache() {
        try {
            Field instance = DeviceCacheUtil.class.getDeclaredField("deviceCache");
            instance.setAccessible(true);
            instance.set(null, null);
            Field list = DeviceCacheUtil.class.getDeclaredField("cacheDevices");
            list.setAccessible(true);
            ((List<?>) list.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An account in the cloud; returns its user id. */
    public static long registerUser(String account) {
        return ShellRun.account(account).userId;
    }

    /** Starts the app, logs in as ACCOUNT on the login screen and returns the main screen. */
    public static MainActivity login() throws Exception {
        if (CloudStore.get().user(ACCOUNT) == null) {
            registerUser(ACCOUNT);
        }
        return ShellRun.login(ACCOUNT);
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

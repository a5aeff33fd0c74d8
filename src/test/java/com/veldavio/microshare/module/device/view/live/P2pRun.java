package com.veldavio.microshare.module.device.view.live;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.view.DeviceRun;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

/** Test set-up for the P2P cameras' screens: a logged-in user whose device list holds one cached camera. */
final class P2pRun {

    static final String ID = "VSTA-123456-ABCDE";

    private P2pRun() {
    }

    /** Clean state and one simulated camera of the type, known to the app with its factory login. */
    static SimCamera reset(int deviceType) throws Exception {
        DeviceRun.reset();
        SystemValue.shix_devicetype = 10;
        SimCamera camera = SimCameras.add(ID, deviceType);
        cache(ID, deviceType, camera.getPassword());
        return camera;
    }

    /** Puts a camera into the app's device cache, as adding it does. */
    static Device cache(String id, int deviceType, String password) {
        Device cached = new Device();
        cached.setDeviceId(id);
        cached.setDeviceName("Cam " + id.substring(id.length() - 2));
        cached.setDeviceType(deviceType);
        cached.setDeviceMgrUser("admin");
        cached.setDeviceMgrUserPwd(password);
        if (deviceType == 39) {
            cached.setDeviceAPName(SimCameras.find(id).getApSsid());
        }
        DeviceCacheUtil.getInstance(RuntimeEnvironment.getApplication()).addOrUpdateDevice(cached);
        return cached;
    }

    /** Logs in and waits until the camera's row shows the status text. */
    static MainActivity login(final int statusText) throws Exception {
        final MainActivity main = DeviceRun.login();
        final String status = AppRun.string(statusText);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceRun.listRows(main).contains(ID + "|" + status);
            }
        });
        return main;
    }

    /** From the start: logs in, waits for the camera to be online and taps its row. */
    static ActivityController<CameraLiveActivity> openLive() throws Exception {
        return openLive(login(R.string.device_status_online), 0);
    }

    /** Taps the row of the device list and waits for the live picture. */
    static ActivityController<CameraLiveActivity> openLive(MainActivity main, int row) throws Exception {
        ((ListView) main.findViewById(R.id.lvDevice)).performItemClick(null, row, 0);
        android.content.Intent intent = AppRun.nextIntent();
        ActivityController<CameraLiveActivity> live = Robolectric.buildActivity(CameraLiveActivity.class, intent).setup();
        waitShown(live.get(), R.id.llLoading, false);
        return live;
    }

    /** Waits until the view is shown (or no longer shown). */
    static void waitShown(final android.app.Activity activity, final int id, final boolean shown) throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (activity.findViewById(id).getVisibility() == View.VISIBLE) == shown;
            }
        });
    }

    /** Width of the last frame the live picture's renderer received (0 before any). */
    static int frameWidth(android.app.Activity activity) throws Exception {
        return (Integer) AppRun.field(AppRun.field(activity, "render"), "mWidth");
    }

    /** Waits until the text view shows the text. */
    static void waitText(final android.app.Activity activity, final int id, final String text) throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                return view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString());
            }
        });
    }

    /** Presses the confirm button of the picker dialog shown last. */
    static void submitPicker() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppRun.clickText(dialog.getWindow().getDecorView(), AppRun.string(R.string.btn_confirm));
    }

    /** A finger put down on the view, moved by (dx, dy) within 30 ms, and lifted. */
    static void swipe(View view, float x, float y, float dx, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A finger put down on the view (true) or lifted from it (false). */
    static void touch(View view, boolean down) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t,
                down ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

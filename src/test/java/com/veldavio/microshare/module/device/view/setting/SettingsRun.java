package com.veldavio.microshare.module.device.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.util.DeviceCacheUtil;
import com.veldavio.microshare.util.DeviceManager;
import com.velravik.sdk.device.SdkManager;
import com.velravik.video.account.model.LoginModelImpl;
import com.velravik.video.mainpage.main.model.MainModelImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

/** Set-up for the device settings screens: a P2P camera (native SDK) or a platform camera, and waiting. */
final class SettingsRun {

    static final String ACCOUNT = "owner@example.com";
    static final String PASSWORD = "secret1";
    static final String P2P_ID = "VSTC100001ABCDE";
    static final String DN_ID = "VRKA0000000000000000SET1";

    private SettingsRun() {
    }

    /** Fresh cloud and cameras, and none of the app's device statics from an earlier test. */
    static void reset() {
        CloudStore.get().reset();
        SimCameras.clear();
        // screens of earlier tests stay registered for the platform devices' replies
        SdkManager.get().closeAll();
        SystemValue.mDNDeviceList.clear();
        SystemValue.shixDevicesArray.clear();
        SystemValue.isLonginForAP = 0;
        SystemValue.shix_position = 0;
        SystemValue.shix_devicetype = 10;
        try {
            // the device cache keeps the first test's preferences and its list in statics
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

    /** A P2P camera of the type, created and connected through the native SDK as the device list does. */
    static Device p2p(int type) {
        SimCameras.add(P2P_ID, type);
        Device device = new Device();
        device.setDeviceId(P2P_ID);
        device.setDeviceName("Garden");
        device.setDeviceMgrUser("admin");
        device.setDeviceMgrUserPwd("a123");
        device.setDeviceIP("127.0.0.1");
        device.setDevicePort(81);
        device.setDeviceType(type);
        device.setDeviceAPName(P2P_ID);
        DeviceManager.getInstance().createDevice(device);
        DeviceManager.getInstance().connectDevice(device);
        return device;
    }

    /** A platform camera of the type owned by ACCOUNT, logged in and selected as the device list does. */
    static SimCamera dn(int type) {
        CloudStore.User user = CloudStore.get().register(ACCOUNT, PlatformSupport.md5(PASSWORD));
        CloudStore.get().addDevice(user.userId, DN_ID, "Porch", type);
        SimCamera camera = SimCameras.add(DN_ID, type);
        new LoginModelImpl().login(ACCOUNT, PASSWORD).toBlocking().first();
        // the login screen keeps the app server's token too
        PreferenceManager.getInstance().putString("accessToken", CloudStore.get().user(ACCOUNT).token);
        RuntimeEnvironment.getApplication().getSharedPreferences("loguserpwd", 0).edit()
                .putString("loginuser", ACCOUNT).commit();
        List<com.velravik.sdk.platform.entity.device.Device> devices = new MainModelImpl().getDevices()
                .toBlocking().first();
        SystemValue.mDNDeviceList.add(new SHIXDeviceBean(devices.get(0), null, 1));
        SystemValue.shix_position = 0;
        SystemValue.shix_devicetype = 1;
        return camera;
    }

    /** The settings hub as the AP live view opens it. */
    static Activity hub(Device device) throws Exception {
        SystemValue.shix_devicetype = 10;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class);
        intent.putExtra("device", device);
        return AppRun.open(intent);
    }

    /** The settings hub as the platform live view opens it (no extras). */
    static Activity hub() throws Exception {
        SystemValue.shix_devicetype = 1;
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class));
    }

    /** Clicks a row of the screen and opens the screen it starts, which must be of the given type. */
    static <T extends Activity> T row(Activity screen, int rowId, Class<T> type) throws Exception {
        screen.findViewById(rowId).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return type.cast(AppRun.open(next));
    }

    /** Finishes the screen as back does. */
    static void close(Activity screen) {
        screen.finish();
        AppRun.idle(1);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            AppRun.idle(1);
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    /** Waits until the camera's setting of the GetParam code has the value under the key. */
    static void waitForParam(final SimCamera camera, final int code, final String key, final Object value)
            throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(value).equals(String.valueOf(camera.param(code).opt(key)));
            }
        });
    }

    /** Waits until the view shows the text. */
    static void waitForText(final Activity screen, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(screen, id));
            }
        });
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** In the picker dialog shown last: turns the wheel to the entry and confirms. */
    static void pick(int index) {
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        find(root, NumberPicker.class).setValue(index);
        clickText(root, string(R.string.btn_confirm));
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

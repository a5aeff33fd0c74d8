package com.veldavio.microshare.module.device.view.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.view.DeviceRun;
import com.veldavio.microshare.util.DeviceManager;
import com.velravik.sdk.device.SdkManager;
import com.velravik.video.account.model.LoginModelImpl;
import com.velravik.video.mainpage.main.model.MainModelImpl;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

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
        DeviceRun.dropDeviceCache();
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

    /** Waits until the camera's setting of the GetParam code has the value under the key. */
    static void waitForParam(final SimCamera camera, final int code, final String key, final Object value)
            throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(value).equals(String.valueOf(camera.param(code).opt(key)));
            }
        });
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

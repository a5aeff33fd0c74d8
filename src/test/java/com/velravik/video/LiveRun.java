package com.velravik.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.widget.scaletimebar.ScalableTimebarView;
import com.velravik.player.SPlayer;
import com.velravik.player.content.UniqueId;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.account.model.LoginModelImpl;
import com.velravik.video.mainpage.main.model.MainModelImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.Callable;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

/** Test set-up for the platform devices' video screens: a logged-in account with one camera. */
public final class LiveRun {

    public static final String ACCOUNT = "viewer@example.com";
    public static final String PASSWORD = "secret1";
    public static final String DEVICE_ID = "VRKA1234567890ABCDEFGHIJ";

    private LiveRun() {
    }

    /** Earlier screens left, fresh cloud and cameras; the account owns a camera of the device type, on the simulated network. */
    public static SimCamera reset(int deviceType) {
        AppRun.closeAll();
        CloudStore.get().reset();
        SimCameras.clear();
        SystemValue.mDNDeviceList.clear();
        SystemValue.shix_position = 0;
        SystemValue.shix_devicetype = 10;
        CloudStore.User user = CloudStore.get().register(ACCOUNT, PlatformSupport.md5(PASSWORD));
        CloudStore.get().addDevice(user.userId, DEVICE_ID, "Front door", deviceType);
        return SimCameras.add(DEVICE_ID, deviceType);
    }

    /** Logs the account in on the platform and puts its devices in the list, as login and the device list do. */
    public static Device login() {
        new LoginModelImpl().login(ACCOUNT, PASSWORD).toBlocking().first();
        RuntimeEnvironment.getApplication().getSharedPreferences("loguserpwd", 0).edit()
                .putString("loginuser", ACCOUNT).commit();
        List<Device> devices = new MainModelImpl().getDevices().toBlocking().first();
        for (Device device : devices) {
            SystemValue.mDNDeviceList.add(new SHIXDeviceBean(device, null, 1));
        }
        SystemValue.shix_position = 0;
        SystemValue.shix_devicetype = 1;
        return devices.get(0);
    }

    /** The device's cloud service (channel 1) is paid until the time (ms). */
    public static void pay(String deviceId, long expireTime) {
        CloudStore.CloudServiceState s = CloudStore.get().cloudService(deviceId, 1);
        s.paid = true;
        s.expireTime = expireTime;
    }

    /**
     * Waits (at most 15 s) for the cloud screen's seven days: it asks for one day every 500 ms from a thread of
     * its own, each ask run on the main thread as soon as it is posted (it reads the day offset when it runs).
     */
    public static void waitForSevenDays(Activity live) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while ((Integer) AppRun.field(live, "testCount") < 7 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(7, AppRun.field(live, "testCount"));
    }

    /** Opens the screen as the app does for the selected device (no extras). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Class<T> type) throws Exception {
        return (T) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs app time in 100 ms steps, 20 ms of real time apart, until the condition holds (50 steps a second given). */
    public static boolean until(int seconds, Callable<Boolean> condition) throws Exception {
        return AppRun.until(seconds * 50, Duration.ofMillis(100), 20, condition);
    }

    /** Waits (at most 15 s) for the screen the current one starts, and opens it and those it starts. */
    public static Activity next(Activity current) throws Exception {
        until(15, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return AppRun.follow(current);
    }

    /** The user drags the time bar (one hour across its width) until its cursor is at the time (ms). */
    public static void drag(ScalableTimebarView bar, long to) {
        float dx = (float) ((bar.getCurrentTimeInMillisecond() - to) * (double) bar.getWidth() / 3600000d);
        float start = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, start, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, start + dx, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, start + dx, 10, 0));
    }

    /** Whether the player shows, and is playing on, the camera's SD-card recording that starts at the time (s). */
    public static boolean playsSd(SPlayer player, long start) {
        UniqueId id = new UniqueId.SdId(DEVICE_ID + "_" + start);
        return player.isInScreen(id, true) && player.getDuration(id) > 0 && player.getCurrentPosition(id) > 0;
    }
}

/*
 * Drives CheckDevOnlinePresenterImpl against a cloud store and a simulated camera, and records
 * every view callback as a string in the order it came. The progress ticks start first on real
 * schedulers, and the test waits for the first tick on the main looper. RxJava hooks then swap the
 * computation scheduler for a TestScheduler and the io scheduler for an immediate one. This lets
 * the online checks started after that point move in virtual time. One check runs with a stale
 * token, then the camera goes online. The view's online callback stops the progress, and the test
 * proves that no second online report follows.
 */
package com.velravik.video.addDevice.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velravik.sdk.platform.cache.User;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.video.addDevice.view.ICheckDevOnlineView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;
import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;

/** A screen waiting for a just configured camera to come online: progress count, then the online report. */
@RunWith(RobolectricTestRunner.class)
public class CheckDevOnlinePresenterImplTest {

    @After
    public void tearDown() {
        // The hooks are global to RxJava, so clearing them keeps other tests on normal schedulers.
        RxJavaHooks.setOnComputationScheduler(null);
        RxJavaHooks.setOnIOScheduler(null);
    }

    @Test
    public void reportsTheDeviceOnlineAtTheFirstCheckAfterItJoinsAndStopsChecking() throws Exception {
        // A fresh store and camera set: one account owns CAM9, and the camera starts offline.
        CloudStore store = CloudStore.get();
        store.reset();
        SimCameras.clear();
        CloudStore.User me = store.register("me@example.com", "pw");
        store.addDevice(me.userId, "CAM9", "Garden", 16);
        SimCamera camera = SimCameras.add("CAM9", 16);
        camera.setOnline(false);
        // The presenter takes the session from UserCache, so a real token from the store's login
        // is saved there.
        User user = new User();
        user.setAccountName("me@example.com");
        user.setToken(store.login("me@example.com", "pw"));
        user.setLogin(true);
        UserCache.getCache().saveUser(user);

        final List<String> seen = new ArrayList<>();
        // The one-element array lets the anonymous view reach the presenter that is still being
        // built, so the online callback can stop it.
        final CheckDevOnlinePresenterImpl[] presenter = new CheckDevOnlinePresenterImpl[1];
        presenter[0] = new CheckDevOnlinePresenterImpl(RuntimeEnvironment.getApplication(), new ICheckDevOnlineView() {
            @Override
            public void onDevOnlineProgress(Integer progress) {
                seen.add("progress " + progress);
            }

            @Override
            public void onDevOnlineFailed(String deviceId) {
                seen.add("failed " + deviceId);
            }

            @Override
            public void onDevIsOnline(String deviceId) {
                seen.add("online " + deviceId);
                presenter[0].stopProgress();
            }
        }, "CAM9");

        // Progress runs on real time here: the loop polls the main looper up to 60 times, 50 ms
        // apart, until the first callback comes.
        presenter[0].startProgress();                 // one step a second on an io thread
        for (int i = 0; i < 60 && seen.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("progress 0", seen.get(0));

        // the checks: their timer in virtual time, each platform answer at once
        final TestScheduler time = new TestScheduler();
        final Scheduler now = Schedulers.immediate();
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return time;
            }
        });
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return now;
            }
        });
        presenter[0].startCheckOnlineStatus("CAM9");
        time.advanceTimeBy(2, TimeUnit.SECONDS);          // first check: still offline
        // Results are delivered on the main looper, so it is idled after each jump in virtual
        // time.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(seen.toString(), seen.contains("online CAM9"));

        String token = user.getToken();                   // one check fails on the way
        // A stale token makes the checks in the next 6 virtual seconds fail; the loop must keep
        // going, and the real token is put back afterwards.
        user.setToken("stale");
        UserCache.getCache().saveUser(user);
        time.advanceTimeBy(6, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        user.setToken(token);
        UserCache.getCache().saveUser(user);

        camera.setOnline(true);
        time.advanceTimeBy(6, TimeUnit.SECONDS);          // next check
        shadowOf(Looper.getMainLooper()).idle();
        // Twelve more seconds pass without another report, so exactly one "online CAM9" shows the
        // checks ended once the device was reported.
        time.advanceTimeBy(12, TimeUnit.SECONDS);         // no further checks
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen.toString(), 1, Collections.frequency(seen, "online CAM9"));
    }
}

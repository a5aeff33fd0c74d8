/*
 * Covers the force-logout local broadcast on two kinds of screen. Setup logs in an account that
 * owns one simulated camera and waits until the global device list holds it, so clearing the list
 * can be seen. On the main screen the broadcast shows a dialog that cannot be cancelled, and its
 * positive button logs out and opens login. On a device screen the same broadcast closes the
 * screen and returns to the main screen, and the session stays as it was.
 */
package com.velravik.video.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.elneren.tools.SystemValue;
import com.velravik.sdk.platform.cache.UserCache;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.setting.DeviceSettingsActivity;
import com.veldavio.microshare.module.index.view.LoginActivity;
import com.veldavio.microshare.util.SystemConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class ForceLogoutBroadcastReceiverTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets the shell, then creates an account that owns one camera before logging in, so the
        // device list loads with exactly that camera.
        ShellRun.reset();
        CloudStore.User me = ShellRun.account("me@example.com");
        SimCameras.add("DNCAM00000000000000000001", 16);
        CloudStore.get().addDevice(me.userId, "DNCAM00000000000000000001", "Porch", 16);
        main = ShellRun.login("me@example.com");
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SystemValue.mDNDeviceList.size() == 1;
            }
        });
    }

    /**
     * Sends the force-logout action through LocalBroadcastManager, then idles the looper once so
     * the receiver's work runs.
     */
    private static void kickOff() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.velravik.video.force_logout"));
        AppRun.idle(1);
    }

    /** On the main screen: a dialog that can't be cancelled; its button releases the account and returns to login. */
    @Test
    public void theMainScreenShowsTheDialogAndReturnsToLogin() throws Exception {
        // Push is switched off first, so isPushOpened being true at the end can only come from the
        // logout path.
        SystemConfig.getInstance().setPushSwitch(false);
        kickOff();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back must not dismiss the dialog; it stays showing until its button is pressed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // The button clears the session, the device list and the push registration id, then starts
        // LoginActivity and finishes the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(UserCache.getCache().getUser());
        assertFalse(UserCache.getCache().getLastestLoginUser().isLogin());
        assertTrue(SystemValue.mDNDeviceList.isEmpty());
        assertNull(MiPushClient.getRegId(main));
        assertTrue(SystemConfig.getInstance().isPushOpened());
    }

    /** On a device screen the finish variant closes it and goes back to the main screen. */
    @Test
    public void aDeviceScreenReturnsToTheMainScreen() throws Exception {
        // The settings screen reads the selected device from these static values, so they are set
        // before it opens.
        SystemValue.shix_position = 0;
        SystemValue.shix_devicetype = 1;
        Activity settings = AppRun.open(new Intent(main, DeviceSettingsActivity.class));
        kickOff();
        Intent next = AppRun.nextIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only CLEAR_TOP, so other flags on the intent don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(settings.isFinishing());
        // Only the screen closes; the logged-in user stays in the cache.
        assertEquals("me@example.com", UserCache.getCache().getUser().getAccountName());
    }
}

/*
 * Robolectric tests for the Me tab of the main screen: account and version display, the push
 * switch, cache clearing, version check and log out. setUp resets the shell, turns the push
 * setting on and creates one account; meTab then logs that account in and opens the tab. Work that
 * shows up on the tab later, such as the device list, the cache size or the version answer, is
 * awaited with AppRun.waitFor or waitForToast before asserting. Static state in SystemValue and
 * the push clients' fields is read directly to see what the switch and log out changed.
 */
package com.veldavio.microshare.module.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elneren.tools.SystemValue;
import com.tencent.android.tpush.XGPushManager;
import com.velravik.sdk.platform.cache.UserCache;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.index.view.LoginActivity;
import com.veldavio.microshare.util.SystemConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * The account made in setUp. Its userId links devices added in the cloud stub to this login.
     */
    private CloudStore.User me;

    @Before
    public void setUp() {
        ShellRun.reset();
        // Push starts on, so the first click on svPush turns it off; the test checks isOpened()
        // before clicking.
        SystemConfig.getInstance().setPushSwitch(true);
        me = ShellRun.account("me@example.com");
    }

    private static MainActivity meTab() throws Exception {
        MainActivity main = ShellRun.login("me@example.com");
        ShellRun.touch(main.findViewById(R.id.llMe));
        // Runs the queued tab switch so the Me fragment's views are attached before callers look
        // them up.
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /** The tab shows the account and the version; the push switch turns push off and on again. */
    @Test
    public void showsTheAccountAndTheVersionAndSwitchesPush() throws Exception {
        // The camera is added both to the simulated cameras and to the account's cloud list, so
        // the device list reaches exactly one entry.
        SimCameras.add("DNCAM00000000000000000001", 16);
        CloudStore.get().addDevice(me.userId, "DNCAM00000000000000000001", "Porch", 16);
        MainActivity main = meTab();
        assertEquals("me@example.com", AppRun.text(main, R.id.tvNickName));
        assertEquals("1", AppRun.text(main, R.id.tvVersions));
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SystemValue.mDNDeviceList.size() == 1;
            }
        });
        // The device's push flag is set false before the switch. The later check that it reads
        // true then shows the switch changed it.
        SystemValue.mDNDeviceList.get(0).setSendPush1(false);

        SwitchView push = (SwitchView) main.findViewById(R.id.svPush);
        assertTrue(push.isOpened());
        // Turning push off is checked in four places: the saved config, the SystemValue flag, the
        // XG registration and the MiPush registration id.
        push.performClick();
        assertFalse(push.isOpened());
        assertFalse(SystemConfig.getInstance().isPushOpened());
        assertFalse(SystemValue.isPushOpen);
        assertFalse(XGPushManager.registered);
        assertNull(MiPushClient.getRegId(main));
        assertTrue(SystemValue.mDNDeviceList.get(0).isSendPush1());

        // A second click turns everything back on, including a new MiPush registration id.
        push.performClick();
        assertTrue(push.isOpened());
        assertTrue(SystemConfig.getInstance().isPushOpened());
        assertTrue(SystemValue.isPushOpen);
        assertTrue(XGPushManager.registered);
        assertNotNull(MiPushClient.getRegId(main));
    }

    /** Clear cache shows the size, then 0KB; check version shows the update dialog, or says this is the newest. */
    @Test
    public void clearsTheCacheAndChecksTheVersion() throws Exception {
        final File cached = new File(MicroShareApplication.getApplication().getAppCacheDir(), "pic.jpg");
        FileOutputStream out = new FileOutputStream(cached);
        // 5 * 1024 = 5120 bytes, which the tab shows as 5KB once it has measured the cache.
        out.write(new byte[5 * 1024]);
        out.close();
        final MainActivity main = meTab();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5KB".equals(AppRun.text(main, R.id.tvCache));
            }
        });
        main.findViewById(R.id.llClearCache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After one idle the label already reads 0KB, but the file may be deleted later. That is
        // why there is a separate wait for it to disappear.
        AppRun.idle(1);
        assertEquals("0KB", AppRun.text(main, R.id.tvCache));
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cached.exists();
            }
        });
        // With nothing cached, a second click shows the with_no_cache toast.
        main.findViewById(R.id.llClearCache).performClick();
        assertEquals(main.getString(R.string.with_no_cache), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.llCheckVersion).performClick();
        // Before appVersion is set, the stub answers with no newer version, so the check ends in
        // the newest-version toast.
        AppRun.waitForToast(main.getString(R.string.app_version_is_newest));

        CloudStore.AppVersion newer = new CloudStore.AppVersion();
        // Appends the digit 1 to the installed code as text, for example 12 gives "121". The next
        // check then finds an update.
        newer.versionCode = MicroShareApplication.getApplication().getVersionCode() + "1";
        newer.updateLog = "Faster live view";
        CloudStore.get().appVersion = newer;
        main.findViewById(R.id.llCheckVersion).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a showing dialog that contains tvUpdateLog counts. An earlier latest
                // dialog, such as the clear-cache one, does not end the wait.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvUpdateLog) != null;
            }
        });
        assertEquals("Faster live view",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvUpdateLog)).getText().toString());
    }

    /** Log out clears the saved password and the push account and returns to login; the next start goes to login. */
    @Test
    public void logOutReturnsToLoginAndTheNextStartStaysThere() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.tvLogout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Log out asks for confirmation first; tvDelete is the confirming view in that dialog.
        dialog.findViewById(R.id.tvDelete).performClick();

        assertEquals(LoginActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Only the password is blanked to an empty string; the account name stays saved.
        assertEquals("", main.getSharedPreferences("loguserpwd", 0).getString("loginpwd", null));
        assertEquals("me@example.com", main.getSharedPreferences("loguserpwd", 0).getString("loginuser", null));
        assertNull(XGPushManager.account);
        assertFalse(SystemValue.isLoginSucess);
        assertTrue(SystemValue.mDNDeviceList.isEmpty());
        // The cached user is cleared later than the click returns, so the wait comes before the
        // restart check.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserCache.getCache().getUser() == null;
            }
        });
        // AppRun.start launches the app again; with no cached user it lands on LoginActivity.
        assertEquals(LoginActivity.class, AppRun.start().getClass());
    }
}

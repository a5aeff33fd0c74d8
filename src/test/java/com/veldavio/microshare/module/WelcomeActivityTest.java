/*
 * Drives the launcher's splash screen, WelcomeActivity, through three starts: a saved account with
 * cached devices, the AP login mode, and a denied permission. Each test first sets what the splash
 * reads, meaning shared preferences for the saved login or the mode, and granted permissions. It
 * then checks which screen or dialog comes next.
 */
package com.veldavio.microshare.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXAllDeviceBean;
import com.elneren.tools.SystemValue;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.device.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Application app;

    @Before
    public void setUp() {
        ShellRun.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds one device entry as it is cached per account in shared preferences. Every entry gets
     * the same sharing account, so the test can see that value copied into the loaded device.
     */
    private static SHIXAllDeviceBean cached(String id, String name, int type) {
        SHIXAllDeviceBean bean = new SHIXAllDeviceBean();
        bean.setDev_id(id);
        bean.setDev_name(name);
        bean.setDev_type(type);
        bean.setDev_share("owner@example.com");
        return bean;
    }

    /** A saved account goes to the main screen with the platform devices cached under it (dev_type 1 only). */
    @Test
    public void aSavedAccountReachesTheMainScreenWithItsCachedDevices() throws Exception {
        ShellRun.account("me@example.com");
        // With a saved user and password in loguserpwd, the splash goes on to the main screen
        // rather than the login screen, as the last assertion checks.
        app.getSharedPreferences("loguserpwd", 0).edit().putString("loginuser", "me@example.com")
                .putString("loginpwd", ShellRun.PASSWORD).commit();
        List<SHIXAllDeviceBean> list = new ArrayList<SHIXAllDeviceBean>();
        list.add(cached("DNCAM00000000000000000001", "Porch", 1));
        // Only the dev_type 1 entry becomes a platform device. The dev_type 2 entry is left out,
        // which is why one of the two cached entries is expected below.
        list.add(cached("VSTA-000001-AAAAA", "Old", 2));
        SharedPreferenceUtil.putBean(app, "me@example.com", list);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // All permissions are granted first; otherwise the splash would stop at the permission
        // dialog, as the last test shows.
        AppRun.grantAll();
        AppRun.open(launch);
        AppRun.idle(1);

        assertEquals(1, SystemValue.mDNDeviceList.size());
        assertEquals("Porch", SystemValue.mDNDeviceList.get(0).getDnDevice().getAlias());
        // A device restored from the cache has OnlineType.OTHER, and its cached dev_share becomes
        // its owner account.
        assertEquals(OnlineType.OTHER, SystemValue.mDNDeviceList.get(0).getDnDevice().getOnlineType());
        assertEquals("owner@example.com", SystemValue.mDNDeviceList.get(0).getDnDevice().getOwnerAccount());
        // The splash only queues the next screen. Opening the queued intent shows that screen is
        // MainActivity.
        assertEquals(MainActivity.class, AppRun.open(AppRun.nextIntent()).getClass());
    }

    /** The AP login mode (300) skips the account and goes to the main screen. */
    @Test
    public void theApModeReachesTheMainScreen() throws Exception {
        // The mode is saved under LONGIN_FOR_AP before launch. The splash copies it into
        // SystemValue.isLonginForAP, as the next assertion shows.
        CommonUtil.SaveCommonShareINT(app, "LONGIN_FOR_AP", 300);
        assertEquals(MainActivity.class, AppRun.start().getClass());
        assertEquals(300, SystemValue.isLonginForAP);
    }

    /** A denied permission shows the dialog; Settings opens the app's details page, Cancel closes the splash. */
    @Test
    public void aDeniedPermissionShowsTheDialog() throws Exception {
        // Every permission except CAMERA is granted, so the CAMERA denial delivered below is the
        // only entry in the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WelcomeActivity welcome = (WelcomeActivity) AppRun.open(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The permission result for request code 1, with CAMERA denied, is delivered by hand, as
        // the system would after its own request dialog.
        welcome.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppRun.idle(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message has one line per missing permission, each ending in CR LF. With only CAMERA
        // missing, it is that label followed by one line break.
        assertEquals(welcome.getString(R.string.CAMERA) + "\r\n",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // nothing goes on to the login screen while a permission is missing (only the system's permission request)
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }

        // The positive button opens the system settings details page for this app, addressed by a
        // package: URI built from the package name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(1);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // A second denial raises the dialog again so that the negative button can be tested; that
        // button finishes the splash.
        welcome.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppRun.idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle(1);
        assertTrue(welcome.isFinishing());
    }
}

/*
 * Tests the login screen against the simulated cloud store, using an account made by ShellRun. A
 * good login must reach the main screen, store the account, the password and the server token, and
 * mark the platform user as logged in. After that, the next app start must skip the login screen.
 * Each failed attempt must show its own toast and leave nothing stored.
 */
package com.veldavio.microshare.module.index.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.elneren.tools.SystemValue;
import com.velravik.sdk.platform.cache.UserCache;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        ShellRun.reset();
    }

    /** The right password opens the main screen, saves the account and the server's token, logs the platform in. */
    @Test
    public void theRightPasswordOpensTheMainScreenAndSavesTheAccount() throws Exception {
        ShellRun.account("me@example.com");
        MainActivity main = ShellRun.login("me@example.com");

        // The "loguserpwd" preferences keep the account and the password exactly as typed.
        SharedPreferences saved = main.getSharedPreferences("loguserpwd", 0);
        assertEquals("me@example.com", saved.getString("loginuser", ""));
        assertEquals(ShellRun.PASSWORD, saved.getString("loginpwd", ""));
        // The saved token must be the one the cloud store issued for this account.
        assertEquals(CloudStore.get().user("me@example.com").token, PreferenceManager.getInstance().getString("accessToken", ""));
        assertTrue(SystemValue.isLoginSucess);
        assertEquals("me@example.com", UserCache.getCache().getUser().getAccountName());

        // the next start goes straight to the main screen
        assertEquals(MainActivity.class, AppRun.start().getClass());
    }

    /** Empty fields and a wrong password give their messages and stay on the login screen. */
    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        ShellRun.account("me@example.com");
        final Activity login = AppRun.start();
        // With both fields empty, the account is checked first; the password message appears only
        // once an account has been typed.
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals(login.getString(R.string.hint_input_account), ShadowToast.getTextOfLatestToast());
        AppRun.type(login, R.id.etAccount, "me@example.com");
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals(login.getString(R.string.hint_pwd), ShadowToast.getTextOfLatestToast());

        AppRun.type(login, R.id.etPwd, "wrong-one");
        login.findViewById(R.id.tvLogin).performClick();
        AppRun.waitForToast(login.getString(R.string.error_password_wrong));
        // The password field still holds the wrong password, but an unknown account must give its
        // own message instead.
        AppRun.type(login, R.id.etAccount, "nobody@example.com");
        login.findViewById(R.id.tvLogin).performClick();
        AppRun.waitForToast(login.getString(R.string.error_account_not_exist));
        // After both failures the screen stays open, no user is cached and no password is stored.
        assertFalse(login.isFinishing());
        assertFalse(SystemValue.isLoginSucess);
        assertNull(UserCache.getCache().getUser());
        assertEquals("", login.getSharedPreferences("loguserpwd", 0).getString("loginpwd", ""));
    }
}

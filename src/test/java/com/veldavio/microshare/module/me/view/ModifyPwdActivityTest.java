/*
 * Robolectric test for changing the password from the Me tab. ModifyPwdActivity checks its two
 * fields in order, sends the change to the cloud stub, and the new password is then used for a
 * real login. Empty fields are refused with a toast before anything is sent. A wrong old password
 * comes back from the server as a toast and keeps the screen open.
 */
package com.veldavio.microshare.module.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    @Before
    public void setUp() {
        ShellRun.reset();
    }

    /** A wrong old password is refused with the server's message; the right one changes it and the new one logs in. */
    @Test
    public void theRightOldPasswordChangesItAndTheNewOneLogsIn() throws Exception {
        ShellRun.account("me@example.com");
        MainActivity main = ShellRun.login("me@example.com");
        ShellRun.touch(main.findViewById(R.id.llMe));
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.llModifyPwd).performClick();
        final ModifyPwdActivity modify = AppRun.next(ModifyPwdActivity.class);

        // The fields are checked in order. With both empty the old-password hint shows; with only
        // the old one filled, the new-password hint shows.
        modify.findViewById(R.id.tvFinish).performClick();
        assertEquals(modify.getString(R.string.hint_input_old_pwd), ShadowToast.getTextOfLatestToast());
        AppRun.type(modify, R.id.etOldPwd, "not-mine");
        modify.findViewById(R.id.tvFinish).performClick();
        assertEquals(modify.getString(R.string.hint_input_new_pwd), ShadowToast.getTextOfLatestToast());
        AppRun.type(modify, R.id.etNewPwd, "fresh123");
        modify.findViewById(R.id.tvFinish).performClick();
        // The refusal arrives later from the server call, so the test waits for the toast instead
        // of reading it right away.
        AppRun.waitForToast(modify.getString(R.string.error_old_password_wrong));
        assertFalse(modify.isFinishing());

        // Only the old password is retyped; etNewPwd still holds fresh123.
        AppRun.type(modify, R.id.etOldPwd, ShellRun.PASSWORD);
        modify.findViewById(R.id.tvFinish).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return modify.isFinishing();
            }
        });
        assertEquals(modify.getString(R.string.modify_pwd_success), ShadowToast.getTextOfLatestToast());
        // checkPassword is given the MD5 of the new password, the form the stub compares against.
        assertTrue(CloudStore.get().checkPassword("me@example.com", PlatformSupport.md5("fresh123")));

        // Clearing the saved login makes the next start show the login screen, so the new password
        // has to be typed in.
        main.getSharedPreferences("loguserpwd", 0).edit().clear().commit();
        Activity login = AppRun.start();
        AppRun.type(login, R.id.etAccount, "me@example.com");
        AppRun.type(login, R.id.etPwd, "fresh123");
        login.findViewById(R.id.tvLogin).performClick();
        // ShellRun.until follows the screens from login to a MainActivity; reaching it shows the
        // new password was accepted.
        assertEquals(MainActivity.class, ShellRun.until(login, MainActivity.class).getClass());
    }
}

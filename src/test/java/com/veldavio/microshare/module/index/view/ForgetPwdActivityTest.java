/*
 * Walks the forgotten-password flow from the login screen against the simulated cloud store.
 * ShellRun creates the account with ShellRun.PASSWORD. The code the cloud issues is read back from
 * the store; a differing code is tried first, then the right one. The test ends by logging in with
 * the new password on the login screen that the reset starts.
 */
package com.veldavio.microshare.module.index.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    @Before
    public void setUp() {
        ShellRun.reset();
    }

    /** A code is sent, a wrong one is refused, the right one sets the new password, which then logs in. */
    @Test
    public void thePasswordIsResetWithTheCodeAndTheNewOneLogsIn() throws Exception {
        ShellRun.account("me@example.com");
        Activity login = AppRun.start();
        login.findViewById(R.id.tvForgetPwd).performClick();
        final ForgetPwdActivity forget = AppRun.next(ForgetPwdActivity.class);
        AppRun.type(forget, R.id.etAccount, "me@example.com");
        forget.findViewById(R.id.tvGetCode).performClick();
        // The code button is disabled as soon as it is clicked, before the cloud answers.
        assertFalse(forget.findViewById(R.id.tvGetCode).isEnabled());
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudStore.get().lastCode("me@example.com") != null;
            }
        });
        String code = CloudStore.get().lastCode("me@example.com");

        AppRun.type(forget, R.id.etPwd, "another9");
        // Chooses a code that must differ from the real one: 000000, or 111111 when the real code
        // is 000000.
        AppRun.type(forget, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.tvReset).performClick();
        AppRun.waitForToast("wrong validate code");
        // The store is checked against the MD5 of the old password, so a refused code must leave
        // that password unchanged.
        assertTrue(CloudStore.get().checkPassword("me@example.com", PlatformSupport.md5(ShellRun.PASSWORD)));

        AppRun.type(forget, R.id.etCode, code);
        forget.findViewById(R.id.tvReset).performClick();
        // A correct reset sends the user back to the login screen and finishes the reset screen.
        Intent next = AppRun.nextIntent();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(forget.isFinishing());
        assertTrue(CloudStore.get().checkPassword("me@example.com", PlatformSupport.md5("another9")));

        Activity again = AppRun.open(next);
        AppRun.type(again, R.id.etAccount, "me@example.com");
        AppRun.type(again, R.id.etPwd, "another9");
        again.findViewById(R.id.tvLogin).performClick();
        // Logging in with the new password from the reopened login screen must lead to
        // MainActivity.
        assertEquals(MainActivity.class, ShellRun.until(again, MainActivity.class).getClass());
    }
}

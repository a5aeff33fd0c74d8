/*
 * Tests registration against the simulated cloud store, starting either from the login screen or
 * by opening the screen directly. In the first test the code is read back from the store. A
 * differing code is refused with no account made, and the real code creates the account and
 * finishes the screen. The login screen, once given the result, shows the new account and password
 * and logs in. The second test checks that an account already in use gets no code.
 */
package com.veldavio.microshare.module.index.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        ShellRun.reset();
    }

    /** A new account with the code the cloud sent; a wrong code is refused first; then it logs in. */
    @Test
    public void aNewAccountIsRegisteredWithItsCodeAndLogsIn() throws Exception {
        Activity login = AppRun.start();
        login.findViewById(R.id.tvRegister).performClick();
        final RegisterActivity register = AppRun.next(RegisterActivity.class);
        AppRun.type(register, R.id.etAccount, "new@example.com");
        register.findViewById(R.id.tvGetCode).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudStore.get().lastCode("new@example.com") != null;
            }
        });
        AppRun.type(register, R.id.etPwd, "newpass1");
        // Uses 111111 when the real code is 000000 and 000000 otherwise, so this code is always
        // wrong.
        AppRun.type(register, R.id.etCode, "000000".equals(CloudStore.get().lastCode("new@example.com")) ? "111111" : "000000");
        register.findViewById(R.id.tvRegister).performClick();
        AppRun.waitForToast("wrong validate code");
        // A wrong code must create no account and must keep the screen open.
        assertNull(CloudStore.get().user("new@example.com"));
        assertFalse(register.isFinishing());

        AppRun.type(register, R.id.etCode, CloudStore.get().lastCode("new@example.com"));
        register.findViewById(R.id.tvRegister).performClick();
        // The screen finishes only once the cloud accepts the registration, so the test polls for
        // that.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.isFinishing();
            }
        });
        assertNotNull(CloudStore.get().user("new@example.com"));

        // back on the login screen the new account is filled in
        org.robolectric.Shadows.shadowOf(login).receiveResult(
                org.robolectric.Shadows.shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The result is delivered with RESULT_OK and a null data Intent, yet both fields must
        // still show the new account and password.
        assertEquals("new@example.com", ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
        assertEquals("newpass1", ((EditText) login.findViewById(R.id.etPwd)).getText().toString());
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals(MainActivity.class, ShellRun.until(login, MainActivity.class).getClass());
    }

    /** An account already in use gets no code. */
    @Test
    public void anAccountAlreadyUsedIsRefused() throws Exception {
        ShellRun.account("taken@example.com");
        // The screen is opened directly, because only the cloud's refusal of a taken account is
        // under test.
        RegisterActivity register = (RegisterActivity) AppRun.open(
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), RegisterActivity.class));
        AppRun.type(register, R.id.etAccount, "taken@example.com");
        register.findViewById(R.id.tvGetCode).performClick();
        AppRun.waitForToast("account already registered");
        // No code is issued for a taken account, and the code button stays enabled so another
        // account can be tried.
        assertNull(CloudStore.get().lastCode("taken@example.com"));
        assertTrue(register.findViewById(R.id.tvGetCode).isEnabled());
    }
}

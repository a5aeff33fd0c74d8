/*
 * Simulates a phone restart by clearing the static UserCache instance and sending the
 * boot-completed broadcast. The test then checks whether the last login user was written again. A
 * logged-in user should come back with the same token and a newer login time, while a released
 * (logged-out) user must keep the old time.
 */
package com.velravik.video.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velravik.sdk.platform.cache.User;
import com.velravik.sdk.platform.cache.UserCache;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.ShellRun;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    @Before
    public void setUp() {
        // Clears the shell's accounts and session, so the only user is the one this test logs in.
        ShellRun.reset();
    }

    /** The phone restarts: a new process, then the boot broadcast. */
    private static void reboot() throws Exception {
        // Setting the private static cache to null makes the next getCache() build a new instance,
        // as a new process would.
        Field cache = UserCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle(1);
    }

    /** A logged-in account is saved again as the platform's session; a logged-out one is left as it is. */
    @Test
    public void aLoggedInAccountIsSavedAgainAfterBoot() throws Exception {
        ShellRun.account("me@example.com");
        ShellRun.login("me@example.com");
        User before = UserCache.getCache().getLastestLoginUser();
        // The 5 ms sleep makes a rewritten login time strictly greater than the one read before.
        Thread.sleep(5);
        reboot();
        User after = UserCache.getCache().getLastestLoginUser();
        assertEquals("me@example.com", after.getAccountName());
        assertTrue(after.isLogin());
        assertEquals(before.getToken(), after.getToken());
        assertTrue(after.getLastLoginTime() > before.getLastLoginTime());

        // release() logs the account out; the unchanged login time after the second reboot shows
        // the receiver left it alone.
        UserCache.getCache().release();
        long loggedOut = UserCache.getCache().getLastestLoginUser().getLastLoginTime();
        Thread.sleep(5);
        reboot();
        assertFalse(UserCache.getCache().getLastestLoginUser().isLogin());
        assertEquals(loggedOut, UserCache.getCache().getLastestLoginUser().getLastLoginTime());
    }
}

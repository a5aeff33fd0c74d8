/*
 * Drives a login through the request chain under two failures: network type 0, and a server
 * address where nothing listens. After each failure it checks that a toast shows, that the account
 * in CloudStore still has no token, and that the login screen stays open.
 */
package com.veldavio.microshare.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.util.SystemConfig;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Before
    public void setUp() {
        ShellRun.reset();
    }

    /** Without a network the request is not sent and the screen says so; an unreachable server ends the chain with its error. */
    @Test
    public void noNetworkAndAnUnreachableServerStopTheChainAndTellTheScreen() throws Exception {
        ShellRun.account("me@example.com");
        final Activity login = AppRun.start();
        AppRun.type(login, R.id.etAccount, "me@example.com");
        AppRun.type(login, R.id.etPwd, ShellRun.PASSWORD);

        // The app treats network type 0 as no connection. The null token afterwards confirms that
        // the click never reached the server.
        MicroShareApplication.getApplication().setNetworkType(0);
        login.findViewById(R.id.tvLogin).performClick();
        AppRun.waitForToast("当前无可用网络连接, 请检查网络设置");
        assertNull(CloudStore.get().user("me@example.com").token);
        assertFalse(login.isFinishing());

        // with a network but no server the I/O failure is shown the same way, and the chain stops there
        MicroShareApplication.getApplication().setNetworkType(1);
        // Port 1 on this machine is used so that, unlike the first click, the request is actually
        // sent and then fails on I/O.
        SystemConfig.SERVER_DOMAIN = "http://127.0.0.1:1";
        login.findViewById(R.id.tvLogin).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == 2;
            }
        });
        // Two more idle passes after the second toast give any later step of the chain a chance to
        // run. The count staying at 2 shows nothing more was shown.
        AppRun.idle(2);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("当前无可用网络连接, 请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(CloudStore.get().user("me@example.com").token);
        assertFalse(login.isFinishing());
    }
}

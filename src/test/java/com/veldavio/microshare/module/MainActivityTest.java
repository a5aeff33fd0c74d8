/*
 * Signs in an account that owns one platform camera and checks the main screen: push registration
 * with both push clients, switching among the three tabs, and the two-press Back exit. setUp
 * clears XGPushManager's static account and the MiPush registration, so a login from an earlier
 * test cannot satisfy the push assertions. On exit, the device list held in SystemValue is emptied
 * and written to shared preferences keyed by the account name.
 */
package com.veldavio.microshare.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.elneren.tools.SHIXAllDeviceBean;
import com.elneren.tools.SystemValue;
import com.tencent.android.tpush.XGPushManager;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.device.util.SharedPreferenceUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        ShellRun.reset();
        XGPushManager.account = null;
        MiPushClient.unregisterPush(null);
    }

    /** Tabs switch; push is registered for the account; Back twice saves the device list under the account and exits. */
    @Test
    public void tabsSwitchPushIsRegisteredAndBackTwiceSavesTheListAndExits() throws Exception {
        CloudStore.User me = ShellRun.account("me@example.com");
        // The same id and type go into both SimCameras and the account in CloudStore, so the list
        // loaded at login holds one device that can also be reached.
        SimCameras.add("DNCAM00000000000000000001", 16);
        CloudStore.get().addDevice(me.userId, "DNCAM00000000000000000001", "Porch", 16);
        final MainActivity main = ShellRun.login("me@example.com");

        assertEquals("me@example.com", XGPushManager.account);
        assertNotNull(MiPushClient.getRegId(main));

        assertTrue(main.findViewById(R.id.lvDevice).isShown());
        ShellRun.touch(main.findViewById(R.id.llMsg));
        // Tab switches are fragment transactions committed later. Executing them before the
        // isShown checks makes those checks see the new tab.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.findViewById(R.id.list_msg).isShown());
        assertFalse(main.findViewById(R.id.lvDevice).isShown());
        ShellRun.touch(main.findViewById(R.id.llMe));
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.findViewById(R.id.tvLogout).isShown());
        assertFalse(main.findViewById(R.id.list_msg).isShown());
        ShellRun.touch(main.findViewById(R.id.llEqu));
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.findViewById(R.id.lvDevice).isShown());
        assertFalse(main.findViewById(R.id.tvLogout).isShown());

        // Back is pressed only once the device list holds the one camera; otherwise the list saved
        // on exit could be empty.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SystemValue.mDNDeviceList.size() == 1;
            }
        });
        // The first Back press is consumed and only shows the exit tip; the second press finishes
        // the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(SystemValue.mDNDeviceList.isEmpty());
        @SuppressWarnings("unchecked")
        List<SHIXAllDeviceBean> saved = (List<SHIXAllDeviceBean>) SharedPreferenceUtil.getBean(main, "me@example.com");
        assertEquals(1, saved.size());
        assertEquals("DNCAM00000000000000000001", saved.get(0).getDev_id());
        assertEquals("Porch", saved.get(0).getDev_name());
        // The saved dev_type is 1 although the device was added with 16, so the saved field does
        // not carry the device's own type.
        assertEquals(1, saved.get(0).getDev_type());
    }
}

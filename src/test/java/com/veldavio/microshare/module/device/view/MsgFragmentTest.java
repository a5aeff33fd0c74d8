/*
 * Checks the messages tab with three cameras bound to one account, one of them offline. The list
 * must show a system-message row followed by one row per device, with Hotspot absent. Tapping an
 * offline device only toasts. Tapping an online one opens AlarmMsgActivity with SystemValue
 * pointing at that device. Setup and login go through MessagesSetup.
 */
package com.veldavio.microshare.module.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.MessagesSetup;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {

    @Before
    public void setUp() {
        MessagesSetup.reset();
    }

    /**
     * Passes a row view built by the adapter, and uses the position also as the id.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theMessagesTabListsSystemMessagesAndEachDeviceAndATapOpensAnOnlineDevicesAlarmLog() throws Exception {
        CloudStore.User alice = MessagesSetup.account("alice@example.com");
        MessagesSetup.camera(alice, "DNCAM00000000000000000001", "Porch");
        MessagesSetup.camera(alice, "DNCAM00000000000000000002", "Garden");
        // Hotspot is bound too, yet it must not appear among the rows expected below.
        MessagesSetup.camera(alice, "DNBCM00000000000000000003", "Hotspot");
        SimCameras.find("DNCAM00000000000000000002").setOnline(false);
        Activity main = MessagesSetup.login("alice@example.com");

        // Switches to the messages tab, and idle(1) lets its list fill.
        ShellRun.touch(main.findViewById(R.id.llMsg));
        AppRun.idle(1);
        ListView list = (ListView) main.findViewById(R.id.list_msg);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_msg_dev_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.tv_msg_dev_id)).getText());
        }
        // Row 0 is the system row, so Porch is at 1 and Garden at 2.
        assertEquals(Arrays.asList(main.getString(R.string.n_message_system) + " / " + main.getString(R.string.n_message_system_1),
                "Porch / DNCAM00000000000000000001", "Garden / DNCAM00000000000000000002"), rows);

        // Garden was set offline, so the tap gives the not-online toast and starts no activity.
        tap(list, 2);
        assertEquals(main.getString(R.string.device_status_not_online), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        tap(list, 1);
        Activity log = MessagesSetup.next();
        assertEquals(AlarmMsgActivity.class, log.getClass());
        // The tap sets shix_devicetype to 1 and shix_position to Porch's index in mDNDeviceList.
        assertEquals(1, SystemValue.shix_devicetype);
        assertEquals("DNCAM00000000000000000001", SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice().getDeviceId());
    }
}

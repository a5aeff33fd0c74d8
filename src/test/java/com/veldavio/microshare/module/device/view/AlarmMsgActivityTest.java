/*
 * Opens AlarmMsgActivity for two kinds of camera and checks its rows, newest first, with UTC
 * times. One is a platform device found by its position in SystemValue's device list; the other is
 * a P2P camera passed in the Intent after DeviceManager connects to it. Alarms are added to each
 * SimCamera before the screen opens. rows reads each row's title and time from the list's
 * children, and rowsWhenShown polls until an exact count is shown. The h2000dp qualifier gives a
 * screen tall enough for the seven-row log to be laid out as children.
 */
package com.veldavio.microshare.module.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.MessagesSetup;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.util.DeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AlarmMsgActivityTest {

    private static final String DN_CAM = "DNCAM00000000000000000001";
    private static final String P2P_CAM = "VSTC123456ABCDE";

    @Before
    public void setUp() {
        MessagesSetup.reset();
        // signed in, as the app is whenever it opens this screen
        PreferenceManager.getInstance().putString("accessToken", "token");
    }

    /**
     * The screen as the messages tab and the platform live view open it for the camera placed before: by
     * position in the device list.
     */
    private Activity openForPlatformDevice() throws Exception {
        CloudStore.User alice = MessagesSetup.account("alice@example.com");
        CloudStore.get().addDevice(alice.userId, DN_CAM, "Porch", 16);
        // The device goes in at index 0, and shix_position and shix_devicetype are set to point
        // the screen at it. The Intent carries no device for this case.
        SystemValue.mDNDeviceList.add(new SHIXDeviceBean(
                PlatformSupport.toDevice(CloudStore.get().device(DN_CAM)), null, 1));
        SystemValue.shix_position = 0;
        SystemValue.shix_devicetype = 1;
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), AlarmMsgActivity.class));
    }

    /** Title and time of each row, top to bottom. */
    private static List<String> rows(Activity screen) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.rvMsg);
        List<String> rows = new ArrayList<String>();
        // Only children that have a tvTitle count as rows; any other child of the list is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.tvTitle);
            if (title != null) {
                rows.add(title.getText() + " @ " + ((TextView) row.findViewById(R.id.tvCreateTime)).getText());
            }
        }
        return rows;
    }

    /**
     * Waits for an exact count rather than a minimum, so it can also confirm that a cleared log
     * shows zero rows.
     */
    private static List<String> rowsWhenShown(final Activity screen, final int count) throws Exception {
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(screen).size() == count;
            }
        });
        return rows(screen);
    }

    @Test
    public void aPlatformDeviceLogShowsEachAlarmNewestFirstInUtcAndClearEmptiesTheCamera() throws Exception {
        SimCamera camera = SimCameras.add(DN_CAM, 16);
        // 2024-03-01 00:00:00 UTC and on, one type a minute, logged oldest first as the camera keeps them
        long t = 1709251200L;
        // Seven types are logged at t plus 0 to 6 minutes. Shown newest first, 77 at 6 minutes and
        // 46 at 5 minutes both read as the external alarm ring, and 41 at 0 minutes reads as the
        // ring.
        int[] types = {41, 42, 43, 44, 45, 46, 77};
        for (int i = 0; i < types.length; i++) {
            camera.addAlarm(types[i], t + 60 * i);
        }
        Activity screen = openForPlatformDevice();

        assertEquals(Arrays.asList(
                screen.getString(R.string.alarm_msg_external_alarm_ring) + " @ 2024-03-01 00:06:00",
                screen.getString(R.string.alarm_msg_external_alarm_ring) + " @ 2024-03-01 00:05:00",
                screen.getString(R.string.warn_message_motion) + " @ 2024-03-01 00:04:00",
                screen.getString(R.string.alarm_msg_equ_move) + " @ 2024-03-01 00:03:00",
                screen.getString(R.string.alarm_msg_low_battery) + " @ 2024-03-01 00:02:00",
                screen.getString(R.string.alarm_msg_pir) + " @ 2024-03-01 00:01:00",
                screen.getString(R.string.alarm_msg_ring) + " @ 2024-03-01 00:00:00"), rowsWhenShown(screen, 7));

        // Clear goes through the operator dialog's delete, which empties the camera's own log. The
        // test waits on the camera first and then expects the screen to show no rows.
        screen.findViewById(R.id.tvOperator).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        final SimCamera cam = camera;
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cam.getAlarms().isEmpty();
            }
        });
        assertEquals(0, rowsWhenShown(screen, 0).size());
    }

    @Test
    public void aP2PCameraLogShowsNewestFirst() throws Exception {
        SimCamera camera = SimCameras.add(P2P_CAM, 16);
        // Alarm 42 is logged at t and 41 one hour later. So 41 is newest and shows at the top as
        // the ring, and 42 shows below it as PIR.
        camera.addAlarm(42, 1709251200L);
        camera.addAlarm(41, 1709254800L);
        Device device = new Device();
        device.setDeviceId(P2P_CAM);
        device.setDeviceMgrUser("admin");
        device.setDeviceMgrUserPwd("a123");
        device.setDeviceIP("127.0.0.1");
        device.setDevicePort(81);
        device.setDeviceType(16);
        DeviceManager.getInstance().createDevice(device);
        DeviceManager.getInstance().connectDevice(device);
        // as the AP live views open it
        SystemValue.shix_devicetype = 10;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmMsgActivity.class);
        intent.putExtra("device", device);
        Activity screen = AppRun.open(intent);

        assertEquals(Arrays.asList(screen.getString(R.string.alarm_msg_ring) + " @ 2024-03-01 01:00:00",
                screen.getString(R.string.alarm_msg_pir) + " @ 2024-03-01 00:00:00"), rowsWhenShown(screen, 2));
        assertTrue(screen.findViewById(R.id.tvOperator).getVisibility() != View.VISIBLE);
        assertTrue(!screen.findViewById(R.id.tvDeleteMsg).isShown());
    }

    @Test
    public void selectAllOnTheLogKeepsTheScreen() throws Exception {
        SimCameras.add(DN_CAM, 16).addAlarm(45, 1709251200L);
        Activity screen = openForPlatformDevice();
        rowsWhenShown(screen, 1);

        // Right after the click, without waiting, select all must neither close the screen nor
        // drop the single row.
        screen.findViewById(R.id.cbSelectAll).performClick();

        assertTrue(!screen.isFinishing());
        assertEquals(1, rows(screen).size());
    }
}

/*
 * These Robolectric tests drive the doorbell ring screen against one simulated type-22 camera.
 * Set-up resets the app to that camera and logs in until its row reads online. Each test then
 * opens the ring screen from the extras a push carries and either answers or hangs up. The answer
 * is followed into the live view, where the lock and message buttons are checked against what the
 * simulated camera received.
 */
package com.veldavio.microshare.module.device.view.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

/** A doorbell ring for a P2P doorbell: answer into its live view (lock, leave-message) or hang up. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellNotifyActivityTest {

    /**
     * The simulated camera from the reset; the assertions read back from it the parameters the app
     * sent.
     */
    private SimCamera doorbell;

    @Before
    public void setUp() throws Exception {
        // Reset has to come before login, because login waits for this camera's row in the device
        // list.
        doorbell = P2pRun.reset(22);
        P2pRun.login(R.string.device_status_online);
    }

    @After
    public void tearDown() {
        // Clearing the simulated cameras keeps one test's camera from answering in the next.
        SimCameras.clear();
    }

    @Test
    public void answerOpensLiveViewWhereLockAndMessageAreSent() throws Exception {
        DoorbellNotifyActivity ring = ring();
        // Polls the first entry of the shared device list until its status reaches 204, and only
        // then taps answer.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SystemValue.mDNDeviceList.get(0).getOldDevice().getDeviceStatus() == 204;
            }
        });
        ring.findViewById(R.id.ivOpen).performClick();
        // Answering finishes the ring screen. The next intent is captured rather than started, so
        // the live view is built by hand from it.
        assertTrue(ring.isFinishing());
        Intent open = AppRun.nextIntent();
        assertEquals(CameraLiveActivity.class.getName(), open.getComponent().getClassName());
        CameraLiveActivity live = Robolectric.buildActivity(CameraLiveActivity.class, open).setup().get();
        P2pRun.waitShown(live, R.id.llLoading, false);

        live.findViewById(R.id.ivLock).performClick();
        // Two taps on the lock send parameter 10006 with cmd 0 and then cmd 1, so each tap flips
        // the value the camera holds.
        assertEquals(0, doorbell.param(10006).getInt("cmd"));
        live.findViewById(R.id.ivLock).performClick();
        assertEquals(1, doorbell.param(10006).getInt("cmd"));

        live.findViewById(R.id.ivMessage).performClick();
        // Confirming the picker's default choice leaves conntrol_type 0 in parameter 10055 and
        // shows the success toast.
        P2pRun.submitPicker();
        assertEquals(0, doorbell.param(10055).getInt("conntrol_type"));
        assertEquals(AppRun.string(R.string.doorbell_send_msg_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hangUpReturnsToTheDeviceList() throws Exception {
        DoorbellNotifyActivity ring = ring();
        ring.findViewById(R.id.ivClose).performClick();
        assertTrue(ring.isFinishing());
        Intent next = AppRun.nextIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested by bit mask because other flags may be set beside it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The ring as the push for the doorbell starts it. */
    private static DoorbellNotifyActivity ring() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorbellNotifyActivity.class);
        intent.putExtra("alarmMsg", "Someone is at the door");
        // The id goes in with underscores in place of dashes, e.g. VSTA-123456-ABCDE becomes
        // VSTA_123456_ABCDE.
        intent.putExtra("deviceId", P2pRun.ID.replace("-", "_"));
        intent.putExtra("deviceName", "Door");
        intent.putExtra("deviceMgrUser", "admin");
        intent.putExtra("deviceMgrUserPwd", "a123");
        intent.putExtra("deviceType", 22);
        DoorbellNotifyActivity ring = (DoorbellNotifyActivity) AppRun.open(intent);
        // The alarm text showing proves the extras were read before the screen is handed back.
        assertEquals("Someone is at the door", AppRun.text(ring, R.id.tvAlarmMsg));
        return ring;
    }
}

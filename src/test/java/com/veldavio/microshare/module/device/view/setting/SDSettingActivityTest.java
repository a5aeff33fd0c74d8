/*
 * Checks the SD card screen of a P2P camera against a simulated camera that holds one recording.
 * The test reads the card state and size, toggles two switches and saves. It then reopens the
 * screen from the same hub to see the saved values loaded back, and formats the card through a
 * confirmation dialog. Setting group 8225 of the camera is where the saved switch values are read.
 */
package com.veldavio.microshare.module.device.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class SDSettingActivityTest {

    @Before
    public void setUp() {
        SettingsRun.reset();
    }

    @Test
    public void theCardStateIsShownItsOptionsAreHeldAndFormatEmptiesIt() throws Exception {
        Device device = SettingsRun.p2p(16);
        final SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        // One recording gives the format step something to remove, which makes the final
        // empty-list check meaningful.
        camera.addRecord(1709251200L, 1709251260L, 0, new byte[1024]);
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llSd, SDSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvSdStatus, AppRun.string(R.string.sd_status_normal));
        assertEquals("30000 MB", AppRun.text(screen, R.id.tvSdTotal));

        screen.findViewById(R.id.svTimeSchedule).performClick();
        screen.findViewById(R.id.svRecordAudio).performClick();
        screen.findViewById(R.id.tvOperator).performClick();
        AppRun.waitForToast(AppRun.string(R.string.sd_setting_success));
        // Each click flipped its switch, so the saved values show the schedule switched on and
        // audio recording switched off.
        assertEquals(1, camera.param(8225).getInt("time_schedule_enable"));
        assertEquals(0, camera.param(8225).getInt("record_audio"));

        // A second screen opened from the same hub must load the saved options from the camera,
        // not keep them from the first screen.
        final Activity again = SettingsRun.row(hub, R.id.llSd, SDSettingActivity.class);
        // Loading is asynchronous, so the test polls until the schedule switch shows the saved
        // state.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((SwitchView) again.findViewById(R.id.svTimeSchedule)).isOpened();
            }
        });
        assertTrue(!((SwitchView) again.findViewById(R.id.svRecordAudio)).isOpened());

        // Format asks for confirmation first; the records are erased only after the dialog's
        // positive button is clicked.
        again.findViewById(R.id.tvFormat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitForToast(AppRun.string(R.string.sd_format_success));
        assertTrue(camera.getRecords().isEmpty());
    }
}

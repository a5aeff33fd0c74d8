/*
 * Robolectric tests for the email and FTP screens of a P2P camera of device type 16. setUp opens a
 * fresh hub before each test and finds its simulated camera. Each test edits a screen, saves it
 * and checks parameter group 8201 for email or 8199 for FTP. The successful cases reopen the
 * screen to confirm the values are read back, and the failing ones check the message shown and
 * that the camera was left unchanged.
 */
package com.veldavio.microshare.module.device.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class EmailFtpSettingTest {

    /**
     * Both fields are replaced in setUp before each test, and all tests share the same P2P_ID
     * camera.
     */
    private Activity hub;
    private SimCamera camera;

    @Before
    public void setUp() throws Exception {
        SettingsRun.reset();
        hub = SettingsRun.hub(SettingsRun.p2p(16));
        camera = SimCameras.find(SettingsRun.P2P_ID);
    }

    @Test
    public void theEmailSettingsAreReadEditedAndHeldByTheCamera() throws Exception {
        Activity screen = SettingsRun.row(hub, R.id.llEmail, EmailSettingActivity.class);
        // Port 25 and SSL NONE are the simulated camera's starting email settings; the port
        // appearing shows the read has finished.
        AppRun.waitForText(screen, R.id.etPort, "25");
        assertEquals("NONE", AppRun.text(screen, R.id.tvSsl));

        screen.findViewById(R.id.llHost).performClick();
        // Picks the second entry of the list that the host row opens. The host text is taken from
        // the screen, not a fixed string, and is then compared with what the camera stores.
        AppRun.pick(1);
        String host = AppRun.text(screen, R.id.tvHost);
        assertFalse(host.isEmpty());
        screen.findViewById(R.id.llSsl).performClick();
        // The third SSL entry sends ssl 2, which reads back as TLS.
        AppRun.pick(2);
        AppRun.type(screen, R.id.etSender, "cam@example.com");
        AppRun.type(screen, R.id.etReceiverOne, "me@example.com");
        // Turns on sender verification before user and password are typed; reopening confirms the
        // switch stayed on.
        screen.findViewById(R.id.svVerify).performClick();
        AppRun.type(screen, R.id.etUser, "cam");
        AppRun.type(screen, R.id.etPwd, "mailpass1");
        screen.findViewById(R.id.tvOperator).performClick();
        AppRun.waitForToast(AppRun.string(R.string.email_setting_success));
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());
        JSONObject held = camera.param(8201);
        assertEquals(host, held.getString("server"));
        assertEquals(2, held.getInt("ssl"));
        assertEquals("cam", held.getString("user"));
        assertEquals("me@example.com", held.getString("receiver1"));

        Activity again = SettingsRun.row(hub, R.id.llEmail, EmailSettingActivity.class);
        AppRun.waitForText(again, R.id.etReceiverOne, "me@example.com");
        assertEquals(host, AppRun.text(again, R.id.tvHost));
        assertEquals("TLS", AppRun.text(again, R.id.tvSsl));
        assertTrue(((SwitchView) again.findViewById(R.id.svVerify)).isOpened());
        assertEquals("mailpass1", AppRun.text(again, R.id.etPwd));
    }

    @Test
    public void anEmptyEmailPortGetsTheFailureMessage() throws Exception {
        Activity screen = SettingsRun.row(hub, R.id.llEmail, EmailSettingActivity.class);
        AppRun.waitForText(screen, R.id.etPort, "25");
        // With the port field empty, saving shows the failure toast, keeps the screen open and
        // leaves the camera's port at 25.
        AppRun.type(screen, R.id.etPort, "");
        screen.findViewById(R.id.tvOperator).performClick();
        AppRun.waitForToast(AppRun.string(R.string.email_setting_failed));
        assertFalse(screen.isFinishing());
        assertEquals(25, camera.param(8201).getInt("port"));
    }

    @Test
    public void theFtpSettingsAreReadEditedAndHeldByTheCamera() throws Exception {
        Activity screen = SettingsRun.row(hub, R.id.llFtp, FtpSettingActivity.class);
        // Port 21 is the camera's starting FTP port.
        AppRun.waitForText(screen, R.id.etPort, "21");
        AppRun.type(screen, R.id.etHost, "ftp.example.com");
        AppRun.type(screen, R.id.etPort, "2121");
        AppRun.type(screen, R.id.etUser, "up");
        AppRun.type(screen, R.id.etPwd, "ftppass1");
        AppRun.type(screen, R.id.etTime, "1200");
        screen.findViewById(R.id.tvOperator).performClick();
        AppRun.waitForToast(AppRun.string(R.string.ftp_setting_success));
        JSONObject held = camera.param(8199);
        assertEquals("ftp.example.com", held.getString("server"));
        assertEquals(2121, held.getInt("port"));
        // The interval typed as 1200 is stored as the number 1200 in upload_interval.
        assertEquals(1200, held.getInt("upload_interval"));

        Activity again = SettingsRun.row(hub, R.id.llFtp, FtpSettingActivity.class);
        AppRun.waitForText(again, R.id.etHost, "ftp.example.com");
        assertEquals("up", AppRun.text(again, R.id.etUser));
        assertEquals("1200", AppRun.text(again, R.id.etTime));
    }

    @Test
    public void anFtpIntervalOutsideItsRangeGetsItsMessageAndIsNotSent() throws Exception {
        Activity screen = SettingsRun.row(hub, R.id.llFtp, FtpSettingActivity.class);
        AppRun.waitForText(screen, R.id.etPort, "21");
        // 4000 is rejected as it is typed: the ftp_max_time toast appears at once and the field is
        // emptied.
        AppRun.type(screen, R.id.etTime, "4000");
        assertEquals(AppRun.string(R.string.ftp_max_time), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppRun.text(screen, R.id.etTime));
        // Clears the toast record so the next check sees only a toast raised by the save.
        ShadowToast.reset();
        AppRun.type(screen, R.id.etTime, "500");
        // 500 passes typing but fails at save with the same message; nothing is sent, so
        // upload_interval stays 0.
        screen.findViewById(R.id.tvOperator).performClick();
        assertEquals(AppRun.string(R.string.ftp_max_time), ShadowToast.getTextOfLatestToast());
        assertEquals(0, camera.param(8199).getInt("upload_interval"));
        assertFalse(screen.isFinishing());
    }
}

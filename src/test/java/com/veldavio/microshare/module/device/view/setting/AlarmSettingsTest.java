/*
 * These tests cover the camera alarm-setting screens against simulated cameras. They include the
 * classic P2P alarm screen, a weekday record schedule, doorbell PIR, tamper and leave-message
 * settings, and a battery camera's recorded ringtone and radar switch. Each test seeds parameters
 * on the camera and opens a screen, either directly or through the settings hub. It waits for the
 * seeded values to show, changes some of them and saves. It then checks what the camera holds and
 * what a reopened screen reads back. The ringtone test replaces the microphone with a byte ramp
 * and collects all speaker output, so preview and upload can be compared byte by byte.
 */
package com.veldavio.microshare.module.device.view.setting;

import static com.veldavio.microshare.AppRun.string;
import static com.veldavio.microshare.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.elneren.tools.CommonUtil;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    /**
     * All bytes written to any AudioTrack while the listener is registered. Writers and the test's
     * reads both lock on it, since playback may run off the test thread.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Appends each written chunk whole, in arrival order.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, android.media.AudioFormat format) {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        }
    };

    @Before
    public void setUp() {
        // Only the settings state is reset here. Each test creates its own camera of the type it
        // needs.
        SettingsRun.reset();
    }

    @After
    public void tearDown() {
        // Both are static Robolectric hooks, so leaving them set would feed audio into the next
        // test.
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    private static boolean on(Activity screen, int id) {
        return ((SwitchView) screen.findViewById(id)).isOpened();
    }

    /**
     * The screens' save action sits on tvOperator.
     */
    private static void save(Activity screen) {
        screen.findViewById(R.id.tvOperator).performClick();
    }

    /**
     * The screens finish themselves after a successful save, so the wait ends there.
     */
    private static void waitFinished(final Activity screen) throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /**
     * Only the device's userId is passed. The screen reads the rest from the camera.
     */
    private static Activity alarmScreen(Device device) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSettingActivity.class);
        intent.putExtra("userId", device.getUserId());
        return AppRun.open(intent);
    }

    @Test
    public void theClassicAlarmScreenShowsAndSavesTheCameraSettings() throws Exception {
        Device device = SettingsRun.p2p(16);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        // Seeds parameter 8216. The screen must show sensitivity 4, motion on and linkage 3 before
        // anything changes.
        camera.param(8216).put("motion_armed", 1).put("motion_sensitivity", 4).put("alarm_presetsit", 3);
        Activity screen = alarmScreen(device);
        AppRun.waitForText(screen, R.id.tvMore, "4");
        assertTrue(on(screen, R.id.svMove));
        assertEquals("3", text(screen, R.id.tvLinkage));
        assertFalse(on(screen, R.id.svPir));

        screen.findViewById(R.id.llMove).performClick();
        // So index 2 gives the 8 asserted below.
        AppRun.pick(2); // the list runs 10, 9, 8 ...
        screen.findViewById(R.id.svPir).performClick();
        screen.findViewById(R.id.llVoice).performClick();
        // Index 1 on the voice list is saved as audio_sensitivity 2 and reads back as the middle
        // text.
        AppRun.pick(1);
        save(screen);
        AppRun.waitForToast(string(R.string.alarm_set_success));
        waitFinished(screen);
        // alarm_presetsit keeps the seeded 3 because its row was never touched.
        JSONObject held = camera.param(8216);
        assertEquals(8, held.getInt("motion_sensitivity"));
        assertEquals(1, held.getInt("pir_enable"));
        assertEquals(2, held.getInt("audio_sensitivity"));
        assertEquals(3, held.getInt("alarm_presetsit"));

        Activity again = alarmScreen(device);
        AppRun.waitForText(again, R.id.tvMore, "8");
        assertTrue(on(again, R.id.svPir) && on(again, R.id.svVoice));
        assertEquals(string(R.string.select_voice_middle), text(again, R.id.tvVoice));
    }

    /** Local midnight of the given weekday (0 Sunday) of this week, in seconds, as the schedule counts it. */
    private static long midnightOf(int weekday) {
        // Seconds and minutes are cleared; leftover milliseconds vanish in the integer division by
        // 1000.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        // DAY_OF_WEEK runs 1 for Sunday to 7, so minus 1 puts it on the 0-Sunday scale. Example:
        // asking for Monday (1) on a Wednesday (3) moves today's midnight back 2 × 86400 seconds.
        return today.getTimeInMillis() / 1000 + (weekday - (today.get(Calendar.DAY_OF_WEEK) - 1)) * 86400L;
    }

    @Test
    public void theRecordScheduleKeepsTheChosenWeekdays() throws Exception {
        Device device = SettingsRun.p2p(16);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        Activity hub = SettingsRun.hub(device);
        // The schedule screen is reached through the hub's llWarm row. tvPir showing middle means
        // the camera's values have loaded.
        Activity screen = SettingsRun.row(hub, R.id.llWarm, DNAlarmSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvPir, string(R.string.select_voice_middle));
        assertFalse(on(screen, R.id.svalarm_timer_record) || on(screen, R.id.svalarm_week1));

        // Timer record, Monday (1) and Friday (5) are switched on. Index 0 on llMo is saved as
        // alarm_motion_level 2 and reads back as high.
        screen.findViewById(R.id.svalarm_timer_record).performClick();
        screen.findViewById(R.id.svalarm_week1).performClick();
        screen.findViewById(R.id.svalarm_week5).performClick();
        screen.findViewById(R.id.llMo).performClick();
        AppRun.pick(0);
        save(screen);
        // Saving is asynchronous, so the test waits for alarm_timer_record before reading the rest
        // of parameter 24632.
        SettingsRun.waitForParam(camera, 24632, "alarm_timer_record", 1);
        JSONObject held = camera.param(24632);
        for (int day = 0; day < 7; day++) {
            // A chosen day expects its local midnight modulo 604800, the seconds in a week (7 ×
            // 86400); other days expect 0. If a chosen day's remainder is exactly 0, 1 is expected
            // instead, so a chosen day is never 0.
            long expected = day == 1 || day == 5 ? midnightOf(day) % 604800 : 0;
            assertEquals("weekday " + day, expected == 0 && (day == 1 || day == 5) ? 1 : expected,
                    held.getLong("alarm_timer_week" + day));
        }
        assertEquals(1, held.getInt("alarm_timer_enable"));
        assertEquals(2, held.getInt("alarm_motion_level"));
        SettingsRun.close(screen);

        Activity again = SettingsRun.row(hub, R.id.llWarm, DNAlarmSettingActivity.class);
        AppRun.waitForText(again, R.id.tvMo, string(R.string.select_voice_high));
        assertTrue(on(again, R.id.svalarm_timer_record) && on(again, R.id.svalarm_week1) && on(again, R.id.svalarm_week5));
        assertFalse(on(again, R.id.svalarm_week0) || on(again, R.id.svalarm_week6));
    }

    @Test
    public void thePlatformDoorbellAlarmHoldsItsPirAndTamperSettings() throws Exception {
        SimCamera camera = SettingsRun.dn(22);
        // Stores product mode 5 and type 0 for the doorbell's id before any screen is opened.
        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 5, 0);
        // pir_alarm_count 2 shows as high, and pir_alarm_record 2 shows as the 40 text.
        camera.param(10057).put("pir_alarm_count", 2).put("pir_alarm_record", 2);
        Activity hub = SettingsRun.hub();
        Activity screen = SettingsRun.row(hub, R.id.llWarm, DoorBellAlarmSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvPir, string(R.string.select_voice_high));
        assertEquals(string(R.string.leave_msg_time_40), text(screen, R.id.tvVideoTimes));
        assertTrue(SettingsRun.shown(screen, R.id.llDismantle));

        // Tamper is switched on and video index 2 is picked. Together they save broenable 1 and
        // pir_alarm_record 3, which reads back as the 60 text, while pir_alarm_count stays 2.
        screen.findViewById(R.id.svDismantle).performClick();
        screen.findViewById(R.id.llVideo).performClick();
        AppRun.pick(2);
        save(screen);
        SettingsRun.waitForParam(camera, 10057, "broenable", 1);
        assertEquals(3, camera.param(10057).getInt("pir_alarm_record"));
        assertEquals(2, camera.param(10057).getInt("pir_alarm_count"));
        waitFinished(screen);

        Activity again = SettingsRun.row(hub, R.id.llWarm, DoorBellAlarmSettingActivity.class);
        AppRun.waitForText(again, R.id.tvVideoTimes, string(R.string.leave_msg_time_60));
        assertTrue(on(again, R.id.svDismantle));
    }

    @Test
    public void thePlatformDoorbellKeepsItsLeaveMessageSetting() throws Exception {
        SimCamera camera = SettingsRun.dn(22);
        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 5, 0);
        // messagerecord 1 shows the switch on, and messagerecord_times 1 shows the 40 text.
        camera.param(10057).put("messagerecord", 1).put("messagerecord_times", 1);
        Activity hub = SettingsRun.hub();
        Activity screen = SettingsRun.row(hub, R.id.llLeaveMsg, LeaveMsgSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvLeaveMsgTimes, string(R.string.leave_msg_time_40));
        assertTrue(on(screen, R.id.svLeaveMsg));

        screen.findViewById(R.id.llLeaveMsg).performClick();
        // Index 2 saves messagerecord_times 2, which reads back as the 60 text. The same parameter
        // then holds pir_enable 1.
        AppRun.pick(2);
        save(screen);
        SettingsRun.waitForParam(camera, 10057, "messagerecord_times", 2);
        assertEquals(1, camera.param(10057).getInt("pir_enable"));
        waitFinished(screen);

        Activity again = SettingsRun.row(hub, R.id.llLeaveMsg, LeaveMsgSettingActivity.class);
        AppRun.waitForText(again, R.id.tvLeaveMsgTimes, string(R.string.leave_msg_time_60));
    }

    /**
     * A single event at (1, 1), time 0. It is recycled after dispatch because obtain draws it from
     * a shared pool.
     */
    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The phone's microphone: 20 ms chunks of a rising byte ramp, in real time. */
    private static final class Ramp implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Bytes handed out so far. It is volatile because the recorder thread writes it and the
         * test thread reads it.
         */
        volatile int produced;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the read still fills and returns its chunk.
                Thread.currentThread().interrupt();
            }
            for (int i = 0; i < size; i++) {
                buffer[offset + i] = (byte) (produced + i);
            }
            produced += size;
            return size;
        }
    }

    @Test
    public void theBatteryCameraAlarmSavesAndTakesARecordedRingtone() throws Exception {
        final Ramp microphone = new Ramp();
        // Both hooks are installed before the screen opens, so its recorder and player use them.
        ShadowAudioRecord.setSource(microphone);
        ShadowAudioTrack.addAudioDataListener(speaker);
        SimCamera camera = SettingsRun.dn(21);
        // Stores product mode 10 and type 28 for the battery camera's id.
        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 10, 28);
        Activity hub = SettingsRun.hub();
        final Activity screen = SettingsRun.row(hub, R.id.llWarmD, BatAlarmSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvPir, string(R.string.select_voice_middle));
        assertTrue(SettingsRun.shown(screen, R.id.btnAudio));

        // hold to record, let go: the preview plays what was recorded
        View button = screen.findViewById(R.id.btnAudio);
        touch(button, MotionEvent.ACTION_DOWN);
        // The assertion below asks only for 320 bytes, one chunk in the test's terms, out of the
        // 300 ms hold.
        Thread.sleep(300);
        touch(button, MotionEvent.ACTION_UP);
        // Taken as the recording's length. The ramp's last recorded byte is therefore (byte)
        // (recorded - 1).
        final int recorded = microphone.produced;
        assertTrue(recorded >= 320);
        // the preview plays the recording through to its last chunk (chunks queued before the dialog is up
        // may be dropped: the screen clears the player's queue once the dialog shows)
        byte[] preview = new byte[0];
        // Runs the main looper, sleeps 5 ms and copies the buffer, up to 500 rounds (about 2.5 s
        // of sleep), until the last played byte is the ramp's last.
        for (int i = 0; i < 500 && (preview.length == 0 || preview[preview.length - 1] != (byte) (recorded - 1)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            synchronized (played) {
                preview = played.toByteArray();
            }
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dropped chunks are whole, so the preview is a multiple of 320 bytes and no longer than
        // the recording.
        assertTrue(preview.length > 0 && preview.length <= recorded && preview.length % 320 == 0);
        assertEquals((byte) (recorded - 1), preview[preview.length - 1]);
        // Within each 320-byte block the bytes rise by one from the block's first byte, e.g.
        // preview[325] = preview[320] + 5. This holds even when earlier chunks were dropped.
        for (int i = 0; i < preview.length; i++) {
            assertEquals((byte) (preview[i - i % 320] + i % 320), preview[i]);
        }

        // upload: the camera ends up holding the same sound
        ShadowDialog.getLatestDialog().findViewById(R.id.tvExit).performClick();
        AppRun.waitForText(screen, R.id.tv_voice_show, string(R.string.n_up_audio_ok));
        // The camera's copy must be the whole recording, not just the previewed part: its byte i
        // is (byte) i, counted from the ramp's start.
        byte[] ringtone = camera.getRingtone();
        assertEquals(recorded, ringtone.length);
        for (int i = 0; i < recorded; i++) {
            assertEquals((byte) i, ringtone[i]);
        }

        screen.findViewById(R.id.llPir).performClick();
        // Index 0 on the PIR row is saved into parameter 24632 as alarm_pir_level 2.
        AppRun.pick(0);
        save(screen);
        SettingsRun.waitForParam(camera, 24632, "alarm_pir_level", 2);
        waitFinished(screen);
    }

    @Test
    public void theBatteryCameraAlarmSavesItsRadarSwitch() throws Exception {
        SimCamera camera = SettingsRun.dn(21);
        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 10, 28);
        Activity screen = SettingsRun.row(SettingsRun.hub(), R.id.llWarmD, BatAlarmSettingActivity.class);
        AppRun.waitForText(screen, R.id.tvPir, string(R.string.select_voice_middle));
        // The radar switch starts off. One tap and a save must leave alarm_radar_enable 1 in
        // parameter 24632.
        assertFalse(on(screen, R.id.svRD));
        screen.findViewById(R.id.svRD).performClick();
        save(screen);
        SettingsRun.waitForParam(camera, 24632, "alarm_radar_enable", 1);
    }
}

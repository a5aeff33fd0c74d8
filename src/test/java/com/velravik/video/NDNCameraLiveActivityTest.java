/*
 * Drives the live screen of one simulated camera under Robolectric and checks the results on both
 * sides. Each test resets the camera with LiveRun.reset and seeds its parameters. It then reaches
 * NDNCameraLiveActivity, either by logging in through the UI and tapping the device list, or
 * through openLive, which builds the activity directly. The test acts on views with clicks or raw
 * touch events, then checks what the camera recorded, what the status text shows and what landed
 * in shared preferences. Player, parameter and command work finishes asynchronously, so every
 * check waits in a LiveRun.until poll.
 */
package com.velravik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.tools.CommonUtil;
import com.msharepro.camera.R;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.util.FileHelper;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import java.util.concurrent.Callable;

import stub.camera.SimCamera;

/** Live view of a platform device: opened from the device list, the player runs and the status is read. */
@RunWith(RobolectricTestRunner.class)
public class NDNCameraLiveActivityTest {

    /**
     * Replaced in setUp before each test, so seeded parameters and recorded pan, tilt or sleep
     * state never carry over between tests.
     */
    private SimCamera camera;

    @Before
    public void setUp() {
        camera = LiveRun.reset(21);
    }

    @Test
    public void liveViewFromTheDeviceListRunsAndShowsTheStatus() throws Exception {
        // Parameter group 9985 is a JSONObject that the screen reads when it opens; the three
        // asserts at the end expect these exact values back in preferences.
        camera.param(9985).put("batcapacity", 55).put("sys_ver", "51.2.3.4");
        camera.param(8214).put("timezone", 3600);
        Activity login = AppRun.start();
        ((EditText) login.findViewById(R.id.etAccount)).setText(LiveRun.ACCOUNT);
        ((EditText) login.findViewById(R.id.etPwd)).setText(LiveRun.PASSWORD);
        login.findViewById(R.id.tvLogin).performClick();
        // The activity that the login click started, brought up by LiveRun.next because
        // Robolectric does not launch started activities by itself.
        final Activity main = LiveRun.next(login);
        // The list fills asynchronously after login, and the device seeded by the reset is the
        // only row expected.
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) main.findViewById(R.id.lvDevice)).getCount() == 1;
            }
        }));
        ListView list = (ListView) main.findViewById(R.id.lvDevice);
        // The row click only records a start intent; AppRun.open below turns that intent into a
        // running activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final NDNCameraLiveActivity live = (NDNCameraLiveActivity) AppRun.open(
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A non-empty stored system version shows that the parameter read has finished, so the
        // status and stored values can be checked straight after.
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonUtil.GetCommonShareStringValue(live, "commonSYSVER" + LiveRun.DEVICE_ID, "").length() > 0;
            }
        }));
        String status = ((TextView) live.findViewById(R.id.textViewStatus)).getText().toString();
        assertTrue(status, status.contains("Video :RUNNING"));
        assertEquals(3600, CommonUtil.GetCommonShareIntValue(live, "common.tz" + LiveRun.DEVICE_ID, 0));
        // Battery capacity goes to its own preferences file, not the common store; the default of
        // -1 makes a missing key fail the assert instead of matching.
        assertEquals(55, live.getSharedPreferences("shix.bat", 0).getInt("capacity" + LiveRun.DEVICE_ID, -1));
        assertEquals("51.2.3.4", CommonUtil.GetCommonShareStringValue(live, "commonSYSVER" + LiveRun.DEVICE_ID, ""));
    }

    /** Opens the live screen of the selected device as the device list does and waits for the picture. */
    private ActivityController<NDNCameraLiveActivity> openLive() throws Exception {
        // Logs in without the UI, then setup() takes the activity through create, start and
        // resume.
        LiveRun.login();
        ActivityController<NDNCameraLiveActivity> controller = Robolectric.buildActivity(NDNCameraLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NDNCameraLiveActivity.class)).setup();
        final NDNCameraLiveActivity live = controller.get();
        // Waits for both video and the parameter read, so every test starting from here has a
        // playing, loaded screen.
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status(live).contains("Video :RUNNING")
                        && CommonUtil.GetCommonShareStringValue(live, "commonSYSVER" + LiveRun.DEVICE_ID, "").length() > 0;
            }
        }));
        // One more idle pass lets main-thread work queued by the last callbacks run before the
        // caller acts.
        AppRun.idle(1);
        return controller;
    }

    /**
     * Returns the whole status text, which keeps earlier entries such as "Video :RUNNING"; the
     * exit test depends on this history.
     */
    private static String status(Activity live) {
        return ((TextView) live.findViewById(R.id.textViewStatus)).getText().toString();
    }

    /**
     * The live controls react to down and up events rather than to clicks, so a raw event at 0,0
     * with zero times is dispatched.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void listenTalkSnapshotRecordPtzAndResolution() throws Exception {
        // The product values are passed as is; the test later expects the cloud-set (PTZ) control
        // to be visible under them.
        camera.setProduct(10, 46);
        // Snapshot and recording write into these folders, so both must exist before the buttons
        // are touched.
        new File(FileHelper.IMAGE_PATH).mkdirs();
        new File(FileHelper.VIDEO_PATH).mkdirs();
        final NDNCameraLiveActivity live = openLive().get();

        touch(live.findViewById(R.id.ll_audio), MotionEvent.ACTION_DOWN);
        touch(live.findViewById(R.id.ll_talk), MotionEvent.ACTION_DOWN);
        assertTrue(status(live), LiveRun.until(3, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status(live).contains("Audio :RUNNING") && status(live).contains("Talk :RUNNING");
            }
        }));
        // Talk runs only while held: lifting the finger must turn its status to STOPPED.
        touch(live.findViewById(R.id.ll_talk), MotionEvent.ACTION_UP);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status(live).contains("Talk :STOPPED");
            }
        }));

        // Nothing waits between touch and count, so the snapshot is expected to be written during
        // the down event itself; exactly one new file must appear.
        String[] imagesBefore = new File(FileHelper.IMAGE_PATH).list();
        touch(live.findViewById(R.id.ll_pic), MotionEvent.ACTION_DOWN);
        String[] images = new File(FileHelper.IMAGE_PATH).list();
        assertEquals(imagesBefore.length + 1, images.length);

        // The first down starts recording and the second stops it; the sleep in between lets data
        // arrive, so the .mp4 is not empty.
        touch(live.findViewById(R.id.ll_video), MotionEvent.ACTION_DOWN);
        AppRun.idle(1);
        Thread.sleep(300);
        touch(live.findViewById(R.id.ll_video), MotionEvent.ACTION_DOWN);
        AppRun.idle(1);
        String mp4 = null;
        // Keeps the last .mp4 name listed; each recording should also leave a .jpg with the same
        // base name.
        for (String name : new File(FileHelper.VIDEO_PATH).list()) {
            if (name.endsWith(".mp4")) {
                mp4 = name;
            }
        }
        assertTrue(mp4 != null && new File(FileHelper.VIDEO_PATH, mp4).length() > 0);
        assertTrue(new File(FileHelper.VIDEO_PATH, mp4.replace(".mp4", ".jpg")).length() > 0);

        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_cloudSet).getVisibility());
        // A down then an up opens the PTZ popup, which the shadow application returns as its
        // latest popup window.
        touch(live.findViewById(R.id.ll_cloudSet), MotionEvent.ACTION_DOWN);
        touch(live.findViewById(R.id.ll_cloudSet), MotionEvent.ACTION_UP);
        PopupWindow ptz = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // One step up and one step right should leave the simulated camera at tilt 1 and pan 1.
        ptz.getContentView().findViewById(R.id.btnPtz_up).performClick();
        ptz.getContentView().findViewById(R.id.btnPtz_right).performClick();
        assertTrue(LiveRun.until(3, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.getTilt() == 1 && camera.getPan() == 1;
            }
        }));

        // This button sends the live resolution; the camera logs it in its bat_door_control state
        // as live_res 3.
        live.findViewById(R.id.btn_hl).performClick();
        assertTrue(LiveRun.until(3, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.cgiState("bat_door_control").optInt("live_res") == 3;
            }
        }));
    }

    @Test
    public void settingsOfTheMorePanelReachTheCamera() throws Exception {
        // Starts both lamp values at 0, so reaching 3 and 2 below can only come from the solar
        // lamp choice.
        camera.param(9985).put("arry_led", 0).put("solar_led_mode", 0);
        NDNCameraLiveActivity live = openLive().get();
        // The more-functions panel is held in a private field and read by reflection instead of
        // being opened through the UI.
        View panel = (View) AppRun.field(live, "popv_more_funtion");
        panel.findViewById(R.id.sv_mirror).performClick();
        panel.findViewById(R.id.sv_flipping).performClick();
        panel.findViewById(R.id.sv_indicatorlight).performClick();
        panel.findViewById(R.id.sv_infraredlamp).performClick();
        panel.findViewById(R.id.sv_light).performClick();
        // setProgress alone sends nothing; the volume is sent from the listener's
        // onStopTrackingTouch, so the listener is fetched and called by hand.
        SeekBar mic = (SeekBar) panel.findViewById(R.id.seekBar1);
        mic.setProgress(7);
        ((SeekBar.OnSeekBarChangeListener) AppRun.field(mic, "mOnSeekBarChangeListener")).onStopTrackingTouch(mic);
        ((RadioButton) panel.findViewById(R.id.rb2_batmode)).setChecked(true);
        ((RadioButton) panel.findViewById(R.id.rb4_videomode)).setChecked(true);
        // Opens the solar lamp popup, whose mode button 3 should give solar_led_mode 2 and
        // arry_led 3.
        panel.findViewById(R.id.btn_solarlamp).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_modesl3).performClick();
        final JSONObject state = camera.param(9985);
        // The solar mode is sent last, so once it has arrived the other settings are asserted
        // without waiting.
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state.optInt("solar_led_mode") == 2;
            }
        }));
        // The radio buttons named 4 and 2 arrive as videomode 3 and bat_mode 1; the toggles and
        // the volume of 7 land in their own keys.
        assertEquals(3, state.getInt("videomode"));
        assertEquals(0, state.getInt("led_enable"));
        assertEquals(1, state.getInt("irled_mode"));
        assertEquals(7, state.getInt("involume"));
        assertEquals(1, state.getInt("bat_mode"));
        assertEquals(3, state.getInt("arry_led"));
    }

    @Test
    public void leavingStopsTheMediaAndSuspendsTheCamera() throws Exception {
        ActivityController<NDNCameraLiveActivity> controller = openLive();
        final NDNCameraLiveActivity live = controller.get();
        // Starts audio and talk on top of the running video, so all three streams must be stopped
        // on the way out.
        touch(live.findViewById(R.id.ll_audio), MotionEvent.ACTION_DOWN);
        touch(live.findViewById(R.id.ll_talk), MotionEvent.ACTION_DOWN);
        AppRun.idle(1);
        // Back opens the exit dialog held in dlgExit, and its exit entry finishes the activity.
        live.findViewById(R.id.ivBack).performClick();
        ((Dialog) AppRun.field(live, "dlgExit")).findViewById(R.id.tvExit).performClick();
        assertTrue(live.isFinishing());
        // The lifecycle is moved by hand so the pause, stop and destroy handlers run, which stop
        // the media and put the camera to sleep.
        controller.pause().stop().destroy();
        AppRun.idle(1);
        String status = status(live);
        // The status keeps its history, so the last STOPPED must come after the last RUNNING for
        // video, audio and talk alike.
        assertTrue(status, status.lastIndexOf("Video :STOPPED") > status.lastIndexOf("Video :RUNNING"));
        assertTrue(status, status.lastIndexOf("Audio :STOPPED") > status.lastIndexOf("Audio :RUNNING"));
        assertTrue(status, status.lastIndexOf("Talk :STOPPED") > status.lastIndexOf("Talk :RUNNING"));
        assertTrue(camera.isSleeping());
    }
}

/*
 * Robolectric tests for the basic device-settings screen, run against a simulated camera. Each
 * test creates a P2P or platform device through SettingsRun, opens the settings hub and then the
 * screen's row, and waits for values read from the camera. It then changes switches, sliders or
 * menu choices and waits for each change to reach the camera's parameter group 9985. Finally it
 * closes the screen, reopens it from the same hub and checks that the values are read back. The
 * helpers choose, slide and on are the only ways the tests make or read a change.
 */
package com.veldavio.microshare.module.device.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class DevSettingActivityTest {

    @Before
    public void setUp() {
        // Runs before every test because every test registers its simulated camera under the
        // shared SettingsRun.P2P_ID or DN_ID.
        SettingsRun.reset();
    }

    /** A choice in one of the screen's drop-down menus (their views are kept in fields). */
    private static void choose(Activity screen, String popupField, int buttonId) throws Exception {
        // getDeclaredField finds only fields declared on DevSettingActivity itself, private ones
        // included, hence setAccessible. The name passed must match the activity's field exactly
        // as spelled, or NoSuchFieldException fails the test.
        Field f = DevSettingActivity.class.getDeclaredField(popupField);
        f.setAccessible(true);
        ((View) f.get(screen)).findViewById(buttonId).performClick();
    }

    /**
     * setProgress alone fires only onProgressChanged. Calling onStopTrackingTouch by hand
     * reproduces the end of a drag, which is where these tests expect the value to be sent to the
     * camera.
     */
    private static void slide(Activity screen, int id, int progress) {
        SeekBar bar = (SeekBar) screen.findViewById(id);
        bar.setProgress(progress);
        // getOnSeekBarChangeListener returns whatever listener the screen installed; if none was
        // set, this call throws a NullPointerException.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static boolean on(Activity screen, int id) {
        // The cast fails with ClassCastException if the id belongs to a view that is not a
        // SwitchView.
        return ((SwitchView) screen.findViewById(id)).isOpened();
    }

    @Test
    public void aP2PCameraShowsItsSettingsAndHoldsEachChange() throws Exception {
        // The argument is the device type, the same number DeviceSettingsActivityTest uses to
        // select which hub rows appear.
        Device device = SettingsRun.p2p(16);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        camera.setProduct(1, 23);
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        // Waiting for tvSee1 to show 24 proves the camera's status has been read. tvSee1 tracks
        // involume and tvSee2 tracks outvolume, as the slider steps below show.
        AppRun.waitForText(screen, R.id.tvSee1, "24");
        assertEquals("24", AppRun.text(screen, R.id.tvSee2));
        assertTrue(on(screen, R.id.sv_indicatorlight));

        screen.findViewById(R.id.sv_mirror).performClick();
        // Mirror alone sends videomode 1; turning on flip afterwards sends 3, not 2. The value
        // therefore carries both switches at once, and reopening shows both switches on.
        SettingsRun.waitForParam(camera, 9985, "videomode", 1);
        screen.findViewById(R.id.sv_flipping).performClick();
        SettingsRun.waitForParam(camera, 9985, "videomode", 3);
        slide(screen, R.id.seekBar1, 10);
        SettingsRun.waitForParam(camera, 9985, "involume", 10);
        slide(screen, R.id.seekBar2, 30);
        SettingsRun.waitForParam(camera, 9985, "outvolume", 30);
        screen.findViewById(R.id.sv_indicatorlight).performClick();
        // The indicator light starts on, as asserted above, so one click turns it off and sends
        // led_enable 0.
        SettingsRun.waitForParam(camera, 9985, "led_enable", 0);
        choose(screen, "popv_infrared_lamp_funtion", R.id.btn_infrared_lamp2);
        // Choosing the second infrared button sends irled_mode 2, and on reopening btn_irLed shows
        // the Infrared_lamp_mode2 text.
        SettingsRun.waitForParam(camera, 9985, "irled_mode", 2);
        SettingsRun.close(screen);

        // The reopened screen must take every value from the camera again, so each assertion below
        // confirms a change the camera kept.
        Activity again = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        AppRun.waitForText(again, R.id.tvSee1, "10");
        assertEquals("30", AppRun.text(again, R.id.tvSee2));
        assertTrue(on(again, R.id.sv_mirror) && on(again, R.id.sv_flipping));
        assertTrue(!on(again, R.id.sv_indicatorlight));
        assertEquals(AppRun.string(R.string.Infrared_lamp_mode2), AppRun.text(again, R.id.btn_irLed));
    }

    @Test
    public void aPlatformSolarCameraHoldsItsBatteryModeAndLamp() throws Exception {
        SimCamera camera = SettingsRun.dn(21);
        camera.setProduct(10, 41);
        // The lamp mode is set before the hub opens, so the first read shows it. Value 0 displays
        // as Solar_mode1.
        camera.param(9985).put("solar_led_mode", 0);
        Activity hub = SettingsRun.hub();
        Activity screen = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        AppRun.waitForText(screen, R.id.btn_solarlamp, AppRun.string(R.string.Solar_mode1));
        // The battery-mode row appears for this product (10, 41).
        assertTrue(SettingsRun.shown(screen, R.id.llSee_batmode));
        assertEquals(AppRun.string(R.string.Operating_mode_1), AppRun.text(screen, R.id.btn_work));

        choose(screen, "popv_mode_funtion", R.id.btn_modework2);
        // The second work-mode button sends bat_mode 1, which later displays as Operating_mode_2,
        // one below the button and text number.
        SettingsRun.waitForParam(camera, 9985, "bat_mode", 1);
        choose(screen, "popv_solar_funtion", R.id.btn_modesl3);
        // Likewise the third solar button sends solar_led_mode 2, which reads back as Solar_mode3.
        SettingsRun.waitForParam(camera, 9985, "solar_led_mode", 2);
        SettingsRun.close(screen);

        Activity again = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        AppRun.waitForText(again, R.id.btn_solarlamp, AppRun.string(R.string.Solar_mode3));
        assertEquals(AppRun.string(R.string.Operating_mode_2), AppRun.text(again, R.id.btn_work));
    }

    /** A platform doorbell with a screen (product 10, model 34): LCD backlight, brightness, display time, door sound. */
    @Test
    public void aPlatformLcdDoorbellHoldsItsScreenAndDoorSound() throws Exception {
        SimCamera camera = SettingsRun.dn(22);
        camera.setProduct(10, 34);
        Activity hub = SettingsRun.hub();
        Activity screen = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        // tvSee3 tracks lcdpwm; 128 is the simulated camera's starting backlight value.
        AppRun.waitForText(screen, R.id.tvSee3, "128");
        assertTrue(SettingsRun.shown(screen, R.id.ll_light) && on(screen, R.id.sv_light));
        assertTrue(SettingsRun.shown(screen, R.id.llTime) && SettingsRun.shown(screen, R.id.ll_doorsound));
        assertEquals("5", AppRun.text(screen, R.id.tvTime));
        assertTrue(on(screen, R.id.sv_doorsound));
        // A screen doorbell hides the mirror and indicator-light rows that the P2P camera showed.
        assertTrue(!SettingsRun.shown(screen, R.id.ll_mirror) && !SettingsRun.shown(screen, R.id.ll_indicatorlight));

        slide(screen, R.id.seekBar3, 200);
        // The backlight slider sends its progress unchanged: 200 in, lcdpwm 200 out.
        SettingsRun.waitForParam(camera, 9985, "lcdpwm", 200);
        slide(screen, R.id.seekTime, 3);
        // The display-time slider does not send its progress as is. Progress 3 goes out as
        // lcd_display 8, and 8 is what tvTime shows after reopening.
        SettingsRun.waitForParam(camera, 9985, "lcd_display", 8);
        screen.findViewById(R.id.sv_doorsound).performClick();
        // The door sound starts on, so the click turns it off and sends play_volume 0.
        SettingsRun.waitForParam(camera, 9985, "play_volume", 0);
        screen.findViewById(R.id.sv_light).performClick();
        SettingsRun.waitForParam(camera, 9985, "doorlcd", 0);
        // the display time follows the backlight
        assertTrue(!SettingsRun.shown(screen, R.id.llTime));
        SettingsRun.close(screen);

        Activity again = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        AppRun.waitForText(again, R.id.tvSee3, "200");
        assertTrue(!on(again, R.id.sv_light) && !SettingsRun.shown(again, R.id.llTime));
        assertEquals("8", AppRun.text(again, R.id.tvTime));
        assertTrue(SettingsRun.shown(again, R.id.ll_doorsound) && !on(again, R.id.sv_doorsound));
        again.findViewById(R.id.sv_doorsound).performClick();
        // Turning the door sound back on sends play_volume 31.
        SettingsRun.waitForParam(camera, 9985, "play_volume", 31);
    }

    /** A P2P LED camera of a model with the array LED (46): the mode chosen in its menu is kept. */
    @Test
    public void aP2PLedCameraHoldsItsArrayLedMode() throws Exception {
        Device device = SettingsRun.p2p(33);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        camera.setProduct(10, 46);
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        // The array LED menu starts on its first mode for model 46, while the light and door-sound
        // rows seen on the doorbell stay hidden.
        AppRun.waitForText(screen, R.id.btn_led_mode, AppRun.string(R.string.Array_light_mode_1));
        assertTrue(SettingsRun.shown(screen, R.id.llSee_videomode));
        assertTrue(!SettingsRun.shown(screen, R.id.ll_light) && !SettingsRun.shown(screen, R.id.ll_doorsound));

        // The click opens the menu first, so the choice is made the way a user would make it, even
        // though choose reaches the popup view through its field.
        screen.findViewById(R.id.btn_led_mode).performClick();
        choose(screen, "popv_work_funtion", R.id.btn_work3);
        SettingsRun.waitForParam(camera, 9985, "arry_led", 3);
        SettingsRun.close(screen);

        Activity again = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        AppRun.waitForText(again, R.id.btn_led_mode, AppRun.string(R.string.Array_light_mode_3));
        ((RadioButton) again.findViewById(R.id.rb2_videomode)).setChecked(true);
        SettingsRun.waitForParam(camera, 9985, "arry_led", 1);
    }

    /**
     * While the settings screen of a battery camera is in front, the camera is told to stay awake
     * (10055, type 2) at once and every 20 s; once the screen is paused, it is told no more.
     */
    @Test
    public void aBatteryCameraIsKeptAwakeOnlyWhileTheScreenIsInFront() throws Exception {
        // Device type 21 is the battery camera; only its userId and deviceType are handed to the
        // screen.
        Device device = SettingsRun.p2p(21);
        final SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        // the extras the settings hub passes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevSettingActivity.class);
        intent.putExtra("userId", device.getUserId());
        intent.putExtra("deviceType", device.getDeviceType());
        // setup() runs create, start and resume, so the screen is in front without the hub having
        // opened it.
        ActivityController<DevSettingActivity> screen = Robolectric.buildActivity(DevSettingActivity.class, intent)
                .setup();
        // Parameter group 10055 exists only once the first keep-awake message has reached the
        // camera.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.param(10055) != null;
            }
        });
        SettingsRun.waitForParam(camera, 10055, "conntrol_type", 2);
        // Resetting the marker and waiting for 2 again proves a repeated send, not just the first
        // one.
        camera.param(10055).put("conntrol_type", -1);
        SettingsRun.waitForParam(camera, 10055, "conntrol_type", 2);

        // The marker is reset only after the pause and a short idle, so a send already under way
        // when the screen paused cannot fail the final check. The longer idle and sleep then give
        // any later send time to land.
        screen.pause();
        AppRun.idle(1);
        camera.param(10055).put("conntrol_type", -1);
        AppRun.idle(45);
        Thread.sleep(100);
        assertEquals(-1, camera.param(10055).getInt("conntrol_type"));
        // Stops and destroys the screen so it does not outlive the test.
        screen.stop().destroy();
    }
}

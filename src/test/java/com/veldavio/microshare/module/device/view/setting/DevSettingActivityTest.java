package com.veldavio.microshare.module.device.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class DevSettingActivityTest {

    @Before
    public void setUp() {
        SettingsRun.reset();
    }

    /** A choice in one of the screen's drop-down menus (their views are kept in fields). */
    private static void choose(Activity screen, String popupField, int buttonId) throws Exception {
        Field f = DevSettingActivity.class.getDeclaredField(popupField);
        f.setAccessible(true);
        ((View) f.get(screen)).findViewById(buttonId).performClick();
    }

    private static void slide(Activity screen, int id, int progress) {
        SeekBar bar = (SeekBar) screen.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static boolean on(Activity screen, int id) {
        return ((SwitchView) screen.findViewById(id)).isOpened();
    }

    @Test
    public void aP2PCameraShowsItsSettingsAndHoldsEachChange() throws Exception {
        Device device = SettingsRun.p2p(16);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        camera.setProduct(1, 23);
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        SettingsRun.waitForText(screen, R.id.tvSee1, "24");
        assertEquals("24", SettingsRun.text(screen, R.id.tvSee2));
        assertTrue(on(screen, R.id.sv_indicatorlight));

        screen.findViewById(R.id.sv_mirror).performClick();
        SettingsRun.waitForParam(camera, 9985, "videomode", 1);
        screen.findViewById(R.id.sv_flipping).performClick();
        SettingsRun.waitForParam(camera, 9985, "videomode", 3);
        slide(screen, R.id.seekBar1, 10);
        SettingsRun.waitForParam(camera, 9985, "involume", 10);
        slide(screen, R.id.seekBar2, 30);
        SettingsRun.waitForParam(camera, 9985, "outvolume", 30);
        screen.findViewById(R.id.sv_indicatorlight).performClick();
        SettingsRun.waitForParam(camera, 9985, "led_enable", 0);
        choose(screen, "popv_infrared_lamp_funtion", R.id.btn_infrared_lamp2);
        SettingsRun.waitForParam(camera, 9985, "irled_mode", 2);
        SettingsRun.close(screen);

        Activity again = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        SettingsRun.waitForText(again, R.id.tvSee1, "10");
        assertEquals("30", SettingsRun.text(again, R.id.tvSee2));
        assertTrue(on(again, R.id.sv_mirror) && on(again, R.id.sv_flipping));
        assertTrue(!on(again, R.id.sv_indicatorlight));
        assertEquals(SettingsRun.string(R.string.Infrared_lamp_mode2), SettingsRun.text(again, R.id.btn_irLed));
    }

    @Test
    public void aPlatformSolarCameraHoldsItsBatteryModeAndLamp() throws Exception {
        SimCamera camera = SettingsRun.dn(21);
        camera.setProduct(10, 41);
        camera.param(9985).put("solar_led_mode", 0);
        Activity hub = SettingsRun.hub();
        Activity screen = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        SettingsRun.waitForText(screen, R.id.btn_solarlamp, SettingsRun.string(R.string.Solar_mode1));
        assertTrue(SettingsRun.shown(screen, R.id.llSee_batmode));
        assertEquals(SettingsRun.string(R.string.Operating_mode_1), SettingsRun.text(screen, R.id.btn_work));

        choose(screen, "popv_mode_funtion", R.id.btn_modework2);
        SettingsRun.waitForParam(camera, 9985, "bat_mode", 1);
        choose(screen, "popv_solar_funtion", R.id.btn_modesl3);
        SettingsRun.waitForParam(camera, 9985, "solar_led_mode", 2);
        SettingsRun.close(screen);

        Activity again = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        SettingsRun.waitForText(again, R.id.btn_solarlamp, SettingsRun.string(R.string.Solar_mode3));
        assertEquals(SettingsRun.string(R.string.Operating_mode_2), SettingsRun.text(again, R.id.btn_work));
    }
}

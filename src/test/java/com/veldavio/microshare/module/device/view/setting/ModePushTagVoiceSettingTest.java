/*
 * Robolectric tests for four settings screens: the solar-lamp mode, push accounts, the hotspot
 * name and key, and the voice-prompt language. Most open the screen from the hub, choose a value,
 * save, and then read it from the simulated camera and from the reopened screen. waitFinished
 * polls until a screen is closing after a save, and on reads a SwitchView's state.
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

import com.elneren.tools.CommonUtil;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.MainActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class ModePushTagVoiceSettingTest {

    @Before
    public void setUp() {
        SettingsRun.reset();
    }

    private static void waitFinished(final Activity screen) throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    private static boolean on(Activity screen, int id) {
        return ((SwitchView) screen.findViewById(id)).isOpened();
    }

    @Test
    public void theSolarLampModeIsShownAndKept() throws Exception {
        SimCamera camera = SettingsRun.dn(21);
        // Mode 2 with type 3 makes the hub show the llMODE row.
        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 2, 3);
        camera.param(9985).put("solar_led_mode", 2);
        Activity hub = SettingsRun.hub();
        Activity screen = SettingsRun.row(hub, R.id.llMODE, ModeSettingActivity.class);
        // solar_led_mode 2 displays as mode2 text.
        AppRun.waitForText(screen, R.id.tvVoice, string(R.string.mode2));

        screen.findViewById(R.id.llVoice).performClick();
        // Picking the fourth entry sends solar_led_mode 4, which displays as mode4, so the list
        // index is one below the value.
        AppRun.pick(3);
        screen.findViewById(R.id.tvOperator).performClick();
        SettingsRun.waitForParam(camera, 9985, "solar_led_mode", 4);
        waitFinished(screen);
        Activity again = SettingsRun.row(hub, R.id.llMODE, ModeSettingActivity.class);
        AppRun.waitForText(again, R.id.tvVoice, string(R.string.mode4));
    }

    /**
     * The index follows the order in which accounts were registered with the camera.
     */
    private static JSONObject pushUser(SimCamera camera, int i) throws Exception {
        return camera.getPushUsers().getJSONObject(i);
    }

    @Test
    public void pushSwitchesTurnOneAccountOrAllOff() throws Exception {
        SimCamera camera = SettingsRun.dn(16);
        // Two accounts are registered through the camera's CGI before the hub opens, both with
        // pushing on; ann becomes row 1, bob row 2, and no third row appears.
        for (String account : new String[]{"ann@example.com", "bob@example.com"}) {
            camera.cgi(("set_push_param.cgi?user=admin&pwd=a123&{\"account\":\"" + account + "\",\"push_switch\":1}")
                    .getBytes());
        }
        Activity hub = SettingsRun.hub();
        Activity screen = SettingsRun.row(hub, R.id.llPushManager, PushManagerSettingActivity.class);
        AppRun.waitForText(screen, R.id.tv_push2, "bob@example.com");
        assertEquals("ann@example.com", text(screen, R.id.tv_push1));
        assertFalse(SettingsRun.shown(screen, R.id.ll_push3));
        assertTrue(on(screen, R.id.sv_push1) && on(screen, R.id.sv_push2) && on(screen, R.id.sv_push0));

        // Turning off the second row changes only bob's entry; ann stays at 1.
        screen.findViewById(R.id.sv_push2).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return pushUser(camera, 1).getInt("push_switch") == 0;
            }
        });
        assertEquals(1, pushUser(camera, 0).getInt("push_switch"));

        // The sv_push0 switch turns pushing off for ann too, and after reopening every switch,
        // sv_push0 included, reads off.
        screen.findViewById(R.id.sv_push0).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return pushUser(camera, 0).getInt("push_switch") == 0;
            }
        });
        SettingsRun.close(screen);
        Activity again = SettingsRun.row(hub, R.id.llPushManager, PushManagerSettingActivity.class);
        AppRun.waitForText(again, R.id.tv_push1, "ann@example.com");
        assertFalse(on(again, R.id.sv_push1) || on(again, R.id.sv_push2) || on(again, R.id.sv_push0));
    }

    @Test
    public void theHotspotTakesItsNameAndKeyWithASubnetMask() throws Exception {
        Device device = SettingsRun.p2p(16);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagSettingActivity.class);
        intent.putExtra("userId", device.getUserId());
        intent.putExtra("deviceType", device.getDeviceType());
        // The hotspot screen is opened directly with the extras the hub passes.
        Activity screen = AppRun.open(intent);
        AppRun.waitForText(screen, R.id.etTag, camera.param(9987).getString("ssid"));

        AppRun.type(screen, R.id.etTag, "Garden");
        AppRun.type(screen, R.id.etPwd, "hotspot99");
        screen.findViewById(R.id.tvOperator).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvExit).performClick();
        // The typed name Garden is stored as BCM_Garden, so the screen adds that prefix.
        SettingsRun.waitForParam(camera, 9987, "ssid", "BCM_Garden");
        JSONObject held = camera.param(9987);
        assertEquals("hotspot99", held.getString("key"));
        // The mask is sent with the name and key even though it was never typed.
        assertEquals("255.255.255.0", held.getString("mask"));
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // After saving, the screen finishes and starts MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theVoicePromptLanguageIsShownAndKept() throws Exception {
        Device device = SettingsRun.p2p(16);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llVoice, VoiceSettingActivity.class);
        // The camera's prompt language starts as English.
        AppRun.waitForText(screen, R.id.tvVoice, string(R.string.select_voice_language_en));

        screen.findViewById(R.id.llVoice).performClick();
        AppRun.pick(0);
        screen.findViewById(R.id.tvOperator).performClick();
        AppRun.waitForToast(string(R.string.tag_setting_success));
        // Picking the first entry stores language 0, which reads back as the mute choice; this
        // screen reports success with tag_setting_success.
        assertEquals(0, camera.param(10012).getInt("language"));
        waitFinished(screen);
        Activity again = SettingsRun.row(hub, R.id.llVoice, VoiceSettingActivity.class);
        AppRun.waitForText(again, R.id.tvVoice, string(R.string.select_voice_language_mute));
    }
}

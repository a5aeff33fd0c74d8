/*
 * Robolectric tests for the device info screen, opened from the hub's llEqu row. They check the
 * identifiers, versions and battery read from a P2P doorbell and the info shown for a platform
 * camera. They also check that the screen's volume, mirror and push-to-talk controls reach the
 * camera, with the microphone replaced by a fixed byte source. A final test reaches the screen
 * from a hotspot camera's live view. Because ShadowAudioRecord's source is static shadow state,
 * tearDown clears it after every test.
 */
package com.veldavio.microshare.module.device.view.setting;

import static com.veldavio.microshare.AppRun.string;
import static com.veldavio.microshare.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.elneren.tools.CommonUtil;
import com.velravik.video.NDNCameraLiveActivity;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Before
    public void setUp() {
        SettingsRun.reset();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aP2PDoorbellShowsItsVersionsAddressesAndBattery() throws Exception {
        Device device = SettingsRun.p2p(22);
        SimCamera camera = SimCameras.find(SettingsRun.P2P_ID);
        // JSONObject.put returns the same object, so the three values go into group 9985 together
        // before the hub opens.
        camera.param(9985).put("sys_ver", "2.3.4.5").put("mcuversion", 0x1a).put("batcapacity", 64);
        Activity hub = SettingsRun.hub(device);
        Activity screen = SettingsRun.row(hub, R.id.llEqu, DeviceInfoActivity.class);
        AppRun.waitForText(screen, R.id.tvVersions, "2.3.4.5");
        assertEquals(SettingsRun.P2P_ID, text(screen, R.id.tvEquId));
        // The MAC is compared with the simulated camera's own value rather than with a fixed
        // string.
        assertEquals(camera.param(9985).getString("mac"), text(screen, R.id.tvMac));
        // mcuversion 0x1a is shown as 1a: hex, lower case, with no prefix.
        assertEquals("1a", text(screen, R.id.tvMcu));
        assertEquals(string(R.string.equ_connected), text(screen, R.id.tvWifiState));
        // batcapacity 64 becomes 64% with a percent sign appended.
        assertEquals("64%", text(screen, R.id.tvPower));
        assertTrue(SettingsRun.shown(screen, R.id.llPower));
    }

    /**
     * Builds an event with down and event times of 0, the given action, x and y of 1 and no meta
     * state. recycle returns it to the pool once dispatch is done, so the view must not keep it.
     */
    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aPlatformCameraShowsItsInfoTakesItsSlidersAndTalk() throws Exception {
        final SimCamera camera = SettingsRun.dn(21);
        // Every read sleeps 20 ms, fills all requested bytes with 7 and reports them all as read.
        // As a result, every byte the camera receives should be 7, which the loop at the end
        // checks.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that whoever stops the recording thread still
                    // sees the interrupt.
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = 7;
                }
                return size;
            }
        });
        Activity hub = SettingsRun.hub();
        Activity screen = SettingsRun.row(hub, R.id.llEqu, DeviceInfoActivity.class);
        // The ID, the name Porch and 100% come from the simulated platform camera; this test sets
        // none of them.
        AppRun.waitForText(screen, R.id.tvEquId, SettingsRun.DN_ID);
        assertEquals("Porch", text(screen, R.id.tvEquName));
        assertEquals("100%", text(screen, R.id.tvPower));
        // the battery camera is kept awake while the screen is open
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // optInt yields 0 while conntrol_type is absent, so the wait holds until the
                // camera has actually received type 2.
                return camera.cgiState("bat_door_control").optInt("conntrol_type") == 2;
            }
        });

        SeekBar speaker = (SeekBar) screen.findViewById(R.id.seekBar2);
        speaker.setProgress(12);
        shadowOf(speaker).getOnSeekBarChangeListener().onStopTrackingTouch(speaker);
        // seekBar2 sets outvolume on this screen, just as on the basic settings screen.
        SettingsRun.waitForParam(camera, 9985, "outvolume", 12);
        screen.findViewById(R.id.sv_mirror).performClick();
        SettingsRun.waitForParam(camera, 9985, "videomode", 1);

        // push to talk: what the microphone heard reaches the camera, and the debug copy is on the card
        View talk = screen.findViewById(R.id.btnAudio);
        touch(talk, MotionEvent.ACTION_DOWN);
        // Holding for 200 ms allows several of the 20 ms microphone reads before release.
        Thread.sleep(200);
        touch(talk, MotionEvent.ACTION_UP);
        final File copy = new File(Environment.getExternalStorageDirectory(), "MSHARE/audio/testAlarm.pcm");
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once the camera has received audio and the byte count equals the length of
                // the copy written under MSHARE/audio on external storage.
                byte[] heard = camera.getRingtone();
                return heard.length > 0 && heard.length == copy.length();
            }
        });
        for (byte b : camera.getRingtone()) {
            assertEquals(7, b);
        }
    }

    /**
     * A hotspot camera kept in the list from AP mode, opened after an account login as the list
     * opens it (its live screen, then settings): the info screen's sliders reach the camera.
     */
    @Test
    public void aHotspotCameraAfterAnAccountLoginTakesTheInfoSliders() throws Exception {
        // Device type 39 marks the hotspot camera, matching the type whose hub hides the Wi-Fi
        // row.
        SimCamera camera = SimCameras.add("HSL-536863-NPHTG", 39);
        // The port returned by the simulated access point is stored in CommonUtil.AP_PORT.
        CommonUtil.AP_PORT = camera.startAp(0);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(camera.getApSsid());
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The phone's Wi-Fi connection reports the camera's access-point SSID, as if the phone had
        // joined the hotspot.
        shadowOf(wifiManager).setConnectionInfo(wifi);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NDNCameraLiveActivity.class);
        intent.putExtra("apnowssid", camera.getApSsid());
        Activity live = AppRun.open(intent);
        // The live screen's ivOperator1 opens the settings hub, the same route the list takes.
        Activity hub = SettingsRun.row(live, R.id.ivOperator1, DeviceSettingsActivity.class);
        Activity screen = SettingsRun.row(hub, R.id.llEqu, DeviceInfoActivity.class);
        AppRun.waitForText(screen, R.id.tvEquId, "HSL-536863-NPHTG");

        SeekBar mic = (SeekBar) screen.findViewById(R.id.seekBar1);
        mic.setProgress(9);
        shadowOf(mic).getOnSeekBarChangeListener().onStopTrackingTouch(mic);
        // seekBar1 sets involume, so progress 9 arrives as involume 9.
        SettingsRun.waitForParam(camera, 9985, "involume", 9);
    }
}

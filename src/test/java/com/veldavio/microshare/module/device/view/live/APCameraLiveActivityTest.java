/*
 * Robolectric tests of live view for a camera in AP mode, with the phone made to look joined to
 * that camera's hotspot. setUp starts the simulated hotspot and points CommonUtil.AP_PORT at the
 * port it reports. It also sets the shadow Wi-Fi connection's SSID to the hotspot SSID, so both
 * the direct screen and the device-list path see the same camera. The first test checks the
 * configure offer, the picture width and that sound stops on pause. The second checks that the
 * device list routes to NDNCameraLiveActivity with the hotspot SSID. tearDown clears the simulated
 * cameras.
 */
package com.veldavio.microshare.module.device.view.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.elneren.tools.CommonUtil;
import com.velravik.video.NDNCameraLiveActivity;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.DeviceRun;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

/** Live view of a camera in AP mode, the phone joined to its hotspot. */
@RunWith(RobolectricTestRunner.class)
public class APCameraLiveActivityTest {

    private SimCamera camera;

    @Before
    public void setUp() throws Exception {
        // Resets shared state and returns the one simulated camera, created with type 39.
        camera = P2pRun.reset(39);
        CommonUtil.AP_PORT = camera.startAp(0);
        // The shadow Wi-Fi info carries the hotspot SSID, so the app sees the phone as connected
        // to that hotspot.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(camera.getApSsid());
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        SimCameras.clear();
    }

    /** The camera's picture shows, with the offer to configure it; sound plays and stops when the screen is left. */
    @Test
    public void showsTheHotspotCamerasPictureAndStopsSoundOnPause() throws Exception {
        final AtomicLong played = new AtomicLong();
        // Counts every byte written to any AudioTrack. The listener is registered globally, hence
        // its removal in finally.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.addAndGet(data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), APCameraLiveActivity.class);
            intent.putExtra("apnowssid", camera.getApSsid());
            ActivityController<APCameraLiveActivity> controller = Robolectric.buildActivity(APCameraLiveActivity.class, intent).setup();
            APCameraLiveActivity live = controller.get();
            // The configure offer is the newest dialog right after setup. Cancelling it lets the
            // stream start.
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            assertEquals(AppRun.string(R.string.ap_dialog_config_show_title), P2pRun.text(offer, R.id.title));
            offer.findViewById(R.id.tvCancel).performClick();
            P2pRun.waitShown(live, R.id.llLoading, false);
            // Once loading is hidden, the picture must arrive 320 px wide.
            assertEquals(320, P2pRun.frameWidth(live));

            live.findViewById(R.id.ivVoice).performClick();
            AppRun.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until more than 3200 bytes have reached the speaker.
                    return played.get() > 3200;
                }
            });
            controller.pause();
            // The first 100 ms lets writes already under way finish; the count must then stay
            // unchanged for 400 ms.
            Thread.sleep(100);
            long heard = played.get();
            Thread.sleep(400);
            assertEquals(heard, played.get());
            // Pausing stops the sound without closing the screen.
            assertTrue(!live.isFinishing());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    /** From the device list, an AP camera whose hotspot the phone is on opens the platform screen's AP mode with its picture. */
    @Test
    public void deviceListOpensTheApBranchOfThePlatformScreen() throws Exception {
        final MainActivity main = DeviceRun.login();
        // Waits for the cached AP camera's row before clicking it.
        AppRun.waitForRows((ListView) main.findViewById(R.id.lvDevice), 1);
        ((ListView) main.findViewById(R.id.lvDevice)).performItemClick(null, 0, 0);
        Intent intent = AppRun.nextIntent();
        assertEquals(NDNCameraLiveActivity.class.getName(), intent.getComponent().getClassName());
        // The SSID the phone is on is passed along, so the platform screen takes its AP branch.
        assertEquals(camera.getApSsid(), intent.getStringExtra("apnowssid"));
        final NDNCameraLiveActivity live = (NDNCameraLiveActivity) AppRun.open(intent);
        // Any non-zero width means frames are reaching the picture.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return P2pRun.frameWidth(live) > 0;
            }
        });
    }
}

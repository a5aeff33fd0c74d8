/*
 * Robolectric tests for the device settings hub. They check which rows it shows for P2P cameras,
 * chosen by device type, and for platform cameras, chosen by the product mode and type saved
 * through CommonUtil. They also check that restart leaves the camera reachable, that the firmware
 * check and upgrade finish, and that the delete row opens the voucher screen. The firmware test
 * replaces RxJava's computation scheduler with a TestScheduler, and tearDown resets the hooks so
 * later tests get the real scheduler.
 */
package com.veldavio.microshare.module.device.view.setting;

import static com.veldavio.microshare.module.device.view.setting.SettingsRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elneren.tools.CommonUtil;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {

    @Before
    public void setUp() {
        SettingsRun.reset();
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    @Test
    public void theRowsOfAP2PCameraFollowItsDeviceType() throws Exception {
        Activity camera = SettingsRun.hub(SettingsRun.p2p(16));
        assertTrue(shown(camera, R.id.llEmail) && shown(camera, R.id.llFtp) && shown(camera, R.id.llVoice));
        assertFalse(shown(camera, R.id.llLeaveMsg) || shown(camera, R.id.llTag) || shown(camera, R.id.llPushManager)
                || shown(camera, R.id.tvDelete));
        assertTrue(shown(camera, R.id.llUser) && shown(camera, R.id.llWifi));
        SettingsRun.close(camera);

        // Clears the simulated cameras so the next p2p call registers a new camera under the same
        // P2P_ID.
        SimCameras.clear();
        Activity doorbell = SettingsRun.hub(SettingsRun.p2p(22));
        assertFalse(shown(doorbell, R.id.llEmail) || shown(doorbell, R.id.llFtp) || shown(doorbell, R.id.llVoice));
        assertTrue(shown(doorbell, R.id.llWifi) && shown(doorbell, R.id.llTimeZone));
        SettingsRun.close(doorbell);

        SimCameras.clear();
        // Type 39, the hotspot camera, hides the network, time-zone, user and alarm rows.
        Activity ap = SettingsRun.hub(SettingsRun.p2p(39));
        assertFalse(shown(ap, R.id.llWifi) || shown(ap, R.id.llTimeZone) || shown(ap, R.id.llUser)
                || shown(ap, R.id.llWarm));
    }

    @Test
    public void theRowsOfAPlatformCameraFollowItsProductType() throws Exception {
        SettingsRun.dn(22);
        // The hub reads the saved product mode and type when it opens, so each save must come
        // before the next hub is opened.
        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 5, 0);
        Activity doorbell = SettingsRun.hub();
        assertTrue(shown(doorbell, R.id.llLeaveMsg) && shown(doorbell, R.id.tvDelete) && shown(doorbell, R.id.llWarm)
                && shown(doorbell, R.id.llPushManager));
        assertFalse(shown(doorbell, R.id.llEmail) || shown(doorbell, R.id.llUser) || shown(doorbell, R.id.llWarmD)
                || shown(doorbell, R.id.llMODE));
        SettingsRun.close(doorbell);

        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 2, 3);
        Activity solar = SettingsRun.hub();
        assertTrue(shown(solar, R.id.llMODE));
        assertFalse(shown(solar, R.id.llLeaveMsg));
        SettingsRun.close(solar);

        // Mode 10 with type 41, the battery product, shows llWarmD in place of llWarm and hides
        // the delete row.
        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 10, 41);
        Activity battery = SettingsRun.hub();
        assertTrue(shown(battery, R.id.llWarmD));
        assertFalse(shown(battery, R.id.llWarm) || shown(battery, R.id.tvDelete));
        SettingsRun.row(battery, R.id.llWarmD, BatAlarmSettingActivity.class);
    }

    @Test
    public void restartReconnectsTheP2PCamera() throws Exception {
        SimCamera camera;
        Device device = SettingsRun.p2p(16);
        camera = SimCameras.find(SettingsRun.P2P_ID);
        Activity hub = SettingsRun.hub(device);
        hub.findViewById(R.id.llRestart).performClick();
        // The restart needs confirming in the dialog; the click on llRestart only opens it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRestart).performClick();
        // The new value is placed in the camera after the restart, so reading 7 below shows the
        // hub still reaches the camera after reconnecting.
        camera.param(9985).put("involume", 7);

        Activity basic = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        AppRun.waitForText(basic, R.id.tvSee1, "7");
    }

    @Test
    public void restartOnAPlatformCameraLeavesTheHubWorking() throws Exception {
        SettingsRun.dn(16);
        Activity hub = SettingsRun.hub();
        hub.findViewById(R.id.llRestart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRestart).performClick();
        // On a platform camera, restart does not close the hub, and the basic settings still open
        // from it.
        assertFalse(hub.isFinishing());
        SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
    }

    @Test
    public void theFirmwareCheckShowsTheNewerVersionAndTheUpgradeRunsToTheEnd() throws Exception {
        TestScheduler clock = new TestScheduler();
        // The hook must be installed before the hub opens so the hub's timed firmware checks run
        // on the test clock.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
        final SimCamera camera = SettingsRun.dn(21);
        camera.setProduct(10, 34);
        // A newer version is published for device type 21, the type given to dn above.
        CloudStore.get().publishFirmware(21, "1.0.0.9", "http://127.0.0.1/fw.bin", "fixes");
        CommonUtil.SaveCommonShareINT(RuntimeEnvironment.getApplication(), "SAVE_PRODUCT_ISLOG", 1);
        // The product mode and type are set both on the camera and in saved settings, to 10 and
        // 34.
        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 10, 34);
        final Activity hub = SettingsRun.hub();

        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the test clock 4 s, so the periodic checks keep firing while the
                // test waits for the new version text.
                clock.advanceTimeBy(4, TimeUnit.SECONDS);
                return "1.0.0.9".equals(AppRun.text(hub, R.id.tvUpdateFirmware));
            }
        });
        assertTrue(shown(hub, R.id.ivNewFirmware));

        hub.findViewById(R.id.llUpdate).performClick();
        // The upgrade starts only after the dialog's tvUpdate is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUpdate).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                clock.advanceTimeBy(4, TimeUnit.SECONDS);
                return AppRun.string(R.string.success).equals(
                        org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        // After the success toast, the camera reports the published version as its own.
        assertEquals("1.0.0.9", camera.param(9985).getString("sys_ver"));
        // The test's clock ticks faster than a check answers, so a check begun before the upgrade
        // may still answer after it; the next one hides the mark.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                clock.advanceTimeBy(4, TimeUnit.SECONDS);
                return !shown(hub, R.id.ivNewFirmware);
            }
        });
    }

    @Test
    public void deleteOpensTheVoucherScreenForTheSimCardAndTheServerGrantsNothing() throws Exception {
        SimCamera camera = SettingsRun.dn(16);
        // The camera holds the SIM card number that the voucher screen must show later.
        camera.param(9985).put("ccid", "89860012345678901234");
        CommonUtil.SaveProductModeAndType(RuntimeEnvironment.getApplication(), SettingsRun.DN_ID, 1, 0);
        Activity hub = SettingsRun.hub();
        // the basic settings read the camera's status, SIM card included
        Activity basic = SettingsRun.row(hub, R.id.llDeviceSet, DevSettingActivity.class);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The number is saved under commonICCI followed by the device ID. The voucher
                // screen opened below shows it, so this read has to come first.
                return !CommonUtil.GetCommonShareStringValue(RuntimeEnvironment.getApplication(),
                        "commonICCI" + SettingsRun.DN_ID, "").isEmpty();
            }
        });
        SettingsRun.close(basic);

        Activity voucher = SettingsRun.row(hub, R.id.tvDelete, RedeemVoucherActivity.class);
        assertEquals("89860012345678901234", AppRun.text(voucher, R.id.tvCcid));
        AppRun.type(voucher, R.id.etCode, "FREE-2024");
        voucher.findViewById(R.id.tvRedeem).performClick();
        // The server refuses the code: an error_param toast appears and the voucher screen stays
        // open.
        AppRun.waitForToast(AppRun.string(R.string.error_param));
        assertFalse(voucher.isFinishing());
    }
}

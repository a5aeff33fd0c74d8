/*
 * Drives the device list on the main screen under Robolectric. A cloud device bound in CloudStore
 * and a P2P camera saved in DeviceCacheUtil appear as rows, open their live screens, and are
 * edited and deleted through the long-press menu. A LAN camera's settings are also pushed to the
 * camera registered with SimCameras. Each test starts from DeviceRun.reset, logs in through
 * DeviceRun.login, and steers the UI by row clicks, menu entries and form fields. Rows are read as
 * "name|id|status" text from DeviceRun.listRows, polled with AppRun.waitFor wherever the app
 * answers later.
 */
package com.veldavio.microshare.module.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velravik.video.NDNCameraLiveActivity;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.model.entity.WifiModel;
import com.veldavio.microshare.module.device.view.add.AddDeviceActivity;
import com.veldavio.microshare.module.device.view.live.CameraLiveActivity;
import com.veldavio.microshare.module.device.view.setting.DeviceSettingsActivity;
import com.veldavio.microshare.module.device.view.setting.EmailSettingActivity;
import com.veldavio.microshare.module.device.view.setting.UserSettingActivity;
import com.veldavio.microshare.module.device.view.setting.WifiSettingActivity;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    /**
     * The cloud id is 23 characters, above the 20 that AddDeviceActivityTest gives as the cloud
     * threshold. The local id is 17 characters in three dash-separated parts.
     */
    private static final String CLOUD_ID = "VRK0123456789ABCDEFGHJK";
    private static final String LOCAL_ID = "VSTA-123456-ABCDE";

    @Before
    public void setUp() throws Exception {
        // The cloud store, SimCameras, the SystemValue statics and the device cache all outlive a
        // single test in the JVM. Clearing them keeps one test's devices out of the next test's
        // list.
        DeviceRun.reset();
    }

    /** The list shows the account's cloud device and a cached P2P camera with their states; rows open, edit and delete. */
    @Test
    public void listShowsOpensEditsAndDeletesDevices() throws Exception {
        // The owner must exist before the cloud device can be bound to it, and login then finds
        // the account already registered.
        long owner = DeviceRun.registerUser(DeviceRun.ACCOUNT);
        CloudStore.get().addDevice(owner, CLOUD_ID, "Garden", 16);
        SimCameras.add(LOCAL_ID, 16);
        // The camera is cached before login so the list finds "Door" when it first loads.
        cacheDoor();

        final MainActivity main = DeviceRun.login();
        // The status text comes from the app's resources, so the row match follows whatever string
        // the list shows.
        final String online = AppRun.string(R.string.device_status_online);
        // The list fills asynchronously, so the test polls until both rows show the online status
        // before any click.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String rows = DeviceRun.listRows(main);
                return rows.contains("Garden|" + CLOUD_ID + "|" + online) && rows.contains("Door|" + LOCAL_ID + "|" + online);
            }
        });

        // Opening: the cloud device goes to the platform live view, the P2P camera to its own.
        ListView list = (ListView) main.findViewById(R.id.lvDevice);
        // Row order is not fixed. If the rows text starts with "Garden", cloudRow is 0 and the
        // camera is at 1 - 0 = 1; otherwise cloudRow is 1 and the camera is at 0.
        int cloudRow = DeviceRun.listRows(main).startsWith("Garden") ? 0 : 1;
        list.performItemClick(null, cloudRow, 0);
        // AppRun.nextIntent gives the activity the click started, and the cloud row must open
        // NDNCameraLiveActivity.
        assertEquals(NDNCameraLiveActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        list.performItemClick(null, 1 - cloudRow, 0);
        Intent live = AppRun.nextIntent();
        assertEquals(CameraLiveActivity.class.getName(), live.getComponent().getClassName());
        // The P2P live screen receives the Device as the serializable "device" extra.
        assertEquals(LOCAL_ID, ((Device) live.getSerializableExtra("device")).getDeviceId());

        // Editing the P2P camera's name and password.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1 - cloudRow, 0);
        // Entry 0 of the long-press menu opens AddDeviceActivity for editing.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        AddDeviceActivity edit = AppRun.next(AddDeviceActivity.class);
        AppRun.type(edit, R.id.etEquName, "Front door");
        AppRun.type(edit, R.id.etEquPwd, "newpass");
        // The camera's login is changed to match before saving, so the reconnect with "newpass"
        // can succeed and the row can return online.
        SimCameras.find(LOCAL_ID).setLogin("admin", "newpass");
        DeviceRun.click(edit, R.id.tvOperator);
        // Saving starts a new MainActivity, and every later step uses this one.
        final MainActivity back = AppRun.next(MainActivity.class);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceRun.listRows(back).contains("Front door|" + LOCAL_ID + "|" + online);
            }
        });
        // The new password must reach the device cache, not only the row.
        assertEquals("newpass", DeviceCacheUtil.getInstance(back).getDevice(LOCAL_ID).getDeviceMgrUserPwd());

        // Renaming the cloud device on the platform.
        ListView backList = (ListView) back.findViewById(R.id.lvDevice);
        // cloudRow is reused on the new screen's list, so this relies on that list keeping the
        // first screen's row order.
        backList.getOnItemLongClickListener().onItemLongClick(backList, null, cloudRow, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        final AddDeviceActivity rename = AppRun.next(AddDeviceActivity.class);
        AppRun.type(rename, R.id.etEquName, "Yard");
        DeviceRun.click(rename, R.id.tvOperator);
        // For the cloud rename the test waits for the edit screen to finish, then returns to back
        // with AppRun.back, rather than taking a new main screen.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rename.isFinishing();
            }
        });
        // The alias is checked in CloudStore itself.
        assertEquals("Yard", CloudStore.get().device(CLOUD_ID).alias);
        AppRun.back(back);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only name and id are matched; the status part is left open.
                return DeviceRun.listRows(back).contains("Yard|" + CLOUD_ID);
            }
        });

        // Deleting both.
        backList.getOnItemLongClickListener().onItemLongClick(backList, null, 1 - cloudRow, 0);
        // Entry 1 of the menu deletes the device, and confirm() accepts the dialog that follows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        confirm();
        // Removal of the P2P camera is checked right after confirm, with no polling.
        assertNull(DeviceCacheUtil.getInstance(back).getDevice(LOCAL_ID));
        assertFalse(DeviceRun.listRows(back).contains(LOCAL_ID));

        // With the camera gone, the cloud device is the only row, so its index is 0 whatever
        // cloudRow was.
        backList.getOnItemLongClickListener().onItemLongClick(backList, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        confirm();
        // The cloud delete goes through CloudStore, so the test polls until both the platform
        // record and the row are gone.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudStore.get().device(CLOUD_ID) == null && !DeviceRun.listRows(back).contains(CLOUD_ID);
            }
        });
        // listRows writes one line per row, so a list with no rows yields an empty string.
        assertTrue(DeviceRun.listRows(back).isEmpty());

        // Leaving the screens takes their lists off the SDK's status reports.
        Object[] lists = {AppRun.field(main, "deviceFragment"), AppRun.field(back, "deviceFragment")};
        AppRun.closeAll();
        // devStatusCallbackRefs holds SoftReferences to DeviceSDK's status listeners. After
        // closeAll, none of them may point at either fragment.
        for (SoftReference<?> listener : (List<SoftReference<?>>) AppRun.field(DeviceSDK.getInstance(), "devStatusCallbackRefs")) {
            assertFalse(Arrays.asList(lists).contains(listener.get()));
        }
    }

    /** A LAN camera's menu leads to its settings: its e-mail, device password and Wi-Fi reach the camera. */
    @Test
    public void aLanCameraIsSetUpFromItsMenu() throws Exception {
        // The camera is kept so the test can read back what each setting screen wrote to it.
        SimCamera camera = SimCameras.add(LOCAL_ID, 16);
        // This makes "Upstairs", with key "upstairs-key", a network the camera can see; the Wi-Fi
        // step joins it.
        camera.seeNetwork("Upstairs", "upstairs-key", 4, 60, 11);
        cacheDoor();
        final MainActivity main = DeviceRun.login();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceRun.listRows(main).contains(LOCAL_ID + "|" + AppRun.string(R.string.device_status_online));
            }
        });
        ListView list = (ListView) main.findViewById(R.id.lvDevice);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Entry 2 of the long-press menu opens the DeviceSettingsActivity hub, which stays open
        // while each setting screen is started from it.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 0);
        DeviceSettingsActivity hub = AppRun.next(DeviceSettingsActivity.class);

        hub.findViewById(R.id.llEmail).performClick();
        EmailSettingActivity email = AppRun.next(EmailSettingActivity.class);
        // Typing starts only after the port field shows 25, so the test edits a form the screen
        // has already filled.
        AppRun.waitForText(email, R.id.etPort, "25");
        AppRun.type(email, R.id.etSender, "cam@example.com");
        AppRun.type(email, R.id.etReceiverOne, "me@example.com");
        email.findViewById(R.id.tvOperator).performClick();
        AppRun.waitForToast(AppRun.string(R.string.email_setting_success));
        // The receiver address lands in the camera's parameter 8201 under the key "receiver1".
        assertEquals("me@example.com", camera.param(8201).getString("receiver1"));

        hub.findViewById(R.id.llUser).performClick();
        UserSettingActivity user = AppRun.next(UserSettingActivity.class);
        // The field first shows "a123", the password cacheDoor saved.
        AppRun.waitForText(user, R.id.etPwd, "a123");
        AppRun.type(user, R.id.etPwd, "abc123");
        user.findViewById(R.id.tvOperator).performClick();
        AppRun.waitForToast(AppRun.string(R.string.change_password_success));
        // The camera must now accept admin with the new password.
        assertTrue(camera.checkLogin("admin", "abc123"));

        hub.findViewById(R.id.llWifi).performClick();
        WifiSettingActivity wifi = AppRun.next(WifiSettingActivity.class);
        ListView networks = (ListView) wifi.findViewById(R.id.lvWifi);
        AppRun.waitForRows(networks, 2);
        // The two networks come in no fixed order. Row 0 is used if its SSID is "Upstairs",
        // otherwise row 1.
        int row = ((WifiModel) networks.getAdapter().getItem(0)).getSsid().equals("Upstairs") ? 0 : 1;
        // The same value is passed as both position and id.
        networks.performItemClick(null, row, row);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPwd)).setText("upstairs-key");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConnect).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The join is checked on the camera itself, polled until its SSID is "Upstairs".
                return "Upstairs".equals(camera.getJoinedSsid());
            }
        });
    }

    /** The P2P camera "Door" with its factory login, in the app's device cache as adding it leaves it. */
    private static void cacheDoor() {
        // Type 16 matches SimCameras.add(LOCAL_ID, 16) in the tests.
        Device cached = new Device();
        cached.setDeviceId(LOCAL_ID);
        cached.setDeviceName("Door");
        cached.setDeviceType(16);
        cached.setDeviceMgrUser("admin");
        cached.setDeviceMgrUserPwd("a123");
        // The device is written through the application context before login, so the list reads it
        // on its first load.
        DeviceCacheUtil.getInstance(RuntimeEnvironment.getApplication()).addOrUpdateDevice(cached);
    }

    /**
     * Presses the positive button of the latest AlertDialog. AppRun.idle(1) then runs pending work
     * so the deletion is visible to the next assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(1);
    }
}

/*
 * Covers the save button of AddDeviceActivity. A local P2P camera added from the list is
 * upper-cased, cached with its password and shown online. An id longer than 20 characters goes to
 * the platform and is bound to the logged-in account. The tests then go through the form's
 * refusals, each checked by its toast text, for local ids and for cloud ids. They also show that
 * an edit still saves with 50 devices cached. The helpers open the screen, type a name and id,
 * press save, and pick a type.
 */
package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.view.DeviceRun;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    /**
     * 23 characters, so it takes the cloud path.
     */
    private static final String CLOUD_ID = "VRK0123456789ABCDEFGHJK";

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /** From the list: add menu, manual entry; a P2P camera id typed in lower case is added, saved and comes online. */
    @Test
    public void localCameraIsAddedAndListed() throws Exception {
        SimCameras.add("VSTB-654321-FGHIJ", 16);
        MainActivity main = DeviceRun.login();
        main.findViewById(R.id.ivAdd).performClick();
        AddDeviceByTypeActivity byType = AppRun.next(AddDeviceByTypeActivity.class);
        byType.findViewById(R.id.llManual).performClick();
        AddDeviceActivity add = AppRun.next(AddDeviceActivity.class);
        AppRun.type(add, R.id.etEquName, "Hall");
        // The id is typed in lower case, while the list and cache hold it upper-cased.
        AppRun.type(add, R.id.etEquId, "vstb-654321-fghij");
        AppRun.type(add, R.id.etEquPwd, "a123");
        DeviceRun.click(add, R.id.tvOperator);

        final MainActivity back = AppRun.next(MainActivity.class);
        final String online = AppRun.string(R.string.device_status_online);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceRun.listRows(back).contains("Hall|VSTB-654321-FGHIJ|" + online);
            }
        });
        // The cache is looked up by the upper-cased id, and the password is kept as typed.
        assertEquals("a123", DeviceCacheUtil.getInstance(back).getDevice("VSTB-654321-FGHIJ").getDeviceMgrUserPwd());
    }

    /** A cloud id (longer than 20) is checked with the platform and bound to the account under the typed name. */
    @Test
    public void cloudDeviceIsBoundToTheAccount() throws Exception {
        SimCameras.add(CLOUD_ID, 16);
        MainActivity main = DeviceRun.login();
        main.findViewById(R.id.ivAdd).performClick();
        AppRun.next(AddDeviceByTypeActivity.class).findViewById(R.id.llManual).performClick();
        AddDeviceActivity add = AppRun.next(AddDeviceActivity.class);
        AppRun.type(add, R.id.etEquName, "Porch");
        AppRun.type(add, R.id.etEquId, CLOUD_ID);
        // No password is typed for a cloud id.
        DeviceRun.click(add, R.id.tvOperator);

        final MainActivity back = AppRun.next(MainActivity.class);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only name and id are matched; the status part is left open.
                return DeviceRun.listRows(back).contains("Porch|" + CLOUD_ID + "|");
            }
        });
        CloudStore.Device bound = CloudStore.get().device(CLOUD_ID);
        // The device is bound to the logged-in account's user id under the typed alias.
        assertEquals(CloudStore.get().user(DeviceRun.ACCOUNT).userId, bound.ownerId);
        assertEquals("Porch", bound.alias);
    }

    /** The form's rules for local ids: name, id, a digit in the first 8 characters, 3 parts for battery types, duplicates, 50 devices. */
    @Test
    public void localIdRulesEachGiveTheirMessage() throws Exception {
        DeviceRun.registerUser(DeviceRun.ACCOUNT);
        DeviceRun.login();
        AddDeviceActivity add = open();
        save(add, "", "VSTC-111111-AAAAA");
        AppRun.waitForToast(AppRun.string(R.string.input_equ_name));
        save(add, "Cam", "");
        AppRun.waitForToast(AppRun.string(R.string.input_equ_id));
        // "ABCDEFGH1234" has no digit in its first 8 characters, ABCDEFGH, so it is refused.
        save(add, "Cam", "ABCDEFGH1234");
        AppRun.waitForToast(AppRun.string(R.string.input_equ_id_error));

        // Type entry 1 is the doorbell, whose ids must have three parts.
        pickType(add, 1);
        assertEquals(AppRun.string(R.string.select_doorbell), ((TextView) add.findViewById(R.id.tvEquType)).getText().toString());
        // "VSTC-111111" has only two parts, so it is refused for this type.
        save(add, "Bell", "VSTC-111111");
        AppRun.waitForToast(AppRun.string(R.string.input_equ_id_error));
        save(add, "Bell", "vstc-111111-aaaaa");
        // The device is saved with type 22 and its id upper-cased.
        assertEquals(22, DeviceCacheUtil.getInstance(add).getDevice("VSTC-111111-AAAAA").getDeviceType());

        AddDeviceActivity again = open();
        // A fresh screen with the same id in mixed case is reported as existing, so the duplicate
        // check ignores case.
        save(again, "Bell 2", "VSTC-111111-aaaaa");
        AppRun.waitForToast(AppRun.string(R.string.input_equ_is_exist));

        // Fills the cache from its current size up to 50 entries. Here the size is 1, the
        // doorbell, so ids start at VSTD-000001-ABCDE via %06d.
        for (int i = DeviceCacheUtil.getInstance(again).getAllDevice().size(); i < 50; i++) {
            Device device = new Device();
            device.setDeviceId(String.format("VSTD-%06d-ABCDE", i));
            device.setDeviceName("Cam " + i);
            DeviceCacheUtil.getInstance(again).addOrUpdateDevice(device);
        }
        save(again, "One more", "VSTE-222222-BBBBB");
        AppRun.waitForToast(AppRun.string(R.string.input_equ_max_num));
        // The refused id is not cached.
        assertNull(DeviceCacheUtil.getInstance(again).getDevice("VSTE-222222-BBBBB"));
    }

    /** With 50 devices saved, one of them is still renamed from its list menu's edit entry. */
    @Test
    public void aDeviceIsEditedWhenFiftyAreSaved() throws Exception {
        DeviceRun.login();
        Device first = null;
        for (int i = 0; i < 50; i++) {
            Device device = new Device();
            device.setDeviceId(String.format("VSTD-%06d-ABCDE", i));
            device.setDeviceName("Cam " + i);
            DeviceCacheUtil.getInstance(RuntimeEnvironment.getApplication()).addOrUpdateDevice(device);
            // first keeps the device from i = 0, whose id is VSTD-000000-ABCDE.
            first = first == null ? device : first;
        }
        // "isedit" set to 1, together with the device extra, opens the screen for editing.
        AddDeviceActivity edit = (AddDeviceActivity) AppRun.open(new android.content.Intent(
                RuntimeEnvironment.getApplication(), AddDeviceActivity.class).putExtra("isedit", 1).putExtra("device", first));
        // The id stays the same, and the 50-device limit does not block the rename.
        save(edit, "Hall", "VSTD-000000-ABCDE");
        assertEquals("Hall", DeviceCacheUtil.getInstance(edit).getDevice("VSTD-000000-ABCDE").getDeviceName());
    }

    /** Cloud ids the platform refuses: not existing, offline, already the user's, another account's. */
    @Test
    public void cloudRefusalsEachGiveTheirMessage() throws Exception {
        long me = DeviceRun.registerUser(DeviceRun.ACCOUNT);
        long other = DeviceRun.registerUser("other@example.com");
        // The offline camera must not end up bound.
        SimCameras.add("VRKOFFLINE00000000000001", 16).setOnline(false);
        SimCameras.add("VRKMINE0000000000000002", 16);
        CloudStore.get().addDevice(me, "VRKMINE0000000000000002", "Mine", 16);
        SimCameras.add("VRKOTHER000000000000003", 16);
        CloudStore.get().addDevice(other, "VRKOTHER000000000000003", "Theirs", 16);
        DeviceRun.login();
        AddDeviceActivity add = open();

        // This id is registered neither with SimCameras nor with CloudStore.
        save(add, "Cam", "VRKNOSUCH00000000000000");
        AppRun.waitForToast(AppRun.string(R.string.device_not_exist));
        save(add, "Cam", "VRKOFFLINE00000000000001");
        AppRun.waitForToast(AppRun.string(R.string.dev_is_offline));
        save(add, "Cam", "VRKMINE0000000000000002");
        AppRun.waitForToast(AppRun.string(R.string.dev_is_add_by_yourself));
        save(add, "Cam", "VRKOTHER000000000000003");
        AppRun.waitForToast(AppRun.string(R.string.dev_is_add_by_other));
        // A refused bind leaves ownership with the other account.
        assertEquals(other, CloudStore.get().device("VRKOTHER000000000000003").ownerId);
        assertNull(CloudStore.get().device("VRKOFFLINE00000000000001"));
    }

    /**
     * With no extras the screen opens for adding, unlike the "isedit" intent above.
     */
    private static AddDeviceActivity open() throws Exception {
        return (AddDeviceActivity) AppRun.open(
                new android.content.Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class));
    }

    /**
     * Fills name and id, then presses save.
     */
    private static void save(AddDeviceActivity add, String name, String id) {
        AppRun.type(add, R.id.etEquName, name);
        AppRun.type(add, R.id.etEquId, id);
        DeviceRun.click(add, R.id.tvOperator);
    }

    /** Opens the type picker and confirms the entry at the given index. */
    private static void pickType(AddDeviceActivity add, int index) {
        add.findViewById(R.id.llEquType).performClick();
        // AppRun.pick confirms the entry at the given index in the picker that just opened.
        AppRun.pick(index);
    }
}

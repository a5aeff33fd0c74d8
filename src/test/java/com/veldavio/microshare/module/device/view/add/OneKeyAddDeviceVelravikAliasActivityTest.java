/*
 * Checks the message the naming screen gives for each outcome of binding a found device id.
 * Accounts and cameras are set up in the cloud store and the simulated camera list before login.
 * Each case opens a fresh screen through open, which keeps it in last so next can press its Next
 * button. The first test covers a missing name, a device of another account, an offline camera, an
 * unknown id and a typed name that binds. The second covers short ids, which are checked for
 * format and looked up in the phone's device cache.
 */
package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.DeviceRun;
import com.veldavio.microshare.util.DeviceCacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class OneKeyAddDeviceVelravikAliasActivityTest {

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /** Naming a found id: no name, another account's device, an offline one, an unknown one; a typed name binds it. */
    @Test
    public void eachOutcomeGetsItsMessage() throws Exception {
        DeviceRun.registerUser(DeviceRun.ACCOUNT);
        // The other account's user id becomes the owner of the first camera, so binding it must be
        // refused.
        long other = DeviceRun.registerUser("other@example.com");
        SimCameras.add("VRKOTHER000000000000000004", 16);
        CloudStore.get().addDevice(other, "VRKOTHER000000000000000004", "Theirs", 16);
        // This camera exists but reports offline, so binding it must fail with the offline
        // message.
        SimCameras.add("VRKOFFLINE0000000000000005", 16).setOnline(false);
        SimCameras.add("VRKFREE0000000000000000006", 16);
        DeviceRun.login();

        // Next without a chosen name gives the select-name toast. After the first preset is
        // chosen, Next reaches the ownership check.
        OneKeyAddDeviceVelravikAliasActivity alias = open("VRKOTHER000000000000000004");
        alias.findViewById(R.id.alias_next).performClick();
        AppRun.waitForToast(AppRun.string(R.string.add_device_velravik_ssarch_alias_select_state));
        alias.findViewById(R.id.alias_name_1).performClick();
        alias.findViewById(R.id.alias_next).performClick();
        AppRun.waitForToast(AppRun.string(R.string.dev_is_add_by_other));

        // A preset name is chosen first so the check gets past the missing-name case to the device
        // itself.
        open("VRKOFFLINE0000000000000005").findViewById(R.id.alias_name_3).performClick();
        next();
        AppRun.waitForToast(AppRun.string(R.string.dev_is_offline));
        // No simulated camera has this id, so the device-not-found message is expected.
        open("VRKNOSUCH00000000000000007").findViewById(R.id.alias_name_3).performClick();
        next();
        AppRun.waitForToast(AppRun.string(R.string.device_not_exist));
        // The offline camera must not have been bound by the attempt.
        assertNull(CloudStore.get().device("VRKOFFLINE0000000000000005"));

        OneKeyAddDeviceVelravikAliasActivity typed = open("VRKFREE0000000000000000006");
        AppRun.type(typed, R.id.alias_edt, "Garage");
        typed.findViewById(R.id.alias_next).performClick();
        AppRun.next(MainActivity.class);
        assertEquals("Garage", CloudStore.get().device("VRKFREE0000000000000000006").alias);
    }

    /** A short (P2P) id is checked like a typed one and kept on the phone. */
    @Test
    public void shortIdIsKeptOnThePhone() throws Exception {
        DeviceRun.login();
        // This id is refused with the id-format message.
        OneKeyAddDeviceVelravikAliasActivity alias = open("ABCDEFGHI123");
        AppRun.type(alias, R.id.alias_edt, "Shed");
        alias.findViewById(R.id.alias_next).performClick();
        AppRun.waitForToast(AppRun.string(R.string.input_equ_id_error));

        // The id is typed in lower case but read back from the cache in upper case, so the stored
        // key must be upper-cased.
        alias = open("vsti-300001-aaaaa");
        AppRun.type(alias, R.id.alias_edt, "Shed");
        alias.findViewById(R.id.alias_next).performClick();
        AppRun.next(MainActivity.class);
        assertEquals("Shed", DeviceCacheUtil.getInstance(alias).getDevice("VSTI-300001-AAAAA").getDeviceName());
        // The same id again must be refused as already present in the cache.
        alias = open("VSTI-300001-AAAAA");
        AppRun.type(alias, R.id.alias_edt, "Shed 2");
        alias.findViewById(R.id.alias_next).performClick();
        AppRun.waitForToast(AppRun.string(R.string.input_equ_is_exist));
    }

    /**
     * Set by open and read by next. It is null until open has run once.
     */
    private OneKeyAddDeviceVelravikAliasActivity last;

    private OneKeyAddDeviceVelravikAliasActivity open(String id) throws Exception {
        last = (OneKeyAddDeviceVelravikAliasActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(),
                OneKeyAddDeviceVelravikAliasActivity.class).putExtra("deviceId", id));
        return last;
    }

    /**
     * Presses Next on the screen opened most recently.
     */
    private void next() {
        last.findViewById(R.id.alias_next).performClick();
    }
}

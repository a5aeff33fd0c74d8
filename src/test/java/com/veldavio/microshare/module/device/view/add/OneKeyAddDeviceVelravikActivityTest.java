/*
 * Tests the one-key Wi-Fi pairing screen and its hand-off to the search and naming screens against
 * a simulated camera in pairing mode. The first test runs the whole path. The screen fills in the
 * phone's SSID and Next starts the search screen, where the camera joins the LAN and its row
 * appears. Its status cell leads to naming, after which the cloud store must show the device bound
 * under the picked preset name. The second test checks the refusals for bad names and passwords,
 * the confirmation for an empty password, and the password remembered per network. phoneOn fakes
 * the phone's Wi-Fi, and row finds the camera's row in the search list.
 */
package com.veldavio.microshare.module.device.view.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.DeviceRun;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class OneKeyAddDeviceVelravikActivityTest {

    private static final String CLOUD_ID = "VRKPAIR00000000000000000008";

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /** Cloud pairing: the camera hears the phone's network, is found, and is bound under the preset name chosen. */
    @Test
    public void pairedCloudCameraIsFoundAndBoundWithTheChosenName() throws Exception {
        // Declared final so the anonymous Callable below can read it.
        final SimCamera camera = SimCameras.add(CLOUD_ID, 16);
        camera.startPairing();
        phoneOn(SimCameras.LAN_SSID, -1);
        DeviceRun.login();

        OneKeyAddDeviceVelravikActivity wifi = open();
        // The name field starts filled with the SSID the phone reports.
        assertEquals(SimCameras.LAN_SSID, AppRun.text(wifi, R.id.edit_wify_name));
        AppRun.type(wifi, R.id.edit_wify_pass, SimCameras.LAN_KEY);
        wifi.findViewById(R.id.btn_next).performClick();
        Intent found = AppRun.nextIntent();
        assertEquals(OneKeyAddDeviceVelravikSearchActivity.class.getName(), found.getComponent().getClassName());
        // Kept to end it as Android does once it is left (its smartlink task runs until then).
        ActivityController<OneKeyAddDeviceVelravikSearchActivity> search =
                Robolectric.buildActivity(OneKeyAddDeviceVelravikSearchActivity.class, found).setup();
        // Pairing happens while the search screen runs, so the test polls the simulated camera
        // until it reports paired.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.isPaired();
            }
        });
        assertEquals(SimCameras.LAN_SSID, camera.getJoinedSsid());

        // Final for the Callable. The camera's row shows up only after the search finds it, hence
        // the second wait.
        final RecyclerView list = (RecyclerView) search.get().findViewById(R.id.search_recyc_view);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list) != null;
            }
        });
        // The row's status cell opens the naming screen.
        row(list).findViewById(R.id.tv_dev_status).performClick();
        OneKeyAddDeviceVelravikAliasActivity alias = AppRun.next(OneKeyAddDeviceVelravikAliasActivity.class);
        search.pause().stop().destroy();
        // Choosing the second preset must copy its text into alias_edt; that text is what the
        // cloud store must hold afterwards.
        alias.findViewById(R.id.alias_name_2).performClick();
        String name = AppRun.text(alias, R.id.alias_name_2);
        assertEquals(name, AppRun.text(alias, R.id.alias_edt));
        alias.findViewById(R.id.alias_next).performClick();
        AppRun.next(MainActivity.class);
        CloudStore.Device bound = CloudStore.get().device(CLOUD_ID);
        assertEquals(CloudStore.get().user(DeviceRun.ACCOUNT).userId, bound.ownerId);
        assertEquals(name, bound.alias);
    }

    /** The network name and password rules, and the name of a network the phone reports hidden. */
    @Test
    public void networkNameAndPasswordFollowTheirRules() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"HomeNetwork5G\"";
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // addNetwork returns the id that phoneOn attaches to the connection, which ties the
        // placeholder SSID to this saved entry with its quoted name.
        int networkId = manager.addNetwork(saved);
        // The reported SSID is the placeholder string given here, so the name can only come from
        // the saved network with the matching id.
        phoneOn("<null ssid>", networkId);
        OneKeyAddDeviceVelravikActivity wifi = open();
        // The name the phone hides comes from the saved network, without its quotes.
        assertEquals("HomeNetwork5G", AppRun.text(wifi, R.id.edit_wify_name));

        // Each row holds a name, a password and the resource name of the expected toast. Both
        // length rows use 31 characters, one more than the 30 accepted below. An empty name gets
        // the same message as MyBCM_net.
        String[][] refused = {
                {"MyBCM_net", "key12345", "add_device_velravik_wifi1_1"},
                {"", "key12345", "add_device_velravik_wifi1_1"},
                {"0123456789012345678901234567890", "key12345", "config_wifi_len_show"},
                {"Home", "0123456789012345678901234567890", "config_wifi_len_show"},
        };
        for (String[] r : refused) {
            AppRun.type(wifi, R.id.edit_wify_name, r[0]);
            AppRun.type(wifi, R.id.edit_wify_pass, r[1]);
            wifi.findViewById(R.id.btn_next).performClick();
            // The resource is looked up by name at run time. r[2] is the assertion message, so a
            // failure shows which row broke.
            assertEquals(r[2], AppRun.string(wifi.getResources().getIdentifier(r[2], "string", wifi.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
            // No activity may be started by a refused entry; the call also clears any recorded
            // intent.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }

        // Thirty bytes pass; an empty password is confirmed first and remembered for the network.
        String thirty = "012345678901234567890123456789";
        AppRun.type(wifi, R.id.edit_wify_name, thirty);
        AppRun.type(wifi, R.id.edit_wify_pass, "");
        wifi.findViewById(R.id.btn_next).performClick();
        // An empty password does not start the search at once; it opens the confirmation dialog
        // first.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm.performClick();
        Intent next = AppRun.nextIntent();
        assertEquals(OneKeyAddDeviceVelravikSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(thirty, next.getStringExtra("wifyName"));
        // The confirmed empty password is passed on as "", not left out.
        assertEquals("", next.getStringExtra("wifyPass"));

        // A second Next with a password stores it for "Home", which the check at the end reads
        // back.
        AppRun.type(wifi, R.id.edit_wify_name, "Home");
        AppRun.type(wifi, R.id.edit_wify_pass, "key12345");
        wifi.findViewById(R.id.btn_next).performClick();
        assertEquals("key12345", AppRun.nextIntent().getStringExtra("wifyPass"));
        // The remembered password comes back with the network name.
        phoneOn("Home", -1);
        // After the phone is switched to Home, a click on ivDevice must refill both fields: the
        // name from the phone and the password kept from the earlier Next.
        wifi.findViewById(R.id.ivDevice).performClick();
        assertEquals("Home", AppRun.text(wifi, R.id.edit_wify_name));
        assertEquals("key12345", AppRun.text(wifi, R.id.edit_wify_pass));
    }

    private static OneKeyAddDeviceVelravikActivity open() throws Exception {
        return (OneKeyAddDeviceVelravikActivity) AppRun.open(
                new Intent(RuntimeEnvironment.getApplication(), OneKeyAddDeviceVelravikActivity.class));
    }

    /** The phone is on the named network. */
    private static void phoneOn(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The network id is set alongside the SSID so the screen can match the connection to a
        // saved network; -1 is passed where there is none.
        shadowOf(info).setNetworkId(networkId);
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setConnectionInfo(info);
    }

    /** The search list's row for CLOUD_ID, laid out, or null. */
    private static View row(RecyclerView list) {
        // Matches the id cell's text exactly against CLOUD_ID among the rows
        // DeviceRun.recyclerRows returns.
        for (View row : DeviceRun.recyclerRows(list)) {
            if (CLOUD_ID.equals(((TextView) row.findViewById(R.id.tv_id_content)).getText().toString())) {
                return row;
            }
        }
        return null;
    }
}

/*
 * Checks how the device list reconnects a cached LAN camera after its session changes. The changes
 * are a new device password or Wi-Fi network set from the camera's settings screens, and the phone
 * itself moving to another Wi-Fi network. Settings screens are opened straight from
 * DeviceSettingsActivity with the Device the list holds. The phone's move is made through
 * Robolectric's WifiManager and ConnectivityManager shadows plus a connectivity broadcast. Each
 * step is checked on the list rows, on that Device object, and on the camera registered with
 * SimCameras.
 */
package com.veldavio.microshare.module.device.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.model.entity.WifiModel;
import com.veldavio.microshare.module.device.view.setting.DeviceSettingsActivity;
import com.veldavio.microshare.module.device.view.setting.UserSettingActivity;
import com.veldavio.microshare.module.device.view.setting.WifiSettingActivity;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

@RunWith(RobolectricTestRunner.class)
public class DeviceListRefreshTest {

    /**
     * A local id in three dash-separated parts.
     */
    private static final String LOCAL_ID = "VSTK-500001-AAAAA";

    @Before
    public void setUp() throws Exception {
        DeviceRun.reset();
    }

    /**
     * After the camera's password is changed in its settings the list connects it again with the new
     * one; after its network is changed the list shows the link lost, and a tap connects it on the new network.
     */
    @Test
    public void listReconnectsTheCameraAfterAPasswordOrWifiChange() throws Exception {
        final SimCamera camera = SimCameras.add(LOCAL_ID, 16);
        camera.seeNetwork("Upstairs", "upstairs-key", 4, 60, 11);
        cacheCamera();
        final MainActivity main = DeviceRun.login();
        final String online = AppRun.string(R.string.device_status_online);
        waitForRow(main, "Hall|" + LOCAL_ID + "|" + online);
        // This is the Device the list itself holds, so the app's later updates are read straight
        // from this object.
        final Device listed = SystemValue.mDNDeviceList.get(0).getOldDevice();
        // getUserId serves as the session handle; after the password change a reconnect must give
        // a different value.
        final long first = listed.getUserId();

        // The password, in the settings as the live screens open them.
        Activity user = setting(listed, R.id.llUser, UserSettingActivity.class);
        // The field first shows "a123", the password cacheCamera saved.
        AppRun.waitForText(user, R.id.etPwd, "a123");
        ((EditText) user.findViewById(R.id.etPwd)).setText("abc123");
        user.findViewById(R.id.tvOperator).performClick();
        // Saving the password starts MainActivity.
        assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The handle must change and a row must be online again before the password is
                // checked.
                return listed.getUserId() != first && DeviceRun.listRows(main).contains("|" + online);
            }
        });
        // The list's own Device now carries the new password.
        assertEquals("abc123", listed.getDeviceMgrUserPwd());

        // The network.
        final Activity wifi = setting(listed, R.id.llWifi, WifiSettingActivity.class);
        ListView networks = (ListView) wifi.findViewById(R.id.lvWifi);
        AppRun.waitForRows(networks, 2);
        int row = "Upstairs".equals(((WifiModel) networks.getAdapter().getItem(0)).getSsid()) ? 0 : 1;
        networks.performItemClick(null, row, row);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPwd)).setText("upstairs-key");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConnect).performClick();
        // Connecting starts MainActivity, and the camera has already joined "Upstairs" with no
        // polling.
        assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        assertEquals("Upstairs", camera.getJoinedSsid());
        // the camera reboots onto the new network: the list shows the link lost, and a tap connects it again
        waitForRow(main, "Hall|" + LOCAL_ID + "|" + AppRun.string(R.string.device_status_disconnect));
        ListView list = (ListView) main.findViewById(R.id.lvDevice);
        // The click carries a row view built by the adapter for position 0, after which the row
        // must return online.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForRow(main, "Hall|" + LOCAL_ID + "|" + online);
    }

    /**
     * When the phone moves to another Wi-Fi network its session with the camera ends: the list shows the
     * camera disconnected, and a tap on it connects it again over the new network.
     */
    @Test
    public void listShowsTheCameraDisconnectedWhenThePhoneChangesWifiAndATapReconnectsIt() throws Exception {
        SimCameras.add(LOCAL_ID, 16);
        cacheCamera();
        // SSIDs are given in double quotes, the form WifiInfo reports them in.
        phoneJoins("\"Home\"");
        MainActivity main = DeviceRun.login();
        String online = AppRun.string(R.string.device_status_online);
        String disconnected = AppRun.string(R.string.device_status_disconnect);
        waitForRow(main, "Hall|" + LOCAL_ID + "|" + online);
        // The session handle of the connected camera, queried through getDeviceParam below.
        long handle = SystemValue.mDNDeviceList.get(0).getOldDevice().getUserId();

        // Joining "Neighbour" sends the connectivity broadcast that ends the camera session.
        phoneJoins("\"Neighbour\"");
        waitForRow(main, "Hall|" + LOCAL_ID + "|" + disconnected);
        // Parameter 8211 reads 0 while disconnected, and 1 after the tap reconnects.
        assertEquals(0, DeviceSDK.getInstance().getDeviceParam(handle, 8211));

        ListView list = (ListView) main.findViewById(R.id.lvDevice);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap first toasts the disconnect status text, then connects again.
        assertEquals(disconnected, ShadowToast.getTextOfLatestToast());
        waitForRow(main, "Hall|" + LOCAL_ID + "|" + online);
        assertEquals(1, DeviceSDK.getInstance().getDeviceParam(handle, 8211));
    }

    /** A local camera saved on the phone as the add screen saves it. */
    private static void cacheCamera() {
        Device cached = new Device();
        cached.setDeviceId(LOCAL_ID);
        cached.setDeviceName("Hall");
        cached.setDeviceType(16);
        cached.setDeviceMgrUser("admin");
        cached.setDeviceMgrUserPwd("a123");
        DeviceCacheUtil.getInstance(RuntimeEnvironment.getApplication()).addOrUpdateDevice(cached);
    }

    /** The phone joins a Wi-Fi network, and Android tells the apps that connectivity changed. */
    private static void phoneJoins(String ssid) {
        // Sets the reported SSID and makes a connected Wi-Fi network active first.
        // CONNECTIVITY_ACTION is broadcast only afterwards, so a receiver that queries the
        // managers sees the new network.
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A connected, available Wi-Fi network with subtype 0.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    /**
     * Opens DeviceSettingsActivity with the Device as the "device" extra, clicks the view with the
     * given id, and returns the next started screen of the given type.
     */
    private static <T extends Activity> T setting(Device device, int row, Class<T> type) throws Exception {
        // The static shix_devicetype is set to 10 before the hub starts.
        SystemValue.shix_devicetype = 10;
        Activity hub = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class)
                .putExtra("device", device));
        hub.findViewById(row).performClick();
        return AppRun.next(type);
    }

    /**
     * Polls until some row of the main screen's list contains the text.
     */
    private static void waitForRow(final MainActivity main, final String text) throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceRun.listRows(main).contains(text);
            }
        });
    }
}

/*
 * Feeds fake scan results to the shadow WifiManager and checks that WifiUtil.getCapabilities looks
 * a network up by SSID.
 */
package com.velravik.video.addDevice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/** The security of a network the phone sees, as the Wi-Fi scan reports it. */
@RunWith(RobolectricTestRunner.class)
public class WifiUtilTest {

    @Test
    public void givesTheCapabilitiesOfTheScannedNetworkWithThatName() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Two networks with different capabilities, so a match must come from the SSID and not
        // from list order.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:01", "[ESS]", -60, 2412),
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));

        // The capabilities string comes back exactly as scanned, and an SSID missing from the scan
        // gives null.
        assertEquals("[WPA2-PSK-CCMP][ESS]", WifiUtil.getCapabilities(context, "HomeNet"));
        assertNull(WifiUtil.getCapabilities(context, "Office"));
    }
}

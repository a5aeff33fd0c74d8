package com.elneren.tools;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Switches the phone's Wi-Fi between networks it already knows.
 */
public class WifiAdmin {

    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Connects to the saved network with this SSID; false when the phone has none saved by that
     * name.
     */
    public boolean connectConfiguratedWifi(String ssid) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return false;
        }
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration configuration : configurations) {
            if (quoted.equals(configuration.SSID) || ssid.equals(configuration.SSID)) {
                wifiManager.disconnect();
                boolean enabled = wifiManager.enableNetwork(configuration.networkId, true);
                wifiManager.reconnect();
                return enabled;
            }
        }
        return false;
    }
}

/*
 * Holds one Wi-Fi access point's BSSID, signal level and SSID, taken from an Android ScanResult or
 * given directly. It renders them as JSON and orders stronger signals first.
 */
package io.selrerix.android.util;

import android.net.wifi.ScanResult;

import org.json.JSONObject;

final class WifiAccessPoint implements Comparable {
    public final String bssid;
    public final int level;
    public final String ssid;
    
    public WifiAccessPoint(ScanResult scanResult)
    {
        this.bssid = scanResult.BSSID;
        this.level = scanResult.level;
        this.ssid = scanResult.SSID;
    }
    
    public WifiAccessPoint(String mac, int strength, String ssid) {
        this.bssid = mac;
        this.level = strength;
        this.ssid = ssid;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mac", this.bssid);
            json.put("s_s", this.level);
            json.put("ssid", this.ssid);
        }
        catch (Exception ex) {
            // On failure the error is logged and the object is returned with whatever keys were
            // added so far, never null.
            Logger.error("YLocationManager", "", ex);
        }
        return json;
    }

    @Override
    public final int compareTo(Object toCompare) { 
        WifiAccessPoint other = (WifiAccessPoint)toCompare;
        // ScanResult levels are dBm. If this is at -40 and other is at -70, the result is -70 -
        // (-40) = -30, which places this first. An argument that is not a WifiAccessPoint throws
        // ClassCastException.
        return other.level - this.level; 
    }
}

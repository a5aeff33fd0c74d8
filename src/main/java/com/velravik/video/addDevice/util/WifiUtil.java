/*
 * Returns the capabilities string of the first Wi-Fi scan result whose SSID exactly equals the
 * given one, using the scan results the system already holds.
 */
package com.velravik.video.addDevice.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {

  public static String getCapabilities(Context context, String ssid) {
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    List<ScanResult> scanResultList = wifiManager.getScanResults();

    if (scanResultList.size() > 0) {
      for (ScanResult result : scanResultList) {
        if (result.SSID.equals(ssid)) {
          return result.capabilities;
        }
      }
    }
    // Null when no result matches, including when the list is empty.
    return null;
  }
}

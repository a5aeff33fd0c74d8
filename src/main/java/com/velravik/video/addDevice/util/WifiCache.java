/*
 * Stores Wi-Fi credentials per SSID as Gson JSON in a private SharedPreferences file and reads
 * them back, through one lazily created instance. Both methods are synchronized on that instance
 * and fetch the preferences from the SDK's context on each call, so that context must be set
 * before either is used.
 */
package com.velravik.video.addDevice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velravik.sdk.Velravik;
import com.velravik.video.addDevice.entity.WifiInfoEntity;
import com.google.gson.Gson;

public class WifiCache {

  private static String CACHE_NAME = "wifi_cache";

  private WifiCache() {
  }

  private volatile static WifiCache mInstance;

  public static WifiCache getInstance() {
    if (mInstance == null) {
      synchronized (WifiCache.class) {
        if (mInstance == null) {
          mInstance = new WifiCache();
        }
      }
    }
    return mInstance;
  }

  public synchronized void saveWifiInfo(WifiInfoEntity wifiInfoEntity) {
    // An entry needs a non-empty SSID, because the SSID is the key, and a non-null password. An
    // empty password is still saved.
    if (wifiInfoEntity == null || TextUtils.isEmpty(wifiInfoEntity.getSsid())|| wifiInfoEntity.getPassword() == null) {
      return;
    }
    SharedPreferences preferences = Velravik.get().getBuilder().getContext()
        .getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    Gson gson = new Gson();
    String infoJson = gson.toJson(wifiInfoEntity);
    editor.putString(wifiInfoEntity.getSsid(), infoJson);
    // apply writes to disk asynchronously, but the in-memory preferences see the value at once.
    // Saving the same SSID again replaces the earlier entry.
    editor.apply();
  }

  public synchronized WifiInfoEntity getWifiInfo(String ssid) {
    if (TextUtils.isEmpty(ssid)) {
      return null;
    }
    SharedPreferences preferences = Velravik.get().getBuilder().getContext()
        .getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    // A missing key yields an empty string. Any exception while parsing is swallowed, so an
    // unreadable entry also ends in a null return.
    String ssidInfoStr = preferences.getString(ssid, "");
    WifiInfoEntity ssidInfoEntity = null;
    try {
      Gson gson = new Gson();
      ssidInfoEntity = gson.fromJson(ssidInfoStr, WifiInfoEntity.class);
    } catch (Exception e) {
    }
    return ssidInfoEntity;
  }

}

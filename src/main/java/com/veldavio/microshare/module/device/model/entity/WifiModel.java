/*
 * Holds one Wi-Fi network's settings and scan status, serializes the settings part to JSON for
 * sending, and orders networks by signal strength. toJson writes only the configuration fields and
 * a URL-encoded SSID; security, mac, dbm0 and dbm1 are not written. compareTo parses dbm0 on both
 * sides, so sorting a list of scan results puts the strongest signal first when every dbm0 holds a
 * whole number.
 */
package com.veldavio.microshare.module.device.model.entity;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @note Wifi配置项
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class WifiModel implements Comparable<WifiModel> {

    private String ssid; //Config - the Wifi SSID

    private int security; //Status - the Wifi security type

    private int channel; //Status - the Wifi channel

    /**
     * Kept as text; compareTo parses it with Integer.parseInt, so a value such as "-55 dBm" or a
     * decimal makes the comparison return 0.
     */
    private String dbm0; //Status - The Wifi signal strength

    private String mac; //Status - the MAC address

    private String dbm1;

    private int mode; //Config - the Wifi mode

    private int enable; //Config - enable or disable wifi

    private int encryp; //Config - The Wifi encryption type

    private String key1; //Config - Key Value 1
    private String key2; //Config - Key Value 2
    private String key3; //Config - Key Value 3
    private String key4; //Config - Key Value 4

    private int key1Bits; //Config - Key Value 1 Bits
    private int key2Bits; //Config - Key Value 2 Bits
    private int key3Bits; //Config - Key Value 3 Bits
    private int key4Bits; //Config - Key Value 4 Bits

    private String wpaPsk; //Config - The Wifi wpa-psk

    private int authType; //Config - The Wifi authtype

    private int keyFormat; //Config - key format
    private int defKey; //Config - default key index

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDbm0() {
        return dbm0;
    }

    public void setDbm0(String dbm0) {
        this.dbm0 = dbm0;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDbm1() {
        return dbm1;
    }

    public void setDbm1(String dbm1) {
        this.dbm1 = dbm1;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getEncryp() {
        return encryp;
    }

    public void setEncryp(int encryp) {
        this.encryp = encryp;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public String getKey3() {
        return key3;
    }

    public void setKey3(String key3) {
        this.key3 = key3;
    }

    public String getKey4() {
        return key4;
    }

    public void setKey4(String key4) {
        this.key4 = key4;
    }

    public int getKey1Bits() {
        return key1Bits;
    }

    public void setKey1Bits(int key1Bits) {
        this.key1Bits = key1Bits;
    }

    public int getKey2Bits() {
        return key2Bits;
    }

    public void setKey2Bits(int key2Bits) {
        this.key2Bits = key2Bits;
    }

    public int getKey3Bits() {
        return key3Bits;
    }

    public void setKey3Bits(int key3Bits) {
        this.key3Bits = key3Bits;
    }

    public int getKey4Bits() {
        return key4Bits;
    }

    public void setKey4Bits(int key4Bits) {
        this.key4Bits = key4Bits;
    }

    public String getWpaPsk() {
        return wpaPsk;
    }

    public void setWpaPsk(String wpaPsk) {
        this.wpaPsk = wpaPsk;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public int getKeyFormat() {
        return keyFormat;
    }

    public void setKeyFormat(int keyFormat) {
        this.keyFormat = keyFormat;
    }

    public int getDefKey() {
        return defKey;
    }

    public void setDefKey(int defKey) {
        this.defKey = defKey;
    }


    /**
     * Builds the JSON from the parameter, not from this object, so a.toJson(b) serializes b. Some
     * JSON keys differ from the field names: for example, encryp goes out as encrypt and key1Bits
     * as key1_bits.
     */
    public String toJson(WifiModel wifiModel) throws JSONException {

        String ssidEn = wifiModel.getSsid();
        try {
            // The SSID is URL-encoded as UTF-8, so "My Net" is sent as "My+Net", and a null SSID
            // stays null. UTF-8 is always supported by Java, so the catch does not run in
            // practice; if it did, the raw SSID would be kept.
            ssidEn = ssidEn == null ? null : URLEncoder.encode(ssidEn, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        JSONObject obj = new JSONObject();
        obj.put("enable", wifiModel.getEnable());
        obj.put("ssid", ssidEn);
        obj.put("channel", wifiModel.getChannel());
        obj.put("mode", wifiModel.getMode());
        obj.put("authtype", wifiModel.getAuthType());
        obj.put("encrypt", wifiModel.getEncryp());
        obj.put("keyformat", wifiModel.getKeyFormat());
        obj.put("defkey", wifiModel.getDefKey());
        // With org.json a null value removes the key, so unset key1 to key4 or wpa_psk are omitted
        // rather than sent as null. The int fields are always present and default to 0.
        obj.put("key1", wifiModel.getKey1());
        obj.put("key2", wifiModel.getKey2());
        obj.put("key3", wifiModel.getKey3());
        obj.put("key4", wifiModel.getKey4());
        obj.put("key1_bits", wifiModel.getKey1Bits());
        obj.put("key2_bits", wifiModel.getKey2Bits());
        obj.put("key3_bits", wifiModel.getKey3Bits());
        obj.put("key4_bits", wifiModel.getKey4Bits());
        obj.put("wpa_psk", wifiModel.getWpaPsk());

        return obj.toString();
    }



    // Orders by signal strength, strongest first; unparsable values compare equal
    @Override
    public int compareTo(@NonNull WifiModel wifiModel) {
        // Stays 0 when either dbm0 is null as well as when it is not a whole number, because
        // parseInt throws in both cases and the catch ignores it.
        int sub = 0;
        try {
            int td0 = Integer.parseInt(dbm0);
            int od0 = Integer.parseInt(wifiModel.getDbm0());
            // Subtracting this value from the other's puts the stronger, less negative signal
            // first. For this -40 and other -70, sub is -70 - (-40) = -30, so this sorts before
            // the other.
            sub = od0 - td0;
        }catch (Exception e){
        }
        return sub;
    }

}

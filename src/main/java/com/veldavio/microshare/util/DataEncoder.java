package com.veldavio.microshare.util;

import java.nio.charset.StandardCharsets;

/**
 * The payload the sound pairing plays to a camera: SSID and password, each as one length byte
 * followed by its UTF-8 bytes, then one checksum byte (the sum of all bytes before it).
 */
public class DataEncoder {

    public static byte[] encodeSSIDWiFi(String ssid, String password) {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[ssidBytes.length + pwdBytes.length + 3];
        int pos = 0;
        data[pos++] = (byte) ssidBytes.length;
        System.arraycopy(ssidBytes, 0, data, pos, ssidBytes.length);
        pos += ssidBytes.length;
        data[pos++] = (byte) pwdBytes.length;
        System.arraycopy(pwdBytes, 0, data, pos, pwdBytes.length);
        pos += pwdBytes.length;
        int sum = 0;
        for (int i = 0; i < pos; i++) {
            sum += data[i] & 0xFF;
        }
        data[pos] = (byte) sum;
        return data;
    }
}

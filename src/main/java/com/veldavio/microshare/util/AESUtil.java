/*
 * Turns a string into the Base64 ciphertext the server expects: UTF-8 bytes go in, a new cipher is
 * made on each call, and any crypto failure is raised as IllegalStateException.
 */
package com.veldavio.microshare.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the key shared with the server; results are Base64 text.
 */
public class AESUtil {

    public static final String KEY = "vd8Qm2Lx5Rk9Tp3W";

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used as they are. AES takes 16, 24 or 32 bytes, and any
            // other length makes init throw.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the result on one line, with no line breaks inserted every 76
            // characters.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }
}

package com.veldavio.microshare.module.device.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in shared preferences (Java serialization, Base64 text).
 */
public class SharedPreferenceUtil {
    private static final String TAG = "SharedPreferenceUtil";
    private static final String PREFS_NAME = "bean_cache";

    public static void putBean(Context context, String key, Object bean) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bean);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "putBean failed: " + key, e);
            return;
        }
        preferences(context).edit()
                .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                .apply();
    }

    /** The object saved under key, or null. */
    public static Object getBean(Context context, String key) {
        String text = preferences(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "getBean failed: " + key, e);
            return null;
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

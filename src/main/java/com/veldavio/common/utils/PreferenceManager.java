/*
 * Wraps one private SharedPreferences file as a process-wide singleton, with a string read and
 * with string, boolean and remove writes.
 */
package com.veldavio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's common preferences. The Application calls init(Context) once at start-up;
 * getInstance() then serves every caller.
 */
public class PreferenceManager {

    private static final String PREFS_NAME = "common_preferences";
    private static PreferenceManager instance;
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        // Holding the application context keeps the singleton from referencing an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot create two instances; later calls keep the first
     * instance.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static PreferenceManager getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

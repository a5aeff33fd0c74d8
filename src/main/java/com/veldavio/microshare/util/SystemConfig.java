package com.veldavio.microshare.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldavio.microshare.MicroShareApplication;

/**
 * App settings kept across starts: the REST server, the chosen area and the push switch.
 * SERVER_DOMAIN starts as the saved server, else the system property "microshare.server_domain",
 * else "http://api.example"; setServerDomain changes it at once.
 */
public class SystemConfig {

    private static final String PREFS_NAME = "system_config";
    private static final String KEY_SERVER_DOMAIN = "serverDomain";
    private static final String KEY_AREA = "area";
    private static final String KEY_PUSH_SWITCH = "pushSwitch";
    private static final String KEY_CHOOSED_AREA = "choosedArea";

    public static String SERVER_DOMAIN = System.getProperty("microshare.server_domain", "http://api.example");

    private static SystemConfig instance;
    private final SharedPreferences preferences;

    static {
        if (MicroShareApplication.getApplication() != null) {
            SERVER_DOMAIN = getInstance().preferences.getString(KEY_SERVER_DOMAIN, SERVER_DOMAIN);
        }
    }

    private SystemConfig(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SystemConfig getInstance() {
        if (instance == null) {
            instance = new SystemConfig(MicroShareApplication.getApplication());
        }
        return instance;
    }

    public void setServerDomain(String serverDomain) {
        SERVER_DOMAIN = serverDomain;
        preferences.edit().putString(KEY_SERVER_DOMAIN, serverDomain).apply();
    }

    public String getArea() {
        return preferences.getString(KEY_AREA, null);
    }

    public void setArea(String area) {
        preferences.edit().putString(KEY_AREA, area).apply();
    }

    /** Push is on until the user turns it off. */
    public boolean isPushOpened() {
        return preferences.getBoolean(KEY_PUSH_SWITCH, true);
    }

    public void setPushSwitch(boolean open) {
        preferences.edit().putBoolean(KEY_PUSH_SWITCH, open).apply();
    }

    public void setChoosedArea(boolean choosed) {
        preferences.edit().putBoolean(KEY_CHOOSED_AREA, choosed).apply();
    }
}

/* Stand-in for the platform SDK's configuration reader (outside code, not available): reads the app's
 * client id and core code from the manifest's meta-data ("client_id", "core_code") and fails when one is
 * missing or empty. */
package com.velravik.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConfigParseHelper {

    private static final ConfigParseHelper INSTANCE = new ConfigParseHelper();

    public static ConfigParseHelper getInstance() {
        return INSTANCE;
    }

    public String getClientId(Context context) throws DanaConfigVerifyError {
        return read(context, "client_id");
    }

    public String getCoreCode(Context context) throws DanaConfigVerifyError {
        return read(context, "core_code");
    }

    private String read(Context context, String name) throws DanaConfigVerifyError {
        if (context == null) {
            throw new DanaConfigVerifyError("no context to read " + name + " from");
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            if (value == null || String.valueOf(value).isEmpty()) {
                throw new DanaConfigVerifyError("meta-data " + name + " missing in the manifest");
            }
            return String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            throw new DanaConfigVerifyError("package " + context.getPackageName() + " not found");
        }
    }
}

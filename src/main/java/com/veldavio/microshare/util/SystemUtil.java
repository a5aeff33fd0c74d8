/*
 * Reads the app's version name from the package manager through the application context. A null
 * name and a lookup failure both give an empty string.
 */
package com.veldavio.microshare.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.veldavio.microshare.MicroShareApplication;

public class SystemUtil {

    /** The app's version name, "" if it cannot be read. */
    public static String getVersionName() {
        Context context = MicroShareApplication.getApplication();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

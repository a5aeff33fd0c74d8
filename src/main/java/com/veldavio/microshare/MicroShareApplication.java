/*
 * Sets up process-wide state at start-up: static handles to itself and its context, the screen
 * width, the preference singleton, Fresco, and LeakCanary in debuggable builds. It also keeps the
 * current network type in a field. A receiver updates that field on each connectivity broadcast
 * and then sends its own "networkChanged" broadcast for screens to act on.
 */
package com.veldavio.microshare;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.veldavio.common.utils.CommonManagerUtil;
import com.veldavio.common.utils.FileUtil;
import com.veldavio.common.utils.NetUtil;
import com.veldavio.common.utils.PreferenceManager;

/**
 * The app: sets up preferences and image loading, keeps the current network type and tells open
 * screens when it changes (broadcast "networkChanged").
 */
public class MicroShareApplication extends Application {

    /**
     * 50 MB (50 × 1024 × 1024 bytes) of disk cache for Fresco.
     */
    private static final long FRESCO_DISK_CACHE_SIZE = 50L * 1024 * 1024;

    private static MicroShareApplication application;
    public static Context mContext;
    /** Screen width in pixels. */
    public static int width;

    /** 0 = no network (NetUtil's types). */
    private int networkType;
    private RefWatcher refWatcher;

    public static MicroShareApplication getApplication() {
        return application;
    }

    public static MicroShareApplication get() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so anything started below can already use getApplication or get.
        application = this;
        mContext = getApplicationContext();
        width = getResources().getDisplayMetrics().widthPixels;

        // Must run before any call to PreferenceManager.getInstance, which returns null until
        // then.
        PreferenceManager.init(this);
        CommonManagerUtil.initFresco(this, FRESCO_DISK_CACHE_SIZE);
        // Other builds get the disabled watcher, so callers get a watcher without checking the
        // build type.
        refWatcher = isDev() ? LeakCanary.install(this) : RefWatcher.DISABLED;

        // Initial value, so the field is set before the first connectivity broadcast arrives.
        networkType = NetUtil.getNetWorkType(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                networkType = NetUtil.getNetWorkType(context);
                // The broadcast carries no data; listeners read the new type through
                // getNetworkType.
                sendBroadcast(new Intent("networkChanged"));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        // The next connectivity broadcast replaces any value set here.
        this.networkType = networkType;
    }

    /** A debuggable build. */
    public boolean isDev() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public RefWatcher getRefWatcher() {
        return refWatcher;
    }

    public String getVersionCode() {
        try {
            // An empty string when the package cannot be found.
            return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAppCacheDir() {
        return FileUtil.getCacheDir(this);
    }
}

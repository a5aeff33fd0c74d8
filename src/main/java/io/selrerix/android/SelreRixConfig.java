package io.selrerix.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The push library's configuration: the app key and the push servers' hosts. The hosts are settings
 * (system properties, defaults as the library names them) so that runs can point them at this machine.
 */
public class SelreRixConfig {
    /** The app key, from the manifest meta-data SELRERIX_APPKEY unless set here. */
    public static String appKey = null;

    /** Host of the broker look-up and registration service, the address used when it does not resolve, and its port. */
    public static String lookupHost = System.getProperty("selrerix.lookup_host", "tick-t.push.example");
    public static String lookupIp = System.getProperty("selrerix.lookup_ip", "203.0.113.2");
    public static int lookupPort = Integer.getInteger("selrerix.lookup_port", 9977);

    /** The broker used when the look-up fails: its host name and port, else this url. */
    public static String brokerHost = System.getProperty("selrerix.broker_host", "tick-b.push.example");
    public static int brokerPort = Integer.getInteger("selrerix.broker_port", 1883);
    public static String brokerUrl = System.getProperty("selrerix.broker_url", "tcp://203.0.113.1:1883");

    /** Broadcasts sent to the app's package: a message (extras "topic", "message"), the alias (extra "message"),
     *  an expand answer (extras "topic", "message"), the connection made and lost. */
    public static final String ACTION_MESSAGE = "io.selrerix.android.MESSAGE_RECEIVED";
    public static final String ACTION_ALIAS = "io.selrerix.android.ALIAS";
    public static final String ACTION_EXPAND = "io.selrerix.android.EXPAND_RESULT";
    public static final String ACTION_CONNECTED = "io.selrerix.android.CONNECTED";
    public static final String ACTION_DISCONNECTED = "io.selrerix.android.DISCONNECTED";

    /** True when an app key is known, so the service can register. */
    public static boolean isReady(Context context) {
        if (appKey == null || appKey.length() == 0) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    appKey = info.metaData.getString("SELRERIX_APPKEY");
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return appKey != null && appKey.length() > 0;
    }
}

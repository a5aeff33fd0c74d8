package io.selrerix.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import io.selrerix.android.CommonUtil;
import io.selrerix.android.SelreRixConfig;
import io.selrerix.android.core.ListenerRegistry;
import io.selrerix.android.core.SelreRixService;

import java.io.IOException;
import java.net.InetAddress;

import org.json.JSONObject;

public class CommonUtil2 {
    /** 2 after resolveHost resolved a name; SelreRixService copies it into lookupStatus and clears it. */
    public static byte resolveStatus = 0;

    private static boolean registerFailed = false;

    private static PowerManager.WakeLock wakeLock;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The address of a host name, or null when it does not resolve. */
    public static String resolveHost(String host) {
        try {
            String ip = InetAddress.getByName(host).getHostAddress();
            resolveStatus = 2;
            return ip;
        } catch (Exception e) {
            Logger.error("CommonUtil2", "resolveHost " + host + ": " + e);
            return null;
        }
    }

    /** Ends the wake lock sendKeepAlive took for a ping. */
    public static synchronized void onPingDone() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /** Asks the service for a keep-alive ping, keeping the device awake until the ping is done (15 s at most). */
    public static void sendKeepAlive(Context context) {
        if (ListenerRegistry.isPushStopped(context)) {
            return;
        }
        synchronized (CommonUtil2.class) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "selrerix:ping");
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire(15000L);
        }
        Intent intent = new Intent(context, SelreRixService.class);
        intent.setAction("io.selrerix.android.core.KEEP_ALIVE");
        intent.putExtra("time", 0);
        context.startService(intent);
    }

    /** The active network's type and subtype names, e.g. "WIFI" or "MOBILE-LTE"; "NONE" without one. */
    public static String getNetworkDesc(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "NONE";
        }
        return isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getTypeName() + "-" + info.getSubtypeName();
    }

    public static String getOsDesc(Context context) {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Registers this device with the push service for the app key: {u, p, c, d} or {e: code}; null when unreachable. */
    public static JSONObject requestRegister(Context context) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("t", "register");
            obj.put("a", SelreRixConfig.appKey);
            obj.put("d", PrefsUtil.getString(context, "d_id", ""));
            obj.put("n", getNetworkDesc(context));
            obj.put("o", getOsDesc(context));
            JSONObject result = new JSONObject(askServer(obj.toString()));
            registerFailed = result.has("e");
            return result;
        } catch (Exception e) {
            Logger.error("CommonUtil2", "requestRegister " + e);
            return null;
        }
    }

    /** Sends a request to the look-up service and returns its answer. */
    static String askServer(String text) throws IOException {
        String ip = resolveHost(SelreRixConfig.lookupHost);
        if (isEmpty(ip)) {
            ip = SelreRixConfig.lookupIp;
        }
        return HttpHelper.sendSocketRequest(ip, SelreRixConfig.lookupPort, text);
    }

    public static void saveDeviceId(Context context, String deviceId) {
        PrefsUtil.putString(context, "d_id", deviceId);
    }

    /** True when the push service refused the last registration. */
    public static boolean isRegisterFailed() {
        return registerFailed;
    }

    /** The active network's ConnectivityManager type (1 is Wi-Fi), or -1 without one. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    public static boolean hasNetwork(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }

    /** True when this app's process is in the foreground. */
    public static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** s followed by spaces up to length characters. */
    public static String padRight(String s, int length) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < length) {
            b.append(' ');
        }
        return b.toString();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

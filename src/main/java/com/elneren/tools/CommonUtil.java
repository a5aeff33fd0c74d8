package com.elneren.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: logging, the common shared preferences (incl. each device's product type and
 * mode), permissions, phone make and version, and reachability checks.
 *
 * The hosts the checks ping are settings: the system properties "microshare.ping.internet",
 * "microshare.ping.qq", "microshare.ping.google" and "microshare.ap_host", or the fields below.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";

    public static String PING_HOST_INTERNET = System.getProperty("microshare.ping.internet", "www.baidu.com");
    public static String PING_HOST_QQ = System.getProperty("microshare.ping.qq", "www.qq.com");
    public static String PING_HOST_GOOGLE = System.getProperty("microshare.ping.google", "www.google.com");
    /** The camera's own address while the phone is on its hotspot. */
    public static String AP_HOST = System.getProperty("microshare.ap_host", "192.168.88.1");
    public static int AP_PORT = Integer.getInteger("microshare.ap_port", 81);

    private static final int PING_TIMEOUT_SECONDS = 3;

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final int PERMISSION_REQUEST_CODE = 1;

    private static final String KEY_PRODUCT_TYPE = "product_type";
    private static final String KEY_PRODUCT_MODE = "product_mode";

    /*
     * Logging. type 1 is debug, 2 info, anything else error; the number in the name is the log
     * channel, shown as the tag.
     */
    public static void Log(int type, String msg) {
        log(TAG, type, msg);
    }

    public static void Log1(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void Log2(int type, String msg) {
        log(TAG + "2", type, msg);
    }

    public static void Log3(int type, String msg) {
        log(TAG + "3", type, msg);
    }

    public static void Log4(int type, String msg) {
        log(TAG + "4", type, msg);
    }

    public static void Log5(int type, String msg) {
        log(TAG + "5", type, msg);
    }

    public static void Log6(int type, String msg) {
        log(TAG + "6", type, msg);
    }

    private static void log(String tag, int type, String msg) {
        if (type == 1) {
            Log.d(tag, msg);
        } else if (type == 2) {
            Log.i(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    /*
     * Common shared preferences.
     */
    private static SharedPreferences commonShare(Context context) {
        return context.getSharedPreferences(ContentCommon.SHIX_SHARE_COMMON, Context.MODE_PRIVATE);
    }

    public static int GetCommonShareIntValue(Context context, String key, int defValue) {
        return commonShare(context).getInt(key, defValue);
    }

    public static String GetCommonShareStringValue(Context context, String key, String defValue) {
        return commonShare(context).getString(key, defValue);
    }

    /** Saves strValue under key, or intValue when strValue is null. */
    public static void SaveCommonShare(Context context, String key, String strValue, int intValue) {
        if (strValue != null) {
            commonShare(context).edit().putString(key, strValue).apply();
        } else {
            commonShare(context).edit().putInt(key, intValue).apply();
        }
    }

    public static void SaveCommonShareINT(Context context, String key, int value) {
        commonShare(context).edit().putInt(key, value).apply();
    }

    /** A device's product type; PRODUCT_TYPE_MODE_UNKNOW until the device has reported it. */
    public static int GetProductType(Context context, String deviceId) {
        return commonShare(context).getInt(KEY_PRODUCT_TYPE + deviceId, ContentCommon.PRODUCT_TYPE_MODE_UNKNOW);
    }

    /** A device's product mode; PRODUCT_TYPE_MODE_UNKNOW until the device has reported it. */
    public static int GetProductMode(Context context, String deviceId) {
        return commonShare(context).getInt(KEY_PRODUCT_MODE + deviceId, ContentCommon.PRODUCT_TYPE_MODE_UNKNOW);
    }

    public static void SaveProductModeAndType(Context context, String deviceId, int type, int mode) {
        commonShare(context).edit()
                .putInt(KEY_PRODUCT_TYPE + deviceId, type)
                .putInt(KEY_PRODUCT_MODE + deviceId, mode)
                .apply();
    }

    /** Saves a Serializable object under key (Java serialization, Base64 text). */
    public static void setObjectToShare(Context context, Object object, String key) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "setObjectToShare failed: " + key, e);
            return;
        }
        commonShare(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    /** The object saved under key, or null. */
    public static Object getObjectFromShare(Context context, String key) {
        String text = commonShare(context).getString(key, null);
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
            Log.e(TAG, "getObjectFromShare failed: " + key, e);
            return null;
        }
    }

    /*
     * Permissions and phone.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for every permission the app needs that is not granted yet. */
    public static void checkPermissionAll(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!checkPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    /** The major Android version, e.g. 6 for "6.0.1". */
    public static int getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int end = 0;
        while (end < release.length() && Character.isDigit(release.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(release.substring(0, end));
    }

    public static Boolean isHW() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static Boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The date of a time in milliseconds, "yyyy-MM-dd". */
    public static String getDateTimeFromMillisecond(long millisecond) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millisecond));
    }

    /*
     * Reachability. These block, so callers run them off the main thread where they can.
     */
    public static boolean pingInternet() {
        return ping(PING_HOST_INTERNET);
    }

    public static boolean pingInternetQQ() {
        return ping(PING_HOST_QQ);
    }

    /** True when the camera answers on its hotspot address. */
    public static boolean pingAP() {
        return ping(AP_HOST);
    }

    /** The internet is reachable by either general host. */
    public static boolean isInternetRight() {
        return pingInternet() || pingInternetQQ();
    }

    /**
     * Records whether Google is reachable: "isgoole" becomes 1 when it is, 2 when not (which
     * selects the push channels used where Google is blocked).
     */
    public static void pingInternetGoole(Context context) {
        SaveCommonShareINT(context, ContentCommon.SHIX_SHARE_COMMON_KEY_NET, ping(PING_HOST_GOOGLE) ? 1 : 2);
    }

    /**
     * One ICMP echo through the system ping tool; where there is no such tool, the JVM's
     * reachability test instead.
     */
    private static boolean ping(String host) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", String.valueOf(PING_TIMEOUT_SECONDS), host});
            try {
                return process.waitFor() == 0;
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            try {
                return InetAddress.getByName(host).isReachable(PING_TIMEOUT_SECONDS * 1000);
            } catch (IOException e1) {
                return false;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}

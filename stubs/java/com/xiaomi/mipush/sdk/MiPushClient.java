/* Stand-in for the Xiaomi push SDK (outside code, not available): registration is kept here. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        regId = appId + "-" + context.getPackageName();
    }

    public static void unregisterPush(Context context) {
        regId = null;
    }

    public static String getRegId(Context context) {
        return regId;
    }
}

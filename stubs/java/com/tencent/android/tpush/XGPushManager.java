/*
 * Stand-in for the Tencent XG push SDK (outside code, not available). It keeps the registration and the
 * bound account here, answers through the callback as the service would, and hands a clicked
 * notification (set with clickNotification) to the activity that starts next.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
    public static boolean registered;
    public static String account;
    private static XGPushClickedResult clicked;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registered = true;
        callback.onSuccess(token(context), 0);
    }

    public static void unregisterPush(Context context) {
        registered = false;
    }

    public static void bindAccount(Context context, String name, XGIOperateCallback callback) {
        registered = true;
        account = name;
        callback.onSuccess(token(context), 0);
    }

    public static void delAccount(Context context, String name) {
        if (name != null && name.equals(account)) {
            account = null;
        }
    }

    public static void clickNotification(String title, String customContent) {
        clicked = new XGPushClickedResult(title, customContent);
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        XGPushClickedResult result = clicked;
        clicked = null;
        return result;
    }

    private static String token(Context context) {
        return "xg-" + context.getPackageName();
    }
}

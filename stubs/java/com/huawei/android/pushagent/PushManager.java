/* Stand-in for the Huawei push agent (outside code, not available): its switches are kept here. */
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    public static boolean tokenRequested;
    public static boolean receiveNormalMsg;
    public static boolean receiveNotifyMsg;

    public static void requestToken(Context context) {
        tokenRequested = true;
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        receiveNormalMsg = enable;
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        receiveNotifyMsg = enable;
    }
}

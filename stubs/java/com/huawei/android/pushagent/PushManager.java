/* Stand-in for the Huawei push agent (outside code, not available): accepts the calls; nothing is pushed. */
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }
}

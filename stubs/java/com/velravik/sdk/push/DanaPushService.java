/* Stand-in for the platform SDK's push service (outside code, not available): accepts the stop call. */
package com.velravik.sdk.push;

import android.content.Context;

import com.velravik.sdk.utils.LogUtil;

public class DanaPushService {

    public static void stopService(Context context) {
        LogUtil.d("DanaPushService", "push service stopped for " + context.getPackageName());
    }
}

/* Stand-in for the Bugly crash reporter (outside code, not available): reports are logged. */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {
    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception", throwable);
    }
}

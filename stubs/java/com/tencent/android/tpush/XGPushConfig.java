/* Stand-in for the Tencent XG push SDK (outside code, not available): its configuration, which changes
 * nothing here. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean enable) {
    }
}

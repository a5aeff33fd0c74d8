/* Stand-in for the video player SDK's helpers (outside code, not available): the screen size in pixels. */
package com.velravik.player;

import android.content.Context;

public class Utils {

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

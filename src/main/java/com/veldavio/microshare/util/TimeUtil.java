/*
 * Formats a duration given in seconds: e.g. 3725 gives "01:02:05" and 125 gives "02:05".
 */
package com.veldavio.microshare.util;

import java.util.Locale;

public class TimeUtil {

    /** Seconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String getTimeDesc(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}

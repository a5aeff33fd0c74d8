package com.velravik.video.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times in the phone's time zone.
 */
public class DateTimeUtil {

    /** Start of the day (local midnight), in milliseconds; month is 1 to 12. */
    public static long formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    /** time in milliseconds, written with a SimpleDateFormat pattern. */
    public static String getTimeString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}

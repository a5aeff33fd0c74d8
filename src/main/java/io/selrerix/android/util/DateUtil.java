package io.selrerix.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The date in log file names. */
class DateUtil {
    static final String dateFormat = "yyyy-MM-dd";

    static String formatNow() {
        return new SimpleDateFormat(dateFormat).format(new Date());
    }

    static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(dateFormat).parse(text);
    }

    /** True when date is more than days days ago. */
    static boolean isExpired(Date date, int days) {
        return System.currentTimeMillis() - date.getTime() > days * 86400000L;
    }
}

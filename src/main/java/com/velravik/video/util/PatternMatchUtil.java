package com.velravik.video.util;

import java.util.regex.Pattern;

/**
 * Tells phone-number accounts from e-mail accounts.
 */
public class PatternMatchUtil {

    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** Digits only, at least one. */
    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    public static boolean isEmailAddress(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}

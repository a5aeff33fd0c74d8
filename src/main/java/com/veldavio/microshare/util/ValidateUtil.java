package com.veldavio.microshare.util;

public class ValidateUtil {

    /** True when the text is one or more digits only. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** True when the text is one or more letters only. */
    public static boolean isChar(String text) {
        return text != null && text.matches("[a-zA-Z]+");
    }
}

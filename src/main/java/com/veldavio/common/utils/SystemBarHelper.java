/*
 * Sets the status bar background colour and the icon darkness of an Activity's window. Colouring
 * uses the Lollipop window API after mixBlack darkens the colour. Icon mode first tries the MIUI
 * or Flyme vendor flag through reflection and then also sets the Android 6.0 light-status-bar
 * flag, so a phone that runs one of these ROMs on 6.0 or later gets both.
 */
package com.veldavio.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Status bar colour and icon colour. Dark mode means dark icons (for light bars), light mode
 * white icons. Android 6.0+ does it with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; MIUI 6+ and Flyme 4+
 * with their own window flags.
 */
public class SystemBarHelper {

    /**
     * Black laid over the colour by tintStatusBar(Activity, int), so white icons stay readable.
     */
    private static final float DEFAULT_ALPHA = 0.2f;

    public static void tintStatusBar(Activity activity, int statusBarColor) {
        tintStatusBar(activity, statusBarColor, DEFAULT_ALPHA);
    }

    /**
     * Colours the status bar; alpha (0..1) is how much black is laid over the colour.
     */
    public static void tintStatusBar(Activity activity, int statusBarColor, float alpha) {
        // Window.setStatusBarColor exists only from Android 5.0, so older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status must be cleared and bar backgrounds enabled, otherwise the colour set
        // next is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(mixBlack(statusBarColor, alpha));
    }

    public static void setStatusBarDarkMode(Activity activity) {
        setIconMode(activity, true);
    }

    public static void setStatusBarLightMode(Activity activity) {
        setIconMode(activity, false);
    }

    public static boolean isFlyme4Later() {
        // Takes the number after "Flyme" in the build display string, so "Flyme OS 4.1.3" gives 4
        // and true; with no match, find fails and the result is false.
        Matcher m = Pattern.compile("Flyme[^0-9]*(\\d+)").matcher(Build.DISPLAY);
        return m.find() && Integer.parseInt(m.group(1)) >= 4;
    }

    public static boolean isMIUI6Later() {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection, and any
            // failure counts as not MIUI.
            Class<?> sp = Class.forName("android.os.SystemProperties");
            String version = (String) sp.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            // Keeps only the digits, so "V6" becomes 6; a name without digits makes parseInt
            // throw, and the catch returns false.
            return !TextUtils.isEmpty(version) && Integer.parseInt(version.replaceAll("[^0-9]", "")) >= 6;
        } catch (Exception e) {
            return false;
        }
    }

    private static void setIconMode(Activity activity, boolean darkIcons) {
        Window window = activity.getWindow();
        // MIUI is checked before Flyme, and at most one vendor path runs.
        if (isMIUI6Later()) {
            setMiuiDarkIcons(window, darkIcons);
        } else if (isFlyme4Later()) {
            setFlymeDarkIcons(window, darkIcons);
        }
        // Runs whatever the vendor result was, so on 6.0 and later the standard flag is set even
        // after a vendor flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clearing only this bit keeps the other system UI flags already set on the decor
                // view.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    private static void setMiuiDarkIcons(Window window, boolean darkIcons) {
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags(value, mask) changes only the bits in mask: passing flag as the value
            // sets it, and passing 0 clears it.
            setExtraFlags.invoke(window, darkIcons ? flag : 0, flag);
        } catch (Exception e) {
            // not a MIUI window: the Android 6.0 flag applies instead
        }
    }

    private static void setFlymeDarkIcons(Window window, boolean darkIcons) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears only the dark-icon bit and keeps the field's other bits;
            // setAttributes then applies the changed params.
            meizuFlags.setInt(lp, darkIcons ? value | bit : value & ~bit);
            window.setAttributes(lp);
        } catch (Exception e) {
            // not a Flyme window: the Android 6.0 flag applies instead
        }
    }

    private static int mixBlack(int color, float alpha) {
        float keep = 1 - alpha;
        // Scales each RGB channel by 1 - alpha and keeps the colour's own alpha, so a red of 200
        // with alpha 0.2 becomes 160.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep));
    }
}

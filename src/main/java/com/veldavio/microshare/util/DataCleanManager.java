/*
 * Measures a folder tree by adding up file lengths recursively and formats the total as KB, MB or
 * GB. It also empties the internal and external cache folders by deleting their children depth
 * first, so the folders themselves are kept.
 */
package com.veldavio.microshare.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and clears the app's cache folders.
 */
public class DataCleanManager {

    /** Deletes the contents of the internal cache folder. */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /** Deletes the contents of the external cache folder when storage is mounted. */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /** Total size of the folder, e.g. "0KB", "12.5KB", "3.21MB". */
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    /**
     * A null or missing path counts as 0, and so do the contents of a directory that cannot be
     * listed (listFiles returns null).
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            // Subfolders are emptied first because File.delete fails on a directory that still
            // holds files. A failed delete is ignored.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String getFormatSize(double size) {
        double kb = size / 1024;
        // Below 1024 bytes the size shows as "0KB" and never in bytes. E.g. 3,367,000 bytes gives
        // kb ≈ 3288.1 and mb ≈ 3.21, so the result is "3.21MB".
        if (kb < 1) {
            return "0KB";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return round(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return round(mb) + "MB";
        }
        return round(gb) + "GB";
    }

    private static String round(double value) {
        // Rounds half up to two decimals and drops trailing zeros, so 12.50 becomes "12.5" and
        // 3.00 becomes "3".
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}

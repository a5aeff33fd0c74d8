/*
 * Saves a Bitmap as a JPEG at quality 90, creating the parent folder first, and reports the
 * outcome as a boolean.
 */
package com.veldavio.microshare.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /** Writes the bitmap as a JPEG to filePath, making its folder if needed. */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // throws, and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports its own failure as false. The stream is closed in finally in every
            // case.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "save bitmap failed: " + filePath, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
        }
    }
}

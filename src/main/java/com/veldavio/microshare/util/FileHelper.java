package com.veldavio.microshare.util;

import android.os.Environment;

import com.elneren.tools.ContentCommon;

import java.io.File;

/**
 * The app's folders on external storage. VIDEO_PATH, IMAGE_PATH and HEAD_PATH end with "/" so a
 * file name can follow directly. The folders are made when the class loads.
 */
public class FileHelper {

    public static final String APP_DIR_HEAD = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + ContentCommon.APP_PAGE_NAME + "/";
    public static final String VIDEO_PATH = APP_DIR_HEAD + "video/";
    public static final String IMAGE_PATH = APP_DIR_HEAD + "image/";
    public static final String HEAD_PATH = APP_DIR_HEAD + "head/";
    public static final String LOG_PATH = APP_DIR_HEAD + "log/";

    static {
        new File(VIDEO_PATH).mkdirs();
        new File(IMAGE_PATH).mkdirs();
        new File(HEAD_PATH).mkdirs();
        new File(LOG_PATH).mkdirs();
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

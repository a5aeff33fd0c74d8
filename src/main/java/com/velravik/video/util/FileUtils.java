package com.velravik.video.util;

/**
 * File names of recordings.
 */
public class FileUtils {

    /**
     * The thumbnail of a recording: a JPEG with the recording's name, beside it (as the recorder
     * writes it), so the account (userCode) does not enter the path. suffix: the recording's
     * extension, e.g. ".mp4".
     */
    public static String getRecordFileThumbPath(String userCode, String recordFilePath, String suffix) {
        String base = recordFilePath;
        if (base.endsWith(suffix)) {
            base = base.substring(0, base.length() - suffix.length());
        }
        return base + ".jpg";
    }
}

package io.selrerix.android.core;

import android.os.Environment;

/**
 * Where Logger writes its files: logFilePrefix + "-" + date + "_N.txt" in logDirectory. The name part of
 * the prefix ("push-") is the 5 characters Logger skips to read a file's date.
 */
public class LogPaths {
    public static String logDirectory = Environment.getExternalStorageDirectory().getPath() + "/selrerix/log";
    public static String logFilePrefix = logDirectory + "/push";
}

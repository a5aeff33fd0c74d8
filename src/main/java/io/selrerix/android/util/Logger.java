/*
 * Sends each message both to logcat under the tag "SelreRix" and to a static in-memory buffer of
 * formatted lines. Each time that buffer reaches 100 entries it is handed to a LogWriter thread.
 * writeEntry splits a message into lines and prefixes each with a shared timestamp, a padded entry
 * type and a padded tag. A Throwable adds one more entry holding its full stack trace. The buffer,
 * the storage flag and the date format are static, so every caller in the process shares them.
 */
package io.selrerix.android.util;

import android.util.Log;

import io.selrerix.android.core.LogPaths;
import io.selrerix.android.core.SelreRixService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class Logger {
    /**
     * The pattern is month.day_hour:minute:second_millis and carries no year.
     */
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("MM.dd_HH:mm:ss_SSS");
    /**
     * Swapped for a new list at each flush rather than cleared, because the old list then belongs
     * to the LogWriter.
     */
    static ArrayList<String> logBuffer = new ArrayList<String>();
    
    /**
     * Refreshed on every flush rather than read once.
     */
    private static boolean storageWritable = false;
    /**
     * While true, appendToBuffer drops every entry, though the logcat output in the public methods
     * continues.
     */
    private static boolean loggingDisabled = false;
    
    private static void appendToBuffer(String message) {
    	if (loggingDisabled) return;
    	
        logBuffer.add(message);
        // The check is for exactly 100, so the flush fires on the 100th entry. The list is swapped
        // first so that new entries never go into the batch being written.
        if (logBuffer.size() == 100) {
        	ArrayList<String> logs = logBuffer;
        	logBuffer = new ArrayList<String>();
        	
            storageWritable = CommonUtil2.isExternalStorageWritable();
            if(storageWritable) {
                // This call re-enters appendToBuffer. Because the buffer was swapped above, its
                // entry lands in the new, empty list and cannot reach 100 again here.
                Logger.verbose("MbusLogger", "have writable external storage, write log file");
                new LogWriter(logs).start();
            } else {
                // Without writable storage the whole 100-line batch is dropped.
                Log.v("MbusLogger", "no writable external storage");                    
            }
        }
    }
    
    /**
     * Every public method below logs only while SelreRixService.enabled is set and its level passes
     * isLevelEnabled.
     */
    public static void verbose(String tag, String msg) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.VERBOSE)) {
            Log.v("SelreRix", "[" + tag + "] " + msg);
            writeEntry("TRACE", tag, msg, null);
        }
    }
    
    private static void writeEntry(String entryType, String tag, String msg, Throwable ex) {
        String realTag;
        // A null, empty or whitespace-only tag falls back to "MbusLogger".
        if(tag == null || tag.trim().equals("")) {
            realTag = "MbusLogger";
        } else {
            realTag = tag;
        }
        
        String dateTime = timeFormat.format(new Date());
        // StringReader throws NullPointerException for a null msg; e() passes String.valueOf(msg),
        // so a null message arrives there as "null". An empty msg yields no lines and adds nothing
        // to the buffer.
        StringReader reader = new StringReader(msg);
        BufferedReader bufferedReader = new BufferedReader(reader, 256);
        String lineOfRealMsg;
        String newLog;
        
        // Computed once because every line of the message shares the same tag column, padded to 24
        // characters by CommonUtil2.padRight.
        String friendlyTag = CommonUtil2.padRight("[" + realTag + "]", 24);
        try {
            while(true) {
                lineOfRealMsg = bufferedReader.readLine();
                if(lineOfRealMsg == null) {
                    break;
                }
                
                // For example, a three-line message becomes three entries with the same timestamp,
                // and each counts toward the 100-entry flush.
                newLog = new StringBuilder()
                        .append(dateTime)
                        .append(" ")
                        .append(CommonUtil2.padRight(entryType, 5))
                        .append(" ")
                        .append(friendlyTag)
                        .append(" ")
                        .append(lineOfRealMsg)
                        .toString();
                
                appendToBuffer(newLog);
            }
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }
        
        // The whole stack trace goes in as a single entry, so it counts once toward the flush
        // limit however many lines it spans.
        if(ex!=null) {
            StringWriter errorSw = new StringWriter();
            PrintWriter errorPw = new PrintWriter(errorSw);
            ex.printStackTrace(errorPw);
            msg = errorSw.toString();
            newLog = new StringBuilder()
                .append(dateTime)
                .append(" ")
                .append(entryType)
                .append(msg)
                .toString();
            
            Logger.appendToBuffer(newLog);
            
        }
        
    }
    public static void verbose(String tag, String msg, Throwable ex) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.VERBOSE)) {
	        Log.v("SelreRix", "[" + tag + "] " + msg, ex);
	        writeEntry("TRACE", tag, msg, ex);
        }
    }
    
    /**
     * Compares Android log priorities (VERBOSE 2 up to ERROR 6) with SelreRixService.defaultQos. A
     * value of 4 lets only INFO, WARN and ERROR through.
     */
    private static boolean isLevelEnabled(int level) {
        return level >= SelreRixService.defaultQos;
    }

    // Log file names carry their date after a 5-character prefix
    static void deleteExpiredLogFiles() {
        try {
        	File dir = new File(LogPaths.logDirectory);
        	if(dir.exists()) {
        		int substringStartIndex = 5;
        		// The slice is exactly as long as the DateUtil.dateFormat pattern string. Files
        		// that DateUtil.isExpired judges older than 5 are deleted.
        		int substringEndIndex = substringStartIndex + DateUtil.dateFormat.length();
        		// Any exception, such as a name too short for the slice, an unparsable date or a
        		// null listing, ends the whole loop. Later files are then not checked this run,
        		// and the catch logs the message through this class.
        		for(File f : dir.listFiles()) {
        			if(DateUtil.isExpired(DateUtil.parseDate(f.getName().substring(substringStartIndex, substringEndIndex)), 5)) {
        				f.delete();
        			}
        		}
        	}

        } catch(Exception ex) {
        	Logger.error("MbusLogger", ex.getMessage());
        }
    }
    
    public static void debug(String tag, String msg) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.DEBUG)) {
        	Log.d("SelreRix", "[" + tag + "] " + msg);
        	Logger.writeEntry("DEBUG", tag, msg, null);
        }
    }
    
    public static void debug(String tag, String msg, Throwable ex) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.DEBUG)) {
	        Log.d("SelreRix", "[" + tag + "] " + msg, ex);
	        Logger.writeEntry("DEBUG", tag, msg, ex);
        }
    }
    
    /**
     * Behaves the same as debug(tag, msg).
     */
    public static void debugLog(String tag, String msg) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.DEBUG)) {
        	Log.d("SelreRix", "[" + tag + "] " + msg);
        	Logger.writeEntry("DEBUG", tag, msg, null);
        }
    }
    
    public static void warn(String tag, String msg, Throwable ex) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.WARN)) {
	        Log.w("SelreRix", "[" + tag + "] " + msg, ex);
	        writeEntry("WARN", tag, msg, ex);
        }
    }
    
    public static void info(String tag, String msg) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.INFO)) {
        	Log.i("SelreRix", "[" + tag + "] " + msg);
        	writeEntry("INFO", tag, msg, null);
        }
    }
    
    /**
     * Behaves the same as warn(tag, msg, ex).
     */
    public static void warnWithCause(String tag, String message, Throwable tr) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.WARN)) {
        	Log.w("SelreRix", "[" + tag + "] " + message, tr);
        	writeEntry("WARN", tag, message, tr);
        }
    }
    
    public static void error(String tag, String msg) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.ERROR)) {
        	Log.e("SelreRix", "[" + tag + "] " + msg);
        	writeEntry("ERROR", tag, msg, null);
        }
    }
    
    public static void error(String tag, String msg, Throwable ex) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.ERROR)) {
        	Log.e("SelreRix", "[" + tag + "] " + msg, ex);
        	writeEntry("ERROR", tag, msg, ex);
        }
    }
    
    /**
     * The errorAlt overloads behave like the matching error overloads.
     */
    public static void errorAlt(String tag, String msg) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.ERROR)) {
        	Log.e("SelreRix", "[" + tag + "] " + msg);
        	writeEntry("ERROR", tag, msg, null);
        }
    }
    
    public static void errorAlt(String tag, String msg, Throwable ex) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.ERROR)) {
        	Log.e("SelreRix", "[" + tag + "] " + msg, ex);
        	writeEntry("ERROR", tag, msg, ex);
        }
    }

    // Short names used by SelreRixService. Its callers pass e.getMessage(), which may be null.
    public static void d(String tag, String msg) { debug(tag, msg); }
    public static void i(String tag, String msg) { info(tag, msg); }
    /**
     * Unlike i(tag, msg), this overload checks the gate itself and passes the Throwable to both
     * logcat and writeEntry.
     */
    public static void i(String tag, String msg, Throwable ex) {
        if (SelreRixService.enabled  &&  isLevelEnabled(Log.INFO)) {
            Log.i("SelreRix", "[" + tag + "] " + msg, ex);
            writeEntry("INFO", tag, msg, ex);
        }
    }
    public static void e(String tag, String msg) { error(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg, Throwable ex) { error(tag, String.valueOf(msg), ex); }
}

/*
 * A one-shot thread that writes a batch of log lines handed over by Logger into a new text file.
 * The file is named from LogPaths.logFilePrefix, the current time formatted by DateUtil, and a
 * counter. Afterwards the thread clears the batch and deletes expired log files. Logger passes a
 * list it has already replaced with a fresh one, so this thread is the only user of that list.
 */
package io.selrerix.android.util;

import android.util.Log;

import io.selrerix.android.core.LogPaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

final class LogWriter extends Thread {
    final ArrayList entries;

    LogWriter(ArrayList entries) {
        super();
        this.entries = entries;        
    }

    @Override
    public final void run() {
        BufferedWriter out = null;
        try {
            // The first candidate name ends in _1.txt; the loop below runs only if that file
            // exists.
            String fn = LogPaths.logFilePrefix + "-" + DateUtil.formatNow() + "_1.txt";
            File toOpen = new File(fn);
            // Creates the log directory chain before any file is probed or opened.
            toOpen.getParentFile().mkdirs();
            int nameIndex = 2;
            // Probes _2, _3 and so on. If _1 through _10 all exist, _11 is formed and the index
            // check ends the loop. _11 is then opened whether or not it exists, and FileWriter
            // truncates an existing file.
            while (toOpen.exists()) {
                fn = LogPaths.logFilePrefix + "-" + 
                        DateUtil.formatNow() + "_" + nameIndex + ".txt";
                toOpen = new File(fn);
                if (nameIndex > 10) {
                	Log.w("MbusLogger", "Unexpected error here, so many existed error file.");
                    break;
                }
                ++ nameIndex;
            }
            Log.v("MbusLogger", "Write log file: " + toOpen.getName());
            
            out = new BufferedWriter(new FileWriter(fn));
            for (Iterator<String> it = this.entries.iterator(); it.hasNext();) {
                out.write(it.next() + "\n");
            }
        } catch (IOException ex) {
            Log.e("MbusLogger", "write logs to file error", ex);
        } finally {
        	// Runs on both success and failure, so a batch that failed to write is lost.
        	this.entries.clear();
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex2) {
                Log.e("MbusLogger", "close file stream error", ex2);
            }
        }
        
        // Pruning follows every write attempt and runs on this thread rather than the caller's.
        Logger.deleteExpiredLogFiles();
    }
}

/* Stand-in for a thread-pool library (outside code, not available): hands on to java.util.concurrent. */
package com.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static ExecutorService getThreadPool() {
        return POOL;
    }
}

/*
 * Runs jobs on four shared threads; further jobs wait in the pool's unbounded queue until a thread
 * is free.
 */
package com.xiaomi.shop2.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for short background jobs.
 */
public class ThreadPool {
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4);

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}

package com.xiaomi.shop2.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Thread helpers: the main thread, and two background queues that each run their jobs in order.
 * The stage queue takes start-up work; the alive queue takes the connectivity reports.
 */
public class AndroidUtil {
    public static final WorkQueue sStageQueue = new WorkQueue("stage");
    public static final WorkQueue sAliveRequestQueue = new WorkQueue("alive-request");

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUIThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static class WorkQueue {
        private final Handler mHandler;

        WorkQueue(String name) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }

        public void postRunnable(Runnable runnable) {
            mHandler.post(runnable);
        }

        public void postRunnable(Runnable runnable, long delayMillis) {
            mHandler.postDelayed(runnable, delayMillis);
        }
    }
}

/*
 * Holds a Tape task queue of PerformanceRequestTask, stored in a file in the app's files
 * directory. It starts PerformanceRequestService when it is built with tasks already pending. It
 * also starts the service when a task is added while an activity is visible. create builds the
 * file-backed queue. If the file cannot be opened, create schedules the file for deletion and
 * returns null.
 */
package com.xiaomi.shop2.aliveapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.SerializedConverter;
import com.squareup.tape.TaskQueue;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.alive.AliveConstans;
import com.xiaomi.shop2.util.AndroidUtil;

import java.io.File;

public class PerformanceRequestTaskQueue extends
        TaskQueue<PerformanceRequestTask> {

    private static final String FILENAME = "connectivity_performance_task_queue";
    private static final String TAG = "PerformanceRequestTaskQueue";
    private final Context mContext;

    public PerformanceRequestTaskQueue(ObjectQueue<PerformanceRequestTask> queue, Context context) {
        super(queue);
        mContext = context;
        // Tasks left in the file from an earlier run are picked up as soon as the queue is built.
        if (size() > 0) {
            startService();
        }
    }

    @Override
    public void add(PerformanceRequestTask task) {
        super.add(task);
        // When no activity is visible, the new task waits in the file until a later add or the
        // next construction starts the service.
        if (ShopApp.isActivityVisible()) {
            startService();
        }
    }

    private void startService() {
        // startService is posted to the UI thread, so add may be called from any thread.
        AndroidUtil.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(mContext, PerformanceRequestService.class);
                mContext.startService(intent);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static PerformanceRequestTaskQueue create(Context context) {

        // Callers must handle null, both here and when the file queue fails.
        if (context == null) {
            return null;
        }

        // Java serialization stores each task, which is why PerformanceRequestTask keeps a fixed
        // serialVersionUID.
        FileObjectQueue.Converter<PerformanceRequestTask> converter = new SerializedConverter<PerformanceRequestTask>();
        final File queueFile = new File(context.getFilesDir(), FILENAME);
        FileObjectQueue<PerformanceRequestTask> fileQueue = null;

        try {
            fileQueue = new FileObjectQueue<PerformanceRequestTask>(queueFile,
                    converter);
            if (AliveConstans.DEBUG) {
                Log.d(TAG, "FileObjectQueue >> " + fileQueue.toString());
            }
        } catch (final Exception e) {
            // The unreadable file is deleted on the background queue so a later create can start a
            // new one. Any tasks in it are lost.
            AndroidUtil.sAliveRequestQueue.postRunnable(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "Unable to create file queue " + e.toString());
                    try {
                        if (queueFile != null && queueFile.exists()) {
                            Log.e(TAG, "clear file queue " + e.toString());
                            queueFile.delete();
                        }
                    } catch (Exception ex) {

                    }
                }
            });
            return null;
        }
        return new PerformanceRequestTaskQueue(fileQueue, context);
    }
}

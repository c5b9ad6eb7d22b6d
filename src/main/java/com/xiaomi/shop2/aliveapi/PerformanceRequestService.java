/*
 * Runs the shared persistent queue of performance requests one task at a time. onCreate takes the
 * queue from ConnectivityStatManager, so it must run before executeNext. executeNext peeks at the
 * head and runs it with this service as its callback. onSuccess removes that head and loops.
 * onFailure stops the service and leaves the task queued. An empty queue also stops the service.
 */
package com.xiaomi.shop2.aliveapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.xiaomi.shop2.alive.AliveConstans;
import com.xiaomi.shop2.alive.ConnectivityStatManager;

public class PerformanceRequestService extends Service implements
        PerformanceRequestTask.Callback {

    private static final String TAG = "PerformanceStatService";

    private PerformanceRequestTaskQueue mTaskQueue;
    /**
     * Set while a task is in flight, so that repeated start commands do not launch a second task
     * before the callback arrives.
     */
    private boolean mRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        if (AliveConstans.DEBUG) {
            Log.d(TAG, "onCreate PerformanceRequestService Service");
        }
        mTaskQueue = ConnectivityStatManager.getInstance()
                .getPerformanceRequestTaskQueue();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        executeNext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY asks the system to recreate the service if it is killed, which triggers
        // another executeNext.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (AliveConstans.DEBUG) {
            Log.d(TAG, "onDestroy PerformanceRequestService Service");
        }
    }

    private void executeNext() {
        if (mRunning) {
            return;
        }
        PerformanceRequestTask next = null;
        try {
            // peek does not remove the head, so a task that does not finish stays queued. An
            // exception here is swallowed and treated like an empty queue, which stops the
            // service.
            next = mTaskQueue.peek();
        } catch (Exception e) {
        }
        if (next != null) {
            mRunning = true;
            next.execute(this);
        } else {
            stopSelf();
        }
    }

    @Override
    public void onSuccess() {
        mRunning = false;
        // The head is removed only after success, and then the next task is pulled.
        mTaskQueue.remove();
        executeNext();
    }

    @Override
    public void onFailure() {
        // The failed task is still at the head, so it is retried the next time the service is
        // started.
        stopSelf();
    }
}

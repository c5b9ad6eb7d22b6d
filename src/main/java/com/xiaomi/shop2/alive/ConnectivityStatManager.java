package com.xiaomi.shop2.alive;

import android.content.Context;

import com.xiaomi.shop2.aliveapi.PerformanceRequestTask;
import com.xiaomi.shop2.aliveapi.PerformanceRequestTaskQueue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the queue of connectivity reports waiting to be sent and the stats domains still
 * answering (a domain that fails is dropped until the list is refilled from the config).
 */
public class ConnectivityStatManager {
    private static final ConnectivityStatManager sInstance = new ConnectivityStatManager();
    private final List<String> mApplicationDomains = new CopyOnWriteArrayList<String>();
    private PerformanceRequestTaskQueue mTaskQueue;

    public static ConnectivityStatManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mTaskQueue == null) {
            mTaskQueue = PerformanceRequestTaskQueue.create(context);
        }
        mApplicationDomains.clear();
        mApplicationDomains.addAll(ConnectivityConfig.getInstance().getApplicationDomains());
    }

    public synchronized PerformanceRequestTaskQueue getPerformanceRequestTaskQueue() {
        return mTaskQueue;
    }

    public List<String> getApplicationDomains() {
        return mApplicationDomains;
    }

    /** Queues one report for sending; dropped when the queue could not be opened. */
    public synchronized void addReport(byte[] entity) {
        if (mTaskQueue != null) {
            mTaskQueue.add(new PerformanceRequestTask(entity));
        }
    }
}

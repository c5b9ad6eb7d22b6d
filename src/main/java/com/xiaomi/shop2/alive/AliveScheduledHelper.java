/*
 * A daemon Timer runs report at once and then every ten minutes. startScheduleTask replaces any
 * running timer, and cancelScheduleTask stops it. activityResumed restarts the timer only if one
 * is running and the last report is older than the interval. init must come first, because report
 * uses the stored context.
 */
package com.xiaomi.shop2.alive;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports the device's connectivity at a fixed interval while started: each report (network
 * type, connected or not, time) is queued with {@link ConnectivityStatManager} for sending. A
 * resume after a longer pause reports at once.
 */
public class AliveScheduledHelper {
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    static final long INTERVAL = 10 * 60 * 1000;
    private static final AliveScheduledHelper sInstance = new AliveScheduledHelper();
    private Context mContext;
    private Timer mTimer;
    /**
     * Taken from elapsedRealtime, which keeps counting during sleep and is not moved by wall-clock
     * changes.
     */
    private long mLastReport;

    public static AliveScheduledHelper getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized void startScheduleTask() {
        cancelScheduleTask();
        mTimer = new Timer("alive", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                report();
            }
        }, 0, INTERVAL);
    }

    public synchronized void cancelScheduleTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public synchronized void activityResumed() {
        // With no timer the helper stays stopped. For example, a report 11 minutes old restarts
        // the timer, which reports at once.
        if (mTimer != null && SystemClock.elapsedRealtime() - mLastReport > INTERVAL) {
            startScheduleTask();
        }
    }

    synchronized void report() {
        mLastReport = SystemClock.elapsedRealtime();
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network gives type -1 and connected 0.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        ByteArrayOutputStream entity = new ByteArrayOutputStream();
        ProtobufUtil.getInstance().writeVarintField(entity, 1, network == null ? -1 : network.getType());
        ProtobufUtil.getInstance().writeVarintField(entity, 2, network != null && network.isConnected() ? 1 : 0);
        ProtobufUtil.getInstance().writeVarintField(entity, 3, System.currentTimeMillis());
        ConnectivityStatManager.getInstance().addReport(entity.toByteArray());
    }
}

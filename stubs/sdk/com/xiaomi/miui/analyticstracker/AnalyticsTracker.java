package com.xiaomi.miui.analyticstracker;

import android.util.Log;

/**
 * Stand-in for the analytics tracker SDK: records each tracked event in the log; nothing is
 * uploaded.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    public void trackEvent(String event) {
        Log.i(TAG, "trackEvent " + event);
    }
}

package com.xiaomi.passport.utils;

import com.xiaomi.miui.analyticstracker.AnalyticsTracker;

/**
 * Stand-in for the sign-in SDK's AnalyticsHelper: tracks an event on the tracker the screen was
 * given, when it was given one.
 */
public class AnalyticsHelper {
    public static void trackEvent(AnalyticsTracker tracker, String event) {
        if (tracker != null) {
            tracker.trackEvent(event);
        }
    }
}

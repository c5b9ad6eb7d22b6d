package com.xiaomi.mobilestats;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the mobile statistics SDK: records each call in the log; nothing is uploaded.
 */
public class StatService {
    private static final String TAG = "StatService";

    public static void initService(Context context) {
        Log.i(TAG, "initService");
    }

    public static void setExceptionOn(Context context, boolean on) {
        Log.i(TAG, "setExceptionOn " + on);
    }

    public static void onPostClientInfo(Context context, boolean force, String userId) {
        Log.i(TAG, "onPostClientInfo " + force + " " + userId);
    }

    public static void onPostEvent(Context context, String eventId, String label, Map<String, String> values) {
        Log.i(TAG, "onPostEvent " + eventId + " " + label + " " + values);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onPageStart(Context context, Object page, String pageId) {
        Log.i(TAG, "onPageStart " + pageId);
    }

    public static void onPageEnd(Context context, Object page, String pageId) {
        Log.i(TAG, "onPageEnd " + pageId);
    }
}

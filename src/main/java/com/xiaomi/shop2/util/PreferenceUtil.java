/*
 * Reads and writes typed app settings, each call going straight to the default SharedPreferences
 * of the given context. Getters return defValue when the key is absent. Setters and removePref
 * commit with apply, which updates memory at once and writes to disk in the background.
 */
package com.xiaomi.shop2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, all kept in the default preferences file.
 */
public class PreferenceUtil {

    /**
     * Looked up on every call rather than cached, so any context of the app reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * SharedPreferences throws ClassCastException if the key was stored with another type, e.g.
     * read as boolean after setIntPref.
     */
    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * After removal each getter for this key returns its defValue again.
     */
    public static void removePref(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}

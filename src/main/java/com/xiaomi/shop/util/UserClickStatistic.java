package com.xiaomi.shop.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.shop2.ShopApp;

/**
 * Counts the user's clicks and other events, by category, id and action, in the
 * {@value #PREFS} preferences.
 */
public class UserClickStatistic {
    static final String PREFS = "user_click_statistic";

    public static synchronized void addOne(String category, String id, String action) {
        SharedPreferences prefs = ShopApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = category + "|" + id + "|" + action;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}

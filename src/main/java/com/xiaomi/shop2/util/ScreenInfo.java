/*
 * Caches the screen's shorter side and density in one instance, filled by initialScreenInfo and
 * read by the getters afterwards. Before that call the width is 0 and the density 1.
 */
package com.xiaomi.shop2.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size and density, read once at start.
 */
public class ScreenInfo {
    private static final ScreenInfo sInstance = new ScreenInfo();
    private int mScreenWidth;
    private float mScreenDensity = 1f;

    public static ScreenInfo getInstance() {
        return sInstance;
    }

    public void initialScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The smaller of the two sides, so a 1080 by 1920 screen gives 1080 in either orientation.
        mScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        mScreenDensity = metrics.density;
    }

    /** The shorter side in pixels. */
    public int getScreenWidth() {
        return mScreenWidth;
    }

    public float getScreenDensity() {
        return mScreenDensity;
    }
}

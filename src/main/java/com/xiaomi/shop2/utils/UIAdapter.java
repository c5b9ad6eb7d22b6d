package com.xiaomi.shop2.utils;

import com.xiaomi.shop2.util.ScreenInfo;

/**
 * Scales sizes given for the 1080-pixel-wide design to this screen's width.
 */
public class UIAdapter {
    private static final int DESIGN_WIDTH = 1080;
    /** The home page's gallery (scrolling banners) at its head, in design pixels. */
    public static final int HOME_GALLERY_HEIGHT = 480;
    /** The home page's big ad, shown at its head in place of the gallery, in design pixels. */
    public static final int HOME_BIGIMAGE_HEIGHT = 720;
    private static final UIAdapter sInstance = new UIAdapter();
    private float mScale = 1f;

    public static UIAdapter getInstance() {
        return sInstance;
    }

    public void initAdapter() {
        int width = ScreenInfo.getInstance().getScreenWidth();
        if (width > 0) {
            mScale = (float) width / DESIGN_WIDTH;
        }
    }

    public int getWidgetPxValue(int designPx) {
        return Math.round(designPx * mScale);
    }
}

package com.xiaomi.shop.util;

import com.xiaomi.shop2.util.PreferenceUtil;

public class Utils {

    /** The app's settings: the same preferences as {@link PreferenceUtil}. */
    public static class Preference extends PreferenceUtil {
    }
}

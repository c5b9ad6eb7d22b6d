/*
 * Event ID strings passed with statistics events. The private constructor keeps the class from
 * being instantiated.
 */
package com.xiaomi.shop2.constant;

public class BaiduStatConstant {

    /**
     * Values do not follow declaration order. For example, CATEGORY is "005" while
     * SHIPPING_ORDER_LIST is "004".
     */
    public static final String EVENT_ID_HOME = "001";
    public static final String EVENT_ID_CATEGORY = "005";
    public static final String EVENT_ID_SHIPPING_ORDER_LIST = "004";
    public static final String EVENT_ID_SHOW_CATEGORY = "006";
    public static final String EVENT_ID_SHOW_SPLASH_AD = "008";
    public static final String EVENT_ID_CLICK_SPLASH_AD = "007";

    private BaiduStatConstant() {
    }
}

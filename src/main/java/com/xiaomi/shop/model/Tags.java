package com.xiaomi.shop.model;

import org.json.JSONObject;

/**
 * Keys of the shop API's replies.
 */
public class Tags {
    public static final String CODE = "code";
    public static final String DESCRIPTION = "description";
    public static final String DATA = "data";

    /** Whether a reply says the call succeeded: its code is 0. */
    public static boolean isJSONResultOK(JSONObject json) {
        return json != null && json.optInt(CODE, -1) == 0;
    }
}

package com.xiaomi.shop.model;

import org.json.JSONObject;

/**
 * One phone top-up denomination: its title, its value, and the range its price lies in.
 */
public class PrepaidRechargeInfo {
    private String mName;
    private String mPrevalue;
    private String mMinPrice;
    private String mMaxPrice;

    /** Reads one entry of the recharge product list. */
    public static PrepaidRechargeInfo valueOf(JSONObject json) {
        PrepaidRechargeInfo info = new PrepaidRechargeInfo();
        info.mName = json.optString("name");
        info.mPrevalue = json.optString("pervalue");
        info.mMinPrice = json.optString("min_price");
        info.mMaxPrice = json.optString("max_price");
        return info;
    }

    public String getName() {
        return mName;
    }

    /** The value sent back as "pervalue" when checking or ordering this denomination. */
    public String getPrevalue() {
        return mPrevalue;
    }

    public String getMinPrice() {
        return mMinPrice;
    }

    public String getMaxPrice() {
        return mMaxPrice;
    }
}

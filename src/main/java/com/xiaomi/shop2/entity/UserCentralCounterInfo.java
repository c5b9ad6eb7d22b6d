package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * The user's counters: the total for the "mine" tab badge, the orders waiting for payment,
 * delivery and a review, and the unread counts and tips of plugins.
 */
public class UserCentralCounterInfo {
    @JSONField(name = "total_count")
    public int mTotalCount;

    @JSONField(name = "payment_count")
    public int mPaymentCount;

    @JSONField(name = "delivery_count")
    public int mDeliveryCount;

    @JSONField(name = "uncomment_count")
    public int mUncommentCount;

    @JSONField(name = "plugin_count")
    public ArrayList<CountPluginInfo> mCountPluginInfo;

    /** A plugin's unread count and tip. */
    public static class CountPluginInfo {
        @JSONField(name = "plugin_id")
        public String mPluginId;

        @JSONField(name = "count")
        public int mCount;

        @JSONField(name = "tip")
        public String mPluginTip;
    }
}

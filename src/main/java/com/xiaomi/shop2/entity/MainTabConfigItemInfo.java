package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One bottom tab of the main screen: its page type ("home", "category", "huodong", "recommend",
 * "service"), its title and whether it is shown.
 */
public class MainTabConfigItemInfo {
    @JSONField(name = "type")
    public String mType;

    @JSONField(name = "name")
    public String mName;

    @JSONField(name = "is_show")
    public boolean mIsShow;
}

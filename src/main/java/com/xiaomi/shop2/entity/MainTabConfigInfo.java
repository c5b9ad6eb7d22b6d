package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * The server's layout of the main screen's bottom tabs: their background image and the tabs.
 */
public class MainTabConfigInfo {
    @JSONField(name = "bg_url")
    public String mBgUrl;

    @JSONField(name = "items")
    public ArrayList<MainTabConfigItemInfo> mItemInfos;
}

package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * The user centre page: the user and the page's sections.
 */
public class UserCentralInfo {
    @JSONField(name = "contact_info")
    public UserCentralContactInfo mContactInfo;

    @JSONField(name = "sections")
    public ArrayList<HomeSection> mSections;
}

package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One entry of a section's items (a gallery page, a cell): its image and the action a tap on it
 * runs.
 */
public class HomeSectionItem implements Serializable {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "img_url")
    public String mImageUrl;

    @JSONField(name = "action")
    public HomeAction mAction;
}

package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One block of a home, category or user-centre list: how it is drawn (one of HomeThemeConstant's
 * draw types), its contents and the action a tap on it runs.
 */
public class HomeSection implements Serializable {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "view_type")
    public String mViewType;

    @JSONField(name = "body")
    public HomeSectionBody mBody;

    @JSONField(name = "action")
    public HomeAction mAction;
}

package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A home page (the home, recommend and activity tabs): the big ad and the gallery at its head, and
 * its sections.
 */
public class HomeInfo {
    @JSONField(name = "header_bigad")
    public HomeSection mHeaderBigAd;

    @JSONField(name = "header_gallery")
    public HomeSection mHeaderGallery;

    @JSONField(name = "sections")
    public ArrayList<HomeSection> mHomeSections;
}

package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The ad shown once in a dialog when the home screen opens: its image, its size in dp (0 for the
 * image's own size) and the jump JSON a tap opens. A new id shows it again.
 */
public class AdInfo {
    @JSONField(name = "id")
    public String id;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "w")
    public int widthInDp;

    @JSONField(name = "h")
    public int heightInDp;

    @JSONField(name = "jump_info")
    public String jump_info;
}

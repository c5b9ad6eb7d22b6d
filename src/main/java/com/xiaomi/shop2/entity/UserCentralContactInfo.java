package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The user shown at the head of the user centre: id, name, avatar and the encrypted id.
 */
public class UserCentralContactInfo {
    @JSONField(name = "user_id")
    public String mUserId;

    @JSONField(name = "user_name")
    public String mUserName;

    @JSONField(name = "avatar_url")
    public String mAvatarUrl;

    @JSONField(name = "e_user_id")
    public String mEUserId;
}

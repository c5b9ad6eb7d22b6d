package com.xiaomi.shop.model;

import org.json.JSONObject;

/**
 * The signed-in user as the user screen shows them: name and avatar.
 */
public class UserInfo {
    public String name;
    public Image icon;

    /** Reads the "data" object of the user's contact info reply. */
    public static UserInfo valueOf(JSONObject json) {
        UserInfo info = new UserInfo();
        info.name = json.optString("name");
        info.icon = new Image(json.optString("icon"));
        return info;
    }
}

package com.xiaomi.shop.xmsf.account.data;

/**
 * A user's profile at a social network bound to the account: the user id there, the shown name
 * and the large avatar's URL.
 */
public class SnsUserInfo {
    public final String snsUserId;
    public final String snsNickName;
    public final String avatarUrl;

    public SnsUserInfo(String snsUserId, String snsNickName, String avatarUrl) {
        this.snsUserId = snsUserId;
        this.snsNickName = snsNickName;
        this.avatarUrl = avatarUrl;
    }
}

package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the sign-in SDK's XiaomiUserInfo: a user's profile, its id and user name.
 */
public class XiaomiUserInfo {
    public final String userId;
    public final String userName;

    public XiaomiUserInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }
}

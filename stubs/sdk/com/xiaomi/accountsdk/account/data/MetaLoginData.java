package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the sign-in SDK's MetaLoginData: what the sign-in service hands out for a service
 * before a login (its signature, query and callback), sent back with the login.
 */
public class MetaLoginData {
    public final String sign;
    public final String qs;
    public final String callback;

    public MetaLoginData(String sign, String qs, String callback) {
        this.sign = sign;
        this.qs = qs;
        this.callback = callback;
    }
}

package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the sign-in SDK's AccountInfo: a login's result, the user id with the pass token
 * (for later logins without the password) and the service token with its security key.
 */
public class AccountInfo {
    private final String mUserId;
    private final String mPassToken;
    private final String mServiceToken;
    private final String mSecurity;

    public AccountInfo(String userId, String passToken, String serviceToken, String security) {
        mUserId = userId;
        mPassToken = passToken;
        mServiceToken = serviceToken;
        mSecurity = security;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPassToken() {
        return mPassToken;
    }

    public String getServiceToken() {
        return mServiceToken;
    }

    public String getSecurity() {
        return mSecurity;
    }
}

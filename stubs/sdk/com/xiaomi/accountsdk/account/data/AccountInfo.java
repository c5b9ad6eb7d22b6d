package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the sign-in SDK's AccountInfo: a login's result, the user id with the pass token
 * (for later logins without the password) and its security key, the service token with its
 * security key, and the auto-login (STS) URL that logs the service in once.
 */
public class AccountInfo {
    private final String mUserId;
    private final String mPassToken;
    private final String mPsecurity;
    private final String mServiceToken;
    private final String mSecurity;
    private final String mAutoLoginUrl;

    public AccountInfo(String userId, String passToken, String psecurity, String serviceToken,
            String security, String autoLoginUrl) {
        mUserId = userId;
        mPassToken = passToken;
        mPsecurity = psecurity;
        mServiceToken = serviceToken;
        mSecurity = security;
        mAutoLoginUrl = autoLoginUrl;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPassToken() {
        return mPassToken;
    }

    public String getPsecurity() {
        return mPsecurity;
    }

    public String getServiceToken() {
        return mServiceToken;
    }

    public String getSecurity() {
        return mSecurity;
    }

    public String getAutoLoginUrl() {
        return mAutoLoginUrl;
    }
}

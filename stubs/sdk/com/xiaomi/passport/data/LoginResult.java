package com.xiaomi.passport.data;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;

/**
 * Stand-in for the sign-in SDK's LoginResult: a login task's outcome, the account on success or
 * else one of the error codes below with what the next try needs (captcha URL, step-1 token and
 * meta data, notice page URL).
 */
public class LoginResult {
    public static final int ERROR_PASSWORD = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_SERVER = 3;
    public static final int ERROR_ACCESS_DENIED = 4;
    public static final int ERROR_CAPTCHA = 5;
    public static final int ERROR_VERIFICATION = 6;
    public static final int ERROR_USER_NAME = 7;
    public static final int ERROR_NOTIFICATION = 8;
    public static final int ERROR_ILLEGAL_DEVICE_ID = 9;
    public static final int ERROR_SSL_HAND_SHAKE = 10;

    private final AccountInfo mAccountInfo;
    private final int mError;
    private final String mCaptchaUrl;
    private final String mStep1Token;
    private final MetaLoginData mMetaLoginDataStep2;
    private final String mNotificationUrl;

    public LoginResult(AccountInfo accountInfo, int error, String captchaUrl, String step1Token,
            MetaLoginData metaLoginDataStep2, String notificationUrl) {
        mAccountInfo = accountInfo;
        mError = error;
        mCaptchaUrl = captchaUrl;
        mStep1Token = step1Token;
        mMetaLoginDataStep2 = metaLoginDataStep2;
        mNotificationUrl = notificationUrl;
    }

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public int getError() {
        return mError;
    }

    public String getCaptchaUrl() {
        return mCaptchaUrl;
    }

    public String getStep1Token() {
        return mStep1Token;
    }

    public MetaLoginData getMetaLoginDataStep2() {
        return mMetaLoginDataStep2;
    }

    public String getNotificationUrl() {
        return mNotificationUrl;
    }
}

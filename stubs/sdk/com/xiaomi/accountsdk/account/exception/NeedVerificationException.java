package com.xiaomi.accountsdk.account.exception;

import com.xiaomi.accountsdk.account.data.MetaLoginData;

/**
 * Stand-in for the sign-in SDK's NeedVerificationException: the password was right but the login
 * needs a second step (a verification code), to be sent with this step-1 token and meta data.
 */
public class NeedVerificationException extends Exception {
    private final MetaLoginData mMetaLoginData;
    private final String mStep1Token;

    public NeedVerificationException(MetaLoginData metaLoginData, String step1Token) {
        super("verification needed");
        mMetaLoginData = metaLoginData;
        mStep1Token = step1Token;
    }

    public MetaLoginData getMetaLoginData() {
        return mMetaLoginData;
    }

    public String getStep1Token() {
        return mStep1Token;
    }
}

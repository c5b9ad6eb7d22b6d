package com.xiaomi.accountsdk.account.exception;

/**
 * Stand-in for the sign-in SDK's NeedCaptchaException: the service wants a captcha, whose image is
 * at the given URL.
 */
public class NeedCaptchaException extends Exception {
    private final String mCaptchaUrl;

    public NeedCaptchaException(String captchaUrl) {
        super("captcha needed");
        mCaptchaUrl = captchaUrl;
    }

    public String getCaptchaUrl() {
        return mCaptchaUrl;
    }
}

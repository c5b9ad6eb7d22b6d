package com.xiaomi.accountsdk.account.exception;

/**
 * Stand-in for the sign-in SDK's InvalidCredentialException: the password or pass token is wrong.
 * The captcha URL is the one to show with the next try, or null when none is needed.
 */
public class InvalidCredentialException extends Exception {
    private final String mCaptchaUrl;

    public InvalidCredentialException(String detailMessage, String captchaUrl) {
        super(detailMessage);
        mCaptchaUrl = captchaUrl;
    }

    public String getCaptchaUrl() {
        return mCaptchaUrl;
    }
}

package com.xiaomi.accountsdk.account.exception;

/**
 * Stand-in for the sign-in SDK's TokenExpiredException: the phone's registration ticket is wrong
 * or already used, so the registration must start again.
 */
public class TokenExpiredException extends Exception {
    public TokenExpiredException(String detailMessage) {
        super(detailMessage);
    }
}

package com.xiaomi.accountsdk.account.exception;

/**
 * Stand-in for the sign-in SDK's InvalidParameterException: the service refused a request's
 * parameters (say, an empty password).
 */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String detailMessage) {
        super(detailMessage);
    }
}

package com.xiaomi.accountsdk.account.exception;

/**
 * Stand-in for the sign-in SDK's InvalidUserNameException: the sign-in service knows no account
 * of that name or id.
 */
public class InvalidUserNameException extends Exception {
    public InvalidUserNameException(String detailMessage) {
        super(detailMessage);
    }
}

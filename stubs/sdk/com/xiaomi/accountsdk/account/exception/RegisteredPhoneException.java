package com.xiaomi.accountsdk.account.exception;

/**
 * Stand-in for the sign-in SDK's RegisteredPhoneException: the phone number already belongs to an
 * account.
 */
public class RegisteredPhoneException extends Exception {
    public RegisteredPhoneException(String detailMessage) {
        super(detailMessage);
    }
}

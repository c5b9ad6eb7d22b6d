package com.xiaomi.accountsdk.request;

/**
 * Stand-in for the sign-in SDK's CipherException: a signed request had no key to sign with.
 */
public class CipherException extends Exception {
    public CipherException(String detailMessage) {
        super(detailMessage);
    }
}

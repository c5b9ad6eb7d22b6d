package com.xiaomi.accountsdk.request;

/**
 * Stand-in for the sign-in SDK's AuthenticationFailureException: the service did not accept the
 * caller's credentials (HTTP 401).
 */
public class AuthenticationFailureException extends Exception {
    public AuthenticationFailureException(String detailMessage) {
        super(detailMessage);
    }
}

package com.xiaomi.accountsdk.request;

/**
 * Stand-in for the sign-in SDK's AccessDeniedException: the service refused the request (HTTP 403).
 */
public class AccessDeniedException extends Exception {
    public AccessDeniedException(String detailMessage) {
        super(detailMessage);
    }
}

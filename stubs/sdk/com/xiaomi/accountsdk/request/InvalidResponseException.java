package com.xiaomi.accountsdk.request;

/**
 * Stand-in for the sign-in SDK's InvalidResponseException: the service answered with a failure
 * code or an unreadable reply.
 */
public class InvalidResponseException extends Exception {
    public InvalidResponseException(String detailMessage) {
        super(detailMessage);
    }
}

package com.xiaomi.passport.exception;

/**
 * Stand-in for the sign-in SDK's IllegalDeviceException: the device has no id to sign in with.
 */
public class IllegalDeviceException extends Exception {
    public IllegalDeviceException(String detailMessage) {
        super(detailMessage);
    }
}

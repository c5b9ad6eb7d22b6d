package com.xiaomi.accountsdk.account.exception;

/**
 * Stand-in for the sign-in SDK's NeedNotificationException: the password was right but the service
 * wants the user to see its notice page (at the given URL) before the login goes through.
 */
public class NeedNotificationException extends Exception {
    private final String mNotificationUrl;

    public NeedNotificationException(String notificationUrl) {
        super("notification needed");
        mNotificationUrl = notificationUrl;
    }

    public String getNotificationUrl() {
        return mNotificationUrl;
    }
}

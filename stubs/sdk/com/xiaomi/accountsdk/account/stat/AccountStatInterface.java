package com.xiaomi.accountsdk.account.stat;

import android.util.Log;

/**
 * Stand-in for the sign-in SDK's account statistics: records each counted event in the log;
 * nothing is uploaded.
 */
public class AccountStatInterface {
    private static final String TAG = "AccountStatInterface";
    private static final AccountStatInterface sInstance = new AccountStatInterface();

    public static AccountStatInterface getInstance() {
        return sInstance;
    }

    public void statCountEvent(String category, String event) {
        Log.i(TAG, "statCountEvent " + category + " " + event);
    }
}

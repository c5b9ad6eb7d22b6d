package com.xiaomi.accountsdk.account;

import android.app.Application;

/**
 * Stand-in for the sign-in SDK's XMPassportSettings: the application the SDK works in, set when
 * the app sets up the SDK (PassportExternal.initEnviromentWithDefaultEnv).
 */
public class XMPassportSettings {
    private static Application sApplication;

    public static void setApplicationContext(Application application) {
        sApplication = application;
    }

    public static Application getApplicationContext() {
        return sApplication;
    }
}

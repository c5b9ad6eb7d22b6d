package com.xiaomi.passport;

import android.content.Context;

import com.xiaomi.passport.interfaces.PassportInterface;

/**
 * Stand-in for the sign-in SDK: holds the app's hooks and the application context the SDK works
 * with.
 */
public class PassportExternal {
    private static Context sContext;
    private static PassportInterface sPassportInterface;

    public static void initEnviromentWithDefaultEnv(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setPassportInterface(PassportInterface passportInterface) {
        sPassportInterface = passportInterface;
    }

    public static PassportInterface getPassportInterface() {
        return sPassportInterface;
    }
}

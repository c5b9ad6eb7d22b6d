package com.xiaomi.passport;

import android.app.Application;
import android.content.Context;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.interfaces.PassportInterface;

/**
 * Stand-in for the sign-in SDK: holds the app's hooks, the application context the SDK works
 * with and the environment it reads the device from (the default one, PassportUserEnviroment).
 */
public class PassportExternal {
    private static Context sContext;
    private static PassportInterface sPassportInterface;
    private static PassportUserEnviroment sEnviroment;

    public static void initEnviromentWithDefaultEnv(Context context) {
        sContext = context.getApplicationContext();
        sEnviroment = new PassportUserEnviroment(sContext);
        XMPassportSettings.setApplicationContext((Application) sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static PassportUserEnviroment getEnviroment() {
        return sEnviroment;
    }

    public static void setPassportInterface(PassportInterface passportInterface) {
        sPassportInterface = passportInterface;
    }

    public static PassportInterface getPassportInterface() {
        return sPassportInterface;
    }
}

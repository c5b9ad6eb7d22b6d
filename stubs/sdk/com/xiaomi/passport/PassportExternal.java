package com.xiaomi.passport;

import android.app.Application;
import android.content.Context;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.interfaces.PassportInterface;

/**
 * Stand-in for the sign-in SDK: holds the app's hooks and the environment it reads the device
 * from (the default one, PassportUserEnviroment), and hands the SDK the application.
 */
public class PassportExternal {
    private static PassportInterface sPassportInterface;
    private static PassportUserEnviroment sEnviroment;

    public static void initEnviromentWithDefaultEnv(Context context) {
        Context application = context.getApplicationContext();
        sEnviroment = new PassportUserEnviroment(application);
        XMPassportSettings.setApplicationContext((Application) application);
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

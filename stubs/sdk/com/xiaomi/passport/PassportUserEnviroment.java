package com.xiaomi.passport;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the sign-in SDK's default environment: reads the device from the system; its
 * device id is the phone's (IMEI), null on a device without one.
 */
public class PassportUserEnviroment {
    private final Context mContext;

    public PassportUserEnviroment(Context context) {
        mContext = context;
    }

    public String getDeviceId() {
        return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
}

package com.xiaomi.shop2.util;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import java.util.List;
import java.util.UUID;

/**
 * Process and device identity: the name of a process of this app, the hashed device id sent as
 * "phone_name", and the device token kept across runs.
 */
public class DeviceUtil {
    private static final String PREF_DTOKEN = "pref_device_dtoken";
    private static final DeviceUtil sInstance = new DeviceUtil();
    private static String sDSid = "";
    private static String sDToken = "";

    public static DeviceUtil getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sDSid = Coder.encodeMD5(Device.IMEI + androidId);
        sDToken = PreferenceUtil.getStringPref(context, PREF_DTOKEN, null);
        if (sDToken == null) {
            sDToken = UUID.randomUUID().toString();
            PreferenceUtil.setStringPref(context, PREF_DTOKEN, sDToken);
        }
    }

    /** The name of the running process with this pid, or null when it isn't listed. */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static String getDSid() {
        return sDSid;
    }

    public static String getDToken() {
        return sDToken;
    }
}

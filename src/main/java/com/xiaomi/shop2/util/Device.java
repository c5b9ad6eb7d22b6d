/*
 * Fills public static fields with device and app facts when init(context) runs. Until then,
 * package, version, channel, IMEI and MAC are empty strings and DISPLAY_DENSITY is 0. DEVICE,
 * MODEL and SERIAL_NO are set from Build when the class loads. Missing package info, a missing
 * phone permission or missing Wi-Fi info leaves the affected field at its earlier value.
 */
package com.xiaomi.shop2.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Facts about the device and this app, read once by {@link #init}.
 */
public class Device {
    public static String DEVICE = Build.DEVICE;
    public static String MODEL = Build.MODEL;
    public static String IMEI = "";
    public static String SERIAL_NO = Build.SERIAL;
    public static String MAC_ADDRESS = "";
    public static String PACKAGE = "";
    public static String SHOP_VERSION_STRING = "";
    public static int DISPLAY_DENSITY;
    /** The distribution channel, from the application's "channel_id" meta-data; "" when none. */
    public static String CHANNEL_ID = "";

    @SuppressWarnings("deprecation")
    public static void init(Context context) {
        PACKAGE = context.getPackageName();
        // This is densityDpi, in dots per inch (for example 480), not the scale factor that
        // Coder.dip2px multiplies by.
        DISPLAY_DENSITY = context.getResources().getDisplayMetrics().densityDpi;
        try {
            SHOP_VERSION_STRING = context.getPackageManager().getPackageInfo(PACKAGE, 0).versionName;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PACKAGE, PackageManager.GET_META_DATA);
            // Any value type is turned into text, so a numeric meta-data value of 12 gives "12".
            if (info.metaData != null && info.metaData.get("channel_id") != null) {
                CHANNEL_ID = String.valueOf(info.metaData.get("channel_id"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null id becomes "" so callers can concatenate it, as DeviceUtil does with the
            // Android id.
            IMEI = telephony.getDeviceId() == null ? "" : telephony.getDeviceId();
        } catch (SecurityException e) {
            // without the phone permission the IMEI stays empty
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each step of the chain is null-checked. Without Wi-Fi connection info, MAC_ADDRESS keeps
        // its previous value.
        if (wifi != null && wifi.getConnectionInfo() != null && wifi.getConnectionInfo().getMacAddress() != null) {
            MAC_ADDRESS = wifi.getConnectionInfo().getMacAddress();
        }
    }
}

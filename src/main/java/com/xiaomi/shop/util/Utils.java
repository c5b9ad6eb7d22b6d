package com.xiaomi.shop.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.util.PreferenceUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers of the app, grouped by subject.
 */
public class Utils {

    /** The app's settings: the same preferences as {@link PreferenceUtil}. */
    public static class Preference extends PreferenceUtil {
    }

    /** The device's network state. */
    public static class Network {
        /** The Wi-Fi MAC address, or null when the device reports none. */
        public static String getMacAddress() {
            WifiManager wifi = (WifiManager) ShopApp.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        }

        public static boolean isWifiConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    /** Opening web pages outside the app. */
    public static class Web {
        /** Opens the URL in the browser; the context may be the application's. */
        public static void openUrlLink(Context context, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Playing videos in the device's player. */
    public static class Video {
        public static void playVideo(Context context, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            context.startActivity(intent);
        }
    }

    /** Showing and hiding the soft keyboard. */
    public static class SoftInput {
        public static void show(Context context, View view) {
            view.requestFocus();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

        public static void hide(Context context, IBinder windowToken) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** Phone numbers for display. */
    public static class PhoneFormat {
        /** An 11-digit mobile number shows its middle four digits as stars; others show as given. */
        public static String valueOf(String phone) {
            if (phone == null || !phone.matches("\\d{11}")) {
                return phone;
            }
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
    }

    /** Amounts of money for display. */
    public static class Money {
        /** Rounded to cents, without trailing zeros: 1999.0 gives "1999", 19.90 gives "19.9". */
        public static String valueOf(double amount) {
            return BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros().toPlainString();
        }
    }

    /**
     * Times for display. The server's times are epoch seconds as decimal strings; a string that is
     * not a number is returned as given.
     */
    public static class DateTime {
        private static final String PATTERN_DATE = "yyyy-MM-dd";

        public static String formatTimeYMDHMS(Context context, String seconds) {
            return format(seconds, "yyyy-MM-dd HH:mm:ss");
        }

        public static String formatTimeYMDHM(Context context, String seconds) {
            return format(seconds, "yyyy-MM-dd HH:mm");
        }

        /** The day only, as yyyy-MM-dd. */
        public static String formatTime(Context context, String seconds) {
            return format(seconds, PATTERN_DATE);
        }

        /** Month, day and time of day, in the device's locale. */
        public static String formatTimeMDH(Context context, String seconds) {
            try {
                return DateUtils.formatDateTime(context, Long.parseLong(seconds) * 1000,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME);
            } catch (NumberFormatException e) {
                return seconds;
            }
        }

        /** A yyyy-MM-dd day (as {@link #formatTime} gives) in the device's locale. */
        public static String formatDate2String(Context context, String date) {
            try {
                Date day = new SimpleDateFormat(PATTERN_DATE).parse(date);
                return DateUtils.formatDateTime(context, day.getTime(), DateUtils.FORMAT_SHOW_DATE);
            } catch (ParseException e) {
                return date;
            }
        }

        private static String format(String seconds, String pattern) {
            try {
                return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
            } catch (NumberFormatException e) {
                return seconds;
            }
        }
    }

    /** The system clipboard. */
    public static class Clipboard {
        public static void setClipboard(Context context, String text) {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}

package com.xiaomi.shop.xmsf.account.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.xiaomi.shop.util.Utils;

/**
 * Small helpers of the account screens: the password field's input type, the soft keyboard, the
 * find-password page and whether the device can use a phone line.
 */
public class SysHelper {
    private static final String URL_FORGET_PASSWORD = "https://account.example/pass/forgetPassword";

    /** A password field's input type: shown as plain text while the box is checked. */
    public static int getEditViewInputType(CheckBox showPassword) {
        return InputType.TYPE_CLASS_TEXT | (showPassword.isChecked()
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** Shows the soft keyboard for the focused view with InputMethodManager's SHOW_ flags. */
    public static void setSoftInputVisibility(Activity activity, int showFlags) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view != null ? view : activity.getWindow().getDecorView(), showFlags);
    }

    /** Opens the sign-in service's find-password page. */
    public static void getbackPassword(Activity activity) {
        Utils.Web.openUrlLink(activity, URL_FORGET_PASSWORD);
    }

    public static boolean hasTelephonyFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}

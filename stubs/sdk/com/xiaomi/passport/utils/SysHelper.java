package com.xiaomi.passport.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;

import com.xiaomi.passport.R;
import com.xiaomi.passport.widget.AlertDialog;

/**
 * Stand-in for the sign-in SDK's SysHelper: small helpers of its screens (the password field's
 * input type, the soft keyboard, avatars, swapping pages, leaving a registration).
 */
public class SysHelper {

    /** A password field's input type: plain text while shown. */
    public static int getEditViewInputType(boolean showPassword) {
        return InputType.TYPE_CLASS_TEXT | (showPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** Sets the window's soft keyboard state (a WindowManager.LayoutParams SOFT_INPUT_STATE_ value). */
    public static void setSoftInputVisibility(Activity activity, int state) {
        activity.getWindow().setSoftInputMode(state);
    }

    /** The stand-in keeps no pictures of users: every account shows the default avatar. */
    public static Bitmap getAvatarBitmap(Context context, String userId) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar);
    }

    public static void replaceToFragment(Activity activity, Fragment fragment, boolean addToBackStack,
            int containerId) {
        android.app.FragmentTransaction transaction = activity.getFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** Asks whether to leave this registration to start again; yes closes its screen. */
    public static void showRestartRegisterDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.passport_restart_register)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}

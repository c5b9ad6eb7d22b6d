package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Stand-in for the UnionPay payment plugin. No payment is made: the plugin counts as installed
 * and every payment ends unpaid, the caller's onActivityResult receiving "pay_result" = "cancel"
 * as the plugin reports a payment the user left.
 */
public class UPPayAssistEx {
    private static final String TAG = "UPPayAssistEx";
    /** The request code under which the plugin answers. */
    private static final int REQUEST_CODE = 10;
    /** startPay's answer when the plugin is installed and the payment started. */
    private static final int PLUGIN_VALID = 0;

    public static int startPay(final Activity activity, String spId, String sysProvider,
            String tn, String mode) {
        Log.i(TAG, "startPay tn=" + tn + " mode=" + mode + ": answered cancel");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", "cancel");
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot deliver the payment result", e);
                }
            }
        });
        return PLUGIN_VALID;
    }
}

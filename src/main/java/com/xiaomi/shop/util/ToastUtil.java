package com.xiaomi.shop.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.util.AndroidUtil;

/**
 * Short toasts, from any thread (off the main thread they are posted to it). Without a context
 * the application's is used.
 */
public class ToastUtil {

    public static void show(int resId) {
        show(ShopApp.getContext(), resId);
    }

    public static void show(String text) {
        show(ShopApp.getContext(), text);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            AndroidUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the sign-in SDK's GetBackPasswordExecutor: opens the sign-in service's
 * find-password page in the browser.
 */
public class GetBackPasswordExecutor {
    private static final String URL_FORGET_PASSWORD = "https://account.example/pass/forgetPassword";

    public static void execute(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FORGET_PASSWORD)));
    }

    /** Opening the page leaves nothing running, so there is nothing to stop. */
    public static void stopIfNeeded() {
    }
}

package com.xiaomi.passport.widget;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's themed AlertDialog: its Builder is the platform's.
 */
public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}

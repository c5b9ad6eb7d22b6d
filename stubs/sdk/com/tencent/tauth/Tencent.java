package com.tencent.tauth;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the QQ share SDK: created for the app id; records calls in the log.
 */
public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        Log.i("Tencent", "createInstance " + appId);
        return new Tencent();
    }
}

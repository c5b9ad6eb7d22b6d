package com.xiaomi.shop2.utils;

import android.content.Context;

/**
 * The plugin work of the push process; it keeps the application context it is started with.
 */
public class PluginQueueManager {
    private static final PluginQueueManager sQueueInstance = new PluginQueueManager();
    private Context mContext;

    public static PluginQueueManager getQueueInstance() {
        return sQueueInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }
}

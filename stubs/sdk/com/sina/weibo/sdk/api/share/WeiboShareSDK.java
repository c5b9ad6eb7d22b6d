package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Weibo share SDK: makes the share API for an app key; registering records the
 * call in the log.
 */
public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.i("WeiboShareSDK", "registerApp " + appKey);
                return true;
            }
        };
    }
}

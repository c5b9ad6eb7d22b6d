package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for the Weibo share SDK: the share API the app registers.
 */
public interface IWeiboShareAPI {
    boolean registerApp();

    /** Hands a share result the intent carries to the handler; false when it carries none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}

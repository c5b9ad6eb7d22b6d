package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK: the share API the app registers.
 */
public interface IWeiboShareAPI {
    boolean registerApp();
}

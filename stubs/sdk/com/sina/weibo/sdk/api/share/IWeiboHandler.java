package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK: what an app's activity implements to hear share results.
 */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}

package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK: the result of a share request.
 */
public class BaseResponse {
    public int errCode;
}

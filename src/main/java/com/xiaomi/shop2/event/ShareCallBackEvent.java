package com.xiaomi.shop2.event;

/**
 * The result of a share: its channel (1 WeChat, 2 Weibo) and the SDK's result code.
 */
public class ShareCallBackEvent {
    public int type;
    public int code;
}

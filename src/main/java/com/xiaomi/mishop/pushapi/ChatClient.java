/*
 * Keeps one shared IChatClient, a ChatClientImpl built by the first init; getInstance returns null
 * before then.
 */
package com.xiaomi.mishop.pushapi;

import android.content.Context;

import com.xiaomi.mishop.pushapi.impl.ChatClientImpl;

/**
 * 聊天客户端的入口，使用前先调用{@link #init}
 */
public class ChatClient {
    private static IChatClient sInstance;

    public static synchronized void init(Context context) {
        // Later init calls ignore their context.
        if (sInstance == null) {
            sInstance = new ChatClientImpl(context);
        }
    }

    public static synchronized IChatClient getInstance() {
        return sInstance;
    }
}

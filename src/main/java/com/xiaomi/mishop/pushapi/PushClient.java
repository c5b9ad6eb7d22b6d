/*
 * Keeps one shared IPushClient, a PushClientImpl built by the first init; getInstance returns null
 * before then.
 */
package com.xiaomi.mishop.pushapi;

import android.content.Context;

import com.xiaomi.mishop.pushapi.impl.PushClientImpl;

/**
 * 通知客户端的入口，使用前先调用{@link #init}
 */
public class PushClient {
    private static IPushClient sInstance;

    public static synchronized void init(Context context) {
        // Later init calls ignore their context.
        if (sInstance == null) {
            sInstance = new PushClientImpl(context);
        }
    }

    public static synchronized IPushClient getInstance() {
        return sInstance;
    }
}

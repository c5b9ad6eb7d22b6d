/*
 * Holds one request queue for the whole process, backed by a "volley" folder under the app's cache
 * dir. init must run before addRequest, clearRequest or postApiRequest, because they use the queue
 * without a null check.
 */
package com.xiaomi.shop2.io.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.io.File;
import java.util.Map;

/**
 * The app's one request queue.
 */
public class RequestQueueManager {
    private static final RequestQueueManager sInstance = new RequestQueueManager();
    private RequestQueue mRequestQueue;

    public static RequestQueueManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        // Repeated init calls keep the first queue, and the lock stops two threads from each
        // creating one.
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new File(context.getCacheDir(), "volley"));
        }
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public void addRequest(Request<?> request) {
        mRequestQueue.add(request);
    }

    /** Cancels the requests added under this tag. */
    public void clearRequest(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void postApiRequest(Object tag, String url, Map<String, String> params, Class<?> clazz,
            boolean shouldCache, Response.Listener listener) {
        // The result type follows clazz, and the tag lets clearRequest(tag) cancel this request
        // later.
        addRequest(ShopJSONRequest.builder().setTag(tag).setUrl(url).setClass(clazz).addParams(params)
                .setShouldCache(shouldCache).setListner(listener).build());
    }
}

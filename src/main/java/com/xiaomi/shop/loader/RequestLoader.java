/*
 * Sends whatever Request the caller passes to load and delivers the whole JSON reply, with no
 * database step. load stores the request and forces a load. onStartLoading reloads only if a
 * request has been given and no result is held yet.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Sends one request handed to it by {@link #load} and delivers the whole reply. Nothing is kept.
 */
public class RequestLoader extends BaseLoader<RequestLoader.Result> {
    private Request mRequest;

    public static final class Result extends BaseResult {
        public JSONObject mData;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mData = mData;
            return result;
        }

        @Override
        protected int getCount() {
            return mData == null ? 0 : 1;
        }
    }

    public RequestLoader(Context context) {
        super(context);
        setNeedDatabase(false);
    }

    /** Sends the request; the id is the loader's own in its LoaderManager. */
    public void load(int id, Request request) {
        mRequest = request;
        forceLoad();
    }

    @Override
    protected void onStartLoading() {
        // Without an earlier load call there is nothing to send, so starting does nothing; when a
        // result is held, the request is not sent again.
        if (mRequest != null && mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new UpdateTask() {
            @Override
            protected Request getRequest() {
                // The request sent is the latest one given to load.
                return mRequest;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        result.mData = json;
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }
}

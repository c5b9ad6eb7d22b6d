/*
 * Fetches the user's address list from the server on each load. getCacheKey returns null, so
 * BaseLoader reads and stores no kept reply and only the update task runs. Both flags are sent as
 * request parameters, and each entry of the reply's data array becomes an AddressInfo.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.AddressInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the signed-in user's saved addresses; an event order or a checkout may get a different
 * choice of them. Nothing is kept: the list changes with every edit.
 */
public class AddressInfoLoader extends BaseLoader<AddressInfoLoader.Result> {
    private final boolean mIsEvent;
    private boolean mFromCheckout;

    public AddressInfoLoader(Context context, boolean isEvent) {
        super(context);
        mIsEvent = isEvent;
    }

    /**
     * Read only when the request is built, so set it before the load starts.
     */
    public void setFromCheckout(boolean fromCheckout) {
        mFromCheckout = fromCheckout;
    }

    @Override
    protected String getCacheKey() {
        // Null stops BaseLoader from both reading and writing a kept reply.
        return null;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new UpdateTask() {
            @Override
            protected Request getRequest() {
                Request request = new Request(HostManager.getAddressInfo());
                // Booleans are sent as the strings "true" or "false".
                request.addParam("is_event", String.valueOf(mIsEvent));
                request.addParam("from_checkout", String.valueOf(mFromCheckout));
                return request;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        JSONArray list = json.optJSONArray("data");
        // An empty array gives an empty list, while a missing one leaves the field null; getCount
        // is 0 either way.
        if (list != null) {
            result.mAddressInfos = new ArrayList<AddressInfo>();
            for (int i = 0; i < list.length(); i++) {
                // optJSONObject yields null for an entry that is not an object, and that null is
                // passed on to valueOf.
                result.mAddressInfos.add(AddressInfo.valueOf(list.optJSONObject(i)));
            }
        }
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        /** Null when the reply held no list. */
        public ArrayList<AddressInfo> mAddressInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The list reference is shared, so the delivered copy and the held result hold the
            // same entries.
            result.mAddressInfos = mAddressInfos;
            return result;
        }

        @Override
        protected int getCount() {
            return mAddressInfos == null ? 0 : mAddressInfos.size();
        }
    }
}

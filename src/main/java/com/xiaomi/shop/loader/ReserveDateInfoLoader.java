/*
 * Loads the reservable dates for one store, identified by an integer id, into a list held by
 * Result. The update task sends that id with a fixed checkreserve flag of 1. parseResult fills the
 * list from the response JSON, and the cache key appends the id so each store is cached
 * separately. The loader reports itself as user-related to its base class.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ReserveDateInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReserveDateInfoLoader extends BaseLoader {

    /**
     * Stays 0 when the one-argument constructor is used, so requests then go out with home_id 0
     * and the key becomes "reserverDateInfo0".
     */
    private int mMihomeId;

    private final String CACHE_KEY = "reserverDateInfo";
    
    public ReserveDateInfoLoader(Context context) {
        super(context);
    }

    public ReserveDateInfoLoader(Context context, int mihomeId) {
        super(context);
        mMihomeId = mihomeId;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ReserverDateInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult r) throws Exception {
        Result result = (Result) r;
        result.mReserverDateInfos = ReserveDateInfo.fromJSONObject(json);
        return result;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected boolean isUserRelated() {
        return true;
    }

    @Override
    protected String getCacheKey() {
        // For store 12 the key is "reserverDateInfo12", so dates for different stores never
        // overwrite each other.
        return CACHE_KEY + mMihomeId;
    }

    private class ReserverDateInfoUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getMihomeTimeList());
            request.addParam("home_id", String.valueOf(mMihomeId));
            request.addParam("checkreserve", String.valueOf(1));
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<ReserveDateInfo> mReserverDateInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // Only the list reference is copied; both results point at the same list.
            result.mReserverDateInfos = mReserverDateInfos;
            return result;
        }

        @Override
        protected int getCount() {
            // The list is null until parseResult has run, and that case counts as 0.
            if (mReserverDateInfos == null) {
                return 0;
            }
            return mReserverDateInfos.size();
        }
    }
}

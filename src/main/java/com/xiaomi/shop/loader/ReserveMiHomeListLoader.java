/*
 * Loads the list of stores open for reservation and keeps it in Result. The request carries no
 * parameters, so one constant cache key serves every call. parseResult replaces the list with what
 * the response JSON holds. The loader reports itself as user-related to its base class, and
 * Result.shallowClone returns a second result that shares the same list.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ReserveMiHomeListInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReserveMiHomeListLoader extends BaseLoader {

    private final String CACHE_KEY = "reservermihomelist";
    
    public ReserveMiHomeListLoader(Context context) {
        super(context);
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ReserverMiHomeListInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult r) throws Exception {
        Result result = (Result) r;
        result.mReserverMiHomeListInfos = ReserveMiHomeListInfo.fromJSONObject(json);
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
        // No id is appended because the request has no inputs that could vary.
        return CACHE_KEY;
    }

    private class ReserverMiHomeListInfoUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getMihomeReserveList());
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<ReserveMiHomeListInfo> mReserverMiHomeListInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mReserverMiHomeListInfos = mReserverMiHomeListInfos;
            return result;
        }

        @Override
        protected int getCount() {
            // The list stays null until a response has been parsed, and getCount reports 0 then.
            if (mReserverMiHomeListInfos == null) {
                return 0;
            }
            return mReserverMiHomeListInfos.size();
        }
    }
}

/*
 * Loads one TV region record and holds it in Result. The loader is typed on its own Result, so
 * parseResult and getResultInstance work with that type directly and need no casts. The request
 * has no parameters and the cache key is one constant.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.TVRegionInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class TVRegionLoader extends BaseLoader<TVRegionLoader.Result> {
    private static final String KEY = "TVProvinceInfo";

    public TVRegionLoader(Context context) {
        super(context);
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new TVRegionUpdateTask();
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        result.mTVRegionInfo = TVRegionInfo.fromJSONObject(json);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    @Override
    protected String getCacheKey() {
        return KEY;
    }

    private class TVRegionUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getTVRegion());
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public TVRegionInfo mTVRegionInfo;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone points at the same record object.
            result.mTVRegionInfo = mTVRegionInfo;
            return result;
        }

        @Override
        protected int getCount() {
            // At most one record is held, so the count is 0 or 1.
            return mTVRegionInfo == null ? 0 : 1;
        }
    }
}

/*
 * Loads the current user's shake history and holds it as a list in Result. The request has no
 * parameters, so one constant cache key covers every call. parseResult replaces the list with what
 * the response JSON yields. isUserRelated is not overridden here, so the base class default
 * applies.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ShakeHistoryInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShakeHistoryLoader extends BaseLoader {

    private static String TAG = "ShakeHistoryLoader";

    private static String CACHE_KEY = "ShakeHistory";

    public ShakeHistoryLoader(Context context) {
        super(context);
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult baseresult) throws Exception {
        Result r = (Result) baseresult;
        r.mHistoryInfos = ShakeHistoryInfo.valueOf(json);
        return r;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ShakeHistoryUpdateTask();
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    private class ShakeHistoryUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            return new Request(HostManager.getShakeMyHistory());
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<ShakeHistoryInfo> mHistoryInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone shares the list object with this result.
            result.mHistoryInfos = mHistoryInfos;
            return result;
        }

        @Override
        protected int getCount() {
            // A null list counts as 0.
            return mHistoryInfos == null ? 0 : mHistoryInfos.size();
        }
    }
}

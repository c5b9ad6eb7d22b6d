/*
 * Loads the shake game's user list together with the current user's own prize record from one
 * response. parseResult fills the list, the prize and a count of the list from the same JSON, and
 * Result.shallowClone copies all three fields. The request has no parameters and the cache key is
 * a public constant.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ShakeHistoryInfo;
import com.xiaomi.shop.model.ShakeUserInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShakeCupLoader extends BaseLoader {

    public static final String CACHE_KEY = "ShakeCup";

    public ShakeCupLoader(Context context) {
        super(context);
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ShakeCupUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult baseresult) throws Exception {
        Result r = (Result) baseresult;
        r.mUserInfos = ShakeUserInfo.valueOf(json);
        r.mMyPrize = ShakeUserInfo.getMyPrize(json);
        // mDataCount is set only when the list is non-null, so a missing list leaves it at 0.
        if (r.mUserInfos != null) {
            r.mDataCount = r.mUserInfos.size();
        }
        return r;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    private class ShakeCupUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            return new Request(HostManager.getShakeCup());
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<ShakeUserInfo> mUserInfos;
        public int mDataCount;
        public ShakeHistoryInfo mMyPrize;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mUserInfos = mUserInfos;
            result.mDataCount = mDataCount;
            // The prize object and the list are shared with the clone, not copied.
            result.mMyPrize = mMyPrize;
            return result;
        }

        @Override
        protected int getCount() {
            // Counts from the list itself rather than from mDataCount; both agree after
            // parseResult.
            return mUserInfos == null ? 0 : mUserInfos.size();
        }
    }
}

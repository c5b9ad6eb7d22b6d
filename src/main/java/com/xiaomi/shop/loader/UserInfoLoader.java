package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.model.UserInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Loads the signed-in user's name and avatar. The last result the server gave is held for the
 * process, so screens can show it without loading again, until {@link #removeCache()} at logout.
 */
public class UserInfoLoader extends BaseLoader<UserInfoLoader.Result> {
    private static Result sUpdatedResult;

    public UserInfoLoader(Context context) {
        super(context);
    }

    /** The last result loaded from the server, or null. */
    public static Result getUpdatedResult() {
        return sUpdatedResult;
    }

    /** Forgets the held result. */
    public static void removeCache() {
        sUpdatedResult = null;
    }

    @Override
    protected String getCacheKey() {
        return "user_info";
    }

    @Override
    protected boolean isUserRelated() {
        return true;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new UpdateTask() {
            @Override
            protected Request getRequest() {
                return new Request(HostManager.getUserInfo());
            }

            @Override
            protected void onPostExecute(Result result) {
                if (!result.isError() && !result.isEmpty()) {
                    sUpdatedResult = result;
                }
                super.onPostExecute(result);
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        result.userInfo = data == null ? null : UserInfo.valueOf(data);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public UserInfo userInfo;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.userInfo = userInfo;
            return result;
        }

        @Override
        protected int getCount() {
            return userInfo == null ? 0 : 1;
        }
    }
}

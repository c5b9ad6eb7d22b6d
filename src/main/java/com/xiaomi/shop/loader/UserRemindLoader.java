/*
 * Fetches two counters from one endpoint and reads them from the reply's data object into a
 * RemindInfo. parseResult, in the outer class, sets RemindInfo's private fields directly, while
 * callers can only read them through the getters.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Loads how many of the user's orders wait for payment and how many are on their way. Nothing is
 * kept: the counts change with every order.
 */
public class UserRemindLoader extends BaseLoader<UserRemindLoader.Result> {

    /** The counts the user screen shows beside its order entries. */
    public static class RemindInfo {
        /**
         * The fields are private and have only getters, so nothing outside this file can change a
         * count once it is read.
         */
        private int mUnPayCount;
        private int mExpressCount;

        public int getUnPayCount() {
            return mUnPayCount;
        }

        public int getExpressCount() {
            return mExpressCount;
        }
    }

    public UserRemindLoader(Context context) {
        super(context);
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
                return new Request(HostManager.getRemindCount());
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        // Without a data object no RemindInfo is made, so mRemindInfo stays null and getCount
        // gives 0.
        if (data != null) {
            result.mRemindInfo = new RemindInfo();
            // optInt gives 0 for a missing or non-numeric count, so {"unpay_count": 3} yields 3
            // unpaid and 0 on the way.
            result.mRemindInfo.mUnPayCount = data.optInt("unpay_count");
            result.mRemindInfo.mExpressCount = data.optInt("express_count");
        }
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public RemindInfo mRemindInfo;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mRemindInfo = mRemindInfo;
            return result;
        }

        @Override
        protected int getCount() {
            return mRemindInfo == null ? 0 : 1;
        }
    }
}

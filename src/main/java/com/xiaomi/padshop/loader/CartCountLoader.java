/*
 * Fetches the number of items in the shopping cart with a request that takes no parameters. Both
 * the result field and parsing use -1 to mean no count was received, and getCount reports 0 for
 * that.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;

import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class CartCountLoader extends BaseLoader {
    public CartCountLoader(Context context) {
        super(context);

        setNeedDatabase(false);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new MyUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult result) throws Exception {

        Result r = (Result) result;

        // Resetting to -1 first means a reply without a data object yields "no count" rather than
        // a stale value.
        r.count = -1;

        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // A missing result, or one that cannot be read as a number, falls back to -1.
            r.count = data.optInt("result", -1);
        }

        return r;
    }

    private class MyUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request r = new Request(HostManager.getShoppingCount());
            return r;
        }
    }

    public static final class Result extends BaseResult {
        public int count = -1;

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();

            newResult.count = count;

            return newResult;
        }

        @Override
        protected int getCount() {
            // A real count of 0 still reports 1 here; only -1 counts as empty.
            return count == -1 ? 0 : 1;
        }
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }
}

/*
 * Fetches the cart from one endpoint, with the pick-up store id as a parameter, and hands the
 * whole reply to ShoppingCartListInfo. The database step is turned off and no cache key is given.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ShoppingCartListInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Loads the signed-in user's cart, fresh each time (it changes with every edit), optionally for
 * buying at a pick-up store.
 */
public class ShoppingLoader extends BaseLoader<ShoppingLoader.Result> {
    private final String mMihomeBuyId;

    /** mihomeBuyId: the pick-up store to buy at, or null for delivery. */
    public ShoppingLoader(Context context, String mihomeBuyId) {
        super(context);
        // Set in the constructor so it applies from the first load.
        setNeedDatabase(false);
        mMihomeBuyId = mihomeBuyId;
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
                Request request = new Request(HostManager.getShoppingCartList());
                // The parameter is added whether or not a store was given.
                request.addParam(HostManager.Parameters.Keys.MIHOMEBUY_ID, mMihomeBuyId);
                return request;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        // The whole reply, not only its data object, is parsed.
        result.mInfo = ShoppingCartListInfo.valueOf(json);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public ShoppingCartListInfo mInfo;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mInfo = mInfo;
            return result;
        }

        @Override
        protected int getCount() {
            // A parsed cart counts as one item; none counts 0.
            return mInfo == null ? 0 : 1;
        }
    }
}

/*
 * Fetches the top-up products from one fixed endpoint, with no parameters, and reads the reply's
 * data array into a list of PrepaidRechargeInfo under a single fixed cache key.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.PrepaidRechargeInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the phone top-up denominations on sale.
 */
public class PrepaidRechargeLoader extends BaseLoader<PrepaidRechargeLoader.Result> {

    public PrepaidRechargeLoader(Context context) {
        super(context);
    }

    @Override
    protected String getCacheKey() {
        // No part of the key varies, because the request takes no parameters.
        return "prepaid_recharge_products";
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new UpdateTask() {
            @Override
            protected Request getRequest() {
                return new Request(HostManager.getRechargeProductList());
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        JSONArray list = json.optJSONArray(Tags.DATA);
        // With no data array the list is left null, so getCount returns 0 instead of failing on
        // it.
        if (list != null) {
            result.mPrepaidRechargeInfos = new ArrayList<PrepaidRechargeInfo>();
            for (int i = 0; i < list.length(); i++) {
                // Each array element becomes one entry, in the order the server sent.
                result.mPrepaidRechargeInfos.add(PrepaidRechargeInfo.valueOf(list.optJSONObject(i)));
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
        public ArrayList<PrepaidRechargeInfo> mPrepaidRechargeInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone shares the same list object, so a change to it shows in both.
            result.mPrepaidRechargeInfos = mPrepaidRechargeInfos;
            return result;
        }

        @Override
        protected int getCount() {
            // The null check covers replies that held no list.
            return mPrepaidRechargeInfos == null ? 0 : mPrepaidRechargeInfos.size();
        }
    }
}

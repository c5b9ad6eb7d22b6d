/*
 * Fetches the user's top-up orders page by page and joins the pages into one list. Each page
 * request carries the page index and size. parseResult takes the reply's list from
 * RechargeInfo.valueOfList, and merge builds a new list that holds the old pages followed by the
 * new one.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.RechargeInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Pages through the user's phone top-up orders. Kept per user.
 */
public class RechargeListLoader extends BasePageLoader<RechargeListLoader.Result> {

    public RechargeListLoader(Context context) {
        super(context);
    }

    @Override
    protected String getCacheKey() {
        return "recharge_list";
    }

    @Override
    protected boolean isUserRelated() {
        return true;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new PageUpdateLTask() {
            @Override
            protected Request getRequest(int page) {
                Request request = new Request(HostManager.getRechargeOrderList());
                request.addParam(HostManager.Parameters.Keys.PAGE_INDEX, String.valueOf(page));
                request.addParam(HostManager.Parameters.Keys.PAGE_SIZE, String.valueOf(getPageSizeValue()));
                return request;
            }

            @Override
            protected Result merge(Result oldResult, Result newResult) {
                Result result = new Result();
                // Both pages are copied into the new Result's own list, so lists shared with
                // earlier shallow clones stay as they were.
                result.mRechargeList.addAll(oldResult.mRechargeList);
                result.mRechargeList.addAll(newResult.mRechargeList);
                return result;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        ArrayList<RechargeInfo> list = RechargeInfo.valueOfList(json);
        // A null list keeps the empty list the Result starts with, so getCount stays 0 rather than
        // failing.
        if (list != null) {
            result.mRechargeList = list;
        }
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public ArrayList<RechargeInfo> mRechargeList = new ArrayList<RechargeInfo>();

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mRechargeList = mRechargeList;
            return result;
        }

        @Override
        protected int getCount() {
            // Counts the orders across all pages merged so far.
            return mRechargeList.size();
        }
    }
}

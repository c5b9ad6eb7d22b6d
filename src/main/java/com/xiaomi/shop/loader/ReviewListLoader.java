/*
 * Loads review entries page by page, 20 per page, and joins pages through the merge step of its
 * page task. getRequest turns a page number into pageindex and pagesize parameters, and
 * parseResult sets the list from the response JSON. merge then combines a newly loaded result with
 * the one already held. The loader is generic over Result, so these methods take and return Result
 * with no casts.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ReviewInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评价列表
 */
public class ReviewListLoader extends BasePageLoader<ReviewListLoader.Result> {

    private final String CACHE_KEY = "ReviewListLoader";

    public ReviewListLoader(Context context) {
        super(context);
    }

    @Override
    public Result getResultInstance() {
        return new Result();
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ReviewListUpdateTask();
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    @Override
    protected boolean isUserRelated() {
        return true;
    }

    @Override
    protected Result parseResult(JSONObject json, Result r) {
        r.mReviewList = ReviewInfo.valueOfList(json);
        return r;
    }

    private class ReviewListUpdateTask extends PageUpdateLTask {

        @Override
        protected Request getRequest(int page) {
            Request request = new Request(HostManager.getCommentGoodsList());
            // pageindex is the page number passed in, unchanged.
            request.addParam("pageindex", String.valueOf(page));
            request.addParam("pagesize", String.valueOf(20));
            return request;
        }

        /**
         * When both inputs are null, an empty result comes back. When only one is null, the other
         * instance itself is returned rather than a copy.
         */
        @Override
        protected Result merge(Result loadData, Result localData) {
            Result result = new Result();
            if (loadData == null && localData == null) {
                return result;
            }
            else if (loadData == null) {
                result = localData;
            }
            else if (localData == null) {
                result = loadData;
            }
            else {
                // Entries from loadData come first, then those from localData. Three loaded
                // entries and 20 held ones give a list of 23 with the three at the front.
                result.mReviewList.addAll(loadData.mReviewList);
                result.mReviewList.addAll(localData.mReviewList);
            }
            return result;
        }
    }

    public static final class Result extends BaseResult {
        /**
         * Starts as an empty list rather than null, so merge can add to a fresh Result directly.
         */
        public ArrayList<ReviewInfo> mReviewList = new ArrayList<ReviewInfo>();

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mReviewList = mReviewList;
            return result;
        }

        @Override
        protected int getCount() {
            return mReviewList == null ? 0 : mReviewList.size();
        }
    }
}

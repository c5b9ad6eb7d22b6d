/*
 * Pages through a product's comments with PageUpdateLTask. Each request carries the product, the
 * sort type, the page index and a page size of 10. A reply becomes a list of comment items plus a
 * summary, and pages after the first are merged onto the held list, with the total and summary
 * taken from the newest page. Replies are kept per product id.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.CommentItemInfo;
import com.xiaomi.shop.model.CommentSumInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages through a product's comments, ten at a time, in the order {@link #sortType} names, with
 * the summary of all its comments (count per grade, labels).
 */
public class CommentListLoader extends BasePageLoader<CommentListLoader.Result> {
    /**
     * The product id is appended here and BaseLoader adds its prefix, so each product has its own
     * stored row.
     */
    private static final String CACHE_KEY = "comment_list_";

    private final String mProductId;
    /** "1" most useful first, "0" latest first; set it, then start over at page 1. */
    public String sortType = "1";

    public CommentListLoader(Context context, String productId) {
        super(context);
        mProductId = productId;
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY + mProductId;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new PageUpdateLTask() {
            @Override
            protected int getPageSizeValue() {
                // Also the threshold for hasNextPage: a page with fewer than 10 parsed comments
                // ends the list.
                return 10;
            }

            @Override
            protected Request getRequest(int page) {
                Request request = new Request(HostManager.getCommentList());
                request.addParam("product_id", mProductId);
                // Read when the request is built, so a change affects only the next load.
                request.addParam("sort_type", sortType);
                request.addParam("pageindex", String.valueOf(page));
                request.addParam("pagesize", String.valueOf(getPageSizeValue()));
                return request;
            }

            @Override
            protected Result merge(Result oldResult, Result newResult) {
                Result result = new Result();
                // A new result is built, leaving the held lists unchanged; for example, 10 held
                // plus 7 new gives 17, and 7 being below 10 means there is no next page.
                result.mCommentInfoList.addAll(oldResult.mCommentInfoList);
                result.mCommentInfoList.addAll(newResult.mCommentInfoList);
                // The count and summary are those of the latest page, not the earlier ones.
                result.mTotalCount = newResult.mTotalCount;
                result.mSumInfo = newResult.mSumInfo;
                return result;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        // A reply without data yields an empty result, which parseError may still mark as an error
        // afterwards.
        if (data == null) {
            return result;
        }
        JSONObject summary = data.optJSONObject("summary");
        if (summary != null) {
            result.mSumInfo = CommentSumInfo.valueOf(summary);
            // The total comes only from the summary; without one it stays 0.
            result.mTotalCount = result.mSumInfo.mTotalCount;
        }
        JSONArray comments = data.optJSONArray("comments");
        // A missing array leaves the list empty, and null items from valueOf are left out, so
        // getCount counts parsed items only.
        for (int i = 0; comments != null && i < comments.length(); i++) {
            CommentItemInfo info = CommentItemInfo.valueOf(comments.optJSONObject(i));
            if (info != null) {
                result.mCommentInfoList.add(info);
            }
        }
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        /**
         * Starts as an empty list, so merge and getCount never meet null.
         */
        public ArrayList<CommentItemInfo> mCommentInfoList = new ArrayList<CommentItemInfo>();
        /** How many comments the product has in all. */
        public int mTotalCount;
        public CommentSumInfo mSumInfo;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // Shares the list rather than copying it.
            result.mCommentInfoList = mCommentInfoList;
            result.mTotalCount = mTotalCount;
            result.mSumInfo = mSumInfo;
            return result;
        }

        @Override
        protected int getCount() {
            return mCommentInfoList.size();
        }
    }
}

/*
 * Fetches the user's orders page by page, optionally filtered by a type code, and grows one list
 * across pages. The page task builds each request with the page index and size, parseResult
 * appends the orders of one reply to a fresh Result, and merge joins the pages loaded so far with
 * the new one. A Result shares its list with its shallow clones, so pages are joined into a new
 * list instead of being added in place.
 */
package com.xiaomi.shop.loader;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.shop.model.OrderPreview;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Pages through the user's orders, all of them or those of one type (e.g. "7" waiting for
 * payment, "8" on their way). Kept per user and type.
 */
public class OrderListLoader extends BasePageLoader<OrderListLoader.Result> {
    private final String mType;

    public OrderListLoader(Context context, String type) {
        super(context);
        mType = type;
    }

    @Override
    protected String getCacheKey() {
        // The type goes into the key so each filter has its own cached pages; type "7" gives
        // "order_list:7", and a null type gives "order_list:null".
        return "order_list:" + mType;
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
                Request request = new Request(HostManager.getOrderList());
                // A null or empty type sends no type parameter, which asks for all orders.
                if (!TextUtils.isEmpty(mType)) {
                    request.addParam("type", mType);
                }
                request.addParam(HostManager.Parameters.Keys.PAGE_INDEX, String.valueOf(page));
                request.addParam(HostManager.Parameters.Keys.PAGE_SIZE, String.valueOf(getPageSizeValue()));
                return request;
            }

            @Override
            protected Result merge(Result oldResult, Result newResult) {
                Result result = new Result();
                // Copying the old list first leaves any list already handed out through
                // shallowClone unchanged.
                result.mOrderList = new ArrayList<OrderPreview>(oldResult.mOrderList);
                result.mOrderList.addAll(newResult.mOrderList);
                return result;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        JSONArray list = data == null ? null : data.optJSONArray("list");
        // A reply with no data object or no list array adds nothing, so the list stays empty and
        // getCount gives 0.
        for (int i = 0; list != null && i < list.length(); i++) {
            result.mOrderList.add(OrderPreview.valueOf(list.optJSONObject(i)));
        }
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public ArrayList<OrderPreview> mOrderList = new ArrayList<OrderPreview>();

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mOrderList = mOrderList;
            return result;
        }

        @Override
        protected int getCount() {
            return mOrderList.size();
        }
    }
}

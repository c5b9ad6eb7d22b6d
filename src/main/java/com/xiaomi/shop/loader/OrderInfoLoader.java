package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.Order;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Loads one of the user's orders, and unless told otherwise the security key that pays for it.
 * Nothing is kept: the screens show the first result they get, and an order's state changes.
 */
public class OrderInfoLoader extends BaseLoader<OrderInfoLoader.Result> {
    private String mOrderId;
    private boolean mNeedSecurityKeyTask = true;

    public OrderInfoLoader(Context context) {
        super(context);
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    /** Whether the load also asks the server for the order's payment security key. */
    public void setNeedSecurityKeyTask(boolean needSecurityKeyTask) {
        mNeedSecurityKeyTask = needSecurityKeyTask;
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
                Request request = new Request(HostManager.getOrderView());
                request.addParam(HostManager.Parameters.Keys.ORDER_ID, mOrderId);
                return request;
            }

            @Override
            protected Result doInBackground(Void... params) {
                Result result = super.doInBackground(params);
                if (mNeedSecurityKeyTask && !result.isError()) {
                    Request request = new Request(HostManager.getSecurityPay());
                    request.addParam(HostManager.Parameters.Keys.ORDER_ID, mOrderId);
                    JSONObject json = request.requestJSON();
                    if (Tags.isJSONResultOK(json)) {
                        result.mSecurityKey = json.optString(Tags.DATA);
                    }
                }
                return result;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        result.mOrderInfo = data == null ? null : Order.valueOf(data);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public Order mOrderInfo;
        /** The key that pays for the order; null when it was not asked for or refused. */
        public String mSecurityKey;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mOrderInfo = mOrderInfo;
            result.mSecurityKey = mSecurityKey;
            return result;
        }

        @Override
        protected int getCount() {
            return mOrderInfo == null ? 0 : 1;
        }
    }
}

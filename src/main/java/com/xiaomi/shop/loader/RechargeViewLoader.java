/*
 * Fetches one top-up order by id. If setNeedSecurityKey(true) was called, the same background task
 * follows it with a second request for a security key. The key request runs only after the order
 * reply parsed without error, and its data string is stored beside the order in the same Result.
 * The flag is read when the task runs, so it must be set before loading starts.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.RechargeInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Loads one phone top-up order, and when asked the Alipay security key that pays for it.
 * Nothing is kept.
 */
public class RechargeViewLoader extends BaseLoader<RechargeViewLoader.Result> {
    private final String mOrderId;
    private boolean mNeedSecurityKey;

    public RechargeViewLoader(Context context, String orderId) {
        super(context);
        mOrderId = orderId;
    }

    /** Whether the load also asks the server for the order's payment security key. */
    public void setNeedSecurityKey(boolean needSecurityKey) {
        mNeedSecurityKey = needSecurityKey;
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
                Request request = new Request(HostManager.getRechargeOrderView());
                request.addParam(HostManager.Parameters.Keys.ORDER_ID, mOrderId);
                return request;
            }

            @Override
            protected Result doInBackground(Void... params) {
                Result result = super.doInBackground(params);
                // Skipping on error avoids asking for a key for an order that did not load.
                if (mNeedSecurityKey && !result.isError()) {
                    Request request = new Request(HostManager.getRechargeSecurityPay());
                    // The bank value is a fixed literal, sent with every key request.
                    request.addParam("bank", "alipaysecurity_v11");
                    request.addParam(HostManager.Parameters.Keys.ORDER_ID, mOrderId);
                    JSONObject json = request.requestJSON();
                    // On a reply that is not OK, the key stays null and the order is still
                    // delivered.
                    if (Tags.isJSONResultOK(json)) {
                        result.mSecurityKey = json.optString(Tags.DATA);
                    }
                }
                return result;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        // The whole reply goes to RechargeInfo.valueOf, and any exception it throws passes out of
        // parseResult.
        result.mRechargeInfo = RechargeInfo.valueOf(json);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public RechargeInfo mRechargeInfo;
        /** The key that pays for the order; null when it was not asked for or refused. */
        public String mSecurityKey;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mRechargeInfo = mRechargeInfo;
            result.mSecurityKey = mSecurityKey;
            return result;
        }

        @Override
        protected int getCount() {
            // Only the order is counted, so a key without an order counts 0.
            return mRechargeInfo == null ? 0 : 1;
        }
    }
}

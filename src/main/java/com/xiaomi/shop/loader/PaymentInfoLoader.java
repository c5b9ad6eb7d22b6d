/*
 * Fetches, for one order id, the order itself and the pay modes it allows, using two requests run
 * as separate tasks. The base update task asks for the order view, and parseResult reads its data
 * object into an Order. PayModeTask, added after the base tasks, asks for the pay modes and builds
 * a Result that holds only them. Since each task yields its own Result, PayModeTask copies the
 * order already held into its result, so delivering the modes keeps the order.
 */
package com.xiaomi.shop.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.shop.model.Order;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads what paying an order needs: first the order, then the ways it can be paid. Each is
 * delivered as it comes. Nothing is kept.
 */
public class PaymentInfoLoader extends BaseLoader<PaymentInfoLoader.Result> {
    private final String mOrderId;

    /** One way to pay: the key the payment asks the server with, and its name. */
    public static class PayMode {
        public String mModeKey;
        public String mModeValue;
    }

    public PaymentInfoLoader(Context context, String orderId) {
        super(context);
        mOrderId = orderId;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void initTaskList(List<AsyncTask<Void, Void, Result>> taskList) {
        super.initTaskList(taskList);
        // super.initTaskList runs first, so the pay-mode task is added after the base tasks.
        taskList.add(new PayModeTask());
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
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        // A reply without a data object leaves the order null, and getCount then reports 0.
        result.mOrderInfo = data == null ? null : Order.valueOf(data);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    /** Asks for the order's pay modes: a "data" array of {"bank", "name"}. */
    private class PayModeTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getPaymentMode());
            request.addParam(HostManager.Parameters.Keys.ORDER_ID, mOrderId);
            return request;
        }

        @Override
        protected Result parseTaskResult(JSONObject json) {
            Result result = new Result();
            JSONArray modes = json.optJSONArray(Tags.DATA);
            // When data is not an array, the list stays null rather than empty.
            if (modes != null) {
                result.mPayModeList = new ArrayList<PayMode>();
                for (int i = 0; i < modes.length(); i++) {
                    PayMode mode = new PayMode();
                    // optString yields "" for a missing bank or name, so such a mode is still
                    // added, with an empty field.
                    mode.mModeKey = modes.optJSONObject(i).optString("bank");
                    mode.mModeValue = modes.optJSONObject(i).optString("name");
                    result.mPayModeList.add(mode);
                }
            }
            return result;
        }

        @Override
        protected Result onDataLoaded(Result oldResult, Result newResult) {
            // The new result carries only pay modes; without this copy the loaded order would be
            // dropped from what is delivered.
            newResult.mOrderInfo = oldResult.mOrderInfo;
            return newResult;
        }
    }

    public static final class Result extends BaseResult {
        public Order mOrderInfo;
        public ArrayList<PayMode> mPayModeList;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mOrderInfo = mOrderInfo;
            result.mPayModeList = mPayModeList;
            return result;
        }

        @Override
        protected int getCount() {
            // Only the order is counted, so pay modes alone give 0.
            return mOrderInfo == null ? 0 : 1;
        }
    }
}

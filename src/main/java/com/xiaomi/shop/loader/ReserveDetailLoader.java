/*
 * Loads the details of one reservation order into a single ReserveOrder in Result; the order is
 * chosen by an id given through setOrderId. The update task sends the id as reserve_id,
 * parseResult builds the order from the response JSON, and the cache key appends the same id. Both
 * the request and the key read mOrderId, so setOrderId has to be called before the loader runs.
 * Otherwise the key ends in "null".
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ReserveOrder;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class ReserveDetailLoader extends BaseLoader {

    private String mOrderId;
    
    private static final String CACHE_KEY = "ReserveDetail";
    
    public ReserveDetailLoader(Context context) {
        super(context);
    }


    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ReserveDetailUpdateTask();
    }

    @Override
    protected boolean isUserRelated() {
        return true;
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult r) throws Exception {
        Result result = (Result) r;
        result.mOrderInfo = ReserveOrder.valueOfOrderDetail(json);
        return result;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected String getCacheKey() {
        // Each order id gets its own entry; an id of "A1" gives "ReserveDetailA1".
        return CACHE_KEY + mOrderId;
    }

    private class ReserveDetailUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getReserveInfo());
            request.addParam("reserve_id", mOrderId);
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public ReserveOrder mOrderInfo;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mOrderInfo = mOrderInfo;
            return result;
        }

        @Override
        protected int getCount() {
            // The result holds at most one order, so the count is 1 when an order was parsed and 0
            // otherwise.
            return mOrderInfo == null ? 0 : 1;
        }
    }
}

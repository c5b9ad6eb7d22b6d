package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Asks which shipments (with their price) a payment allows to a region, and hands over the whole
 * reply. Nothing is kept.
 */
public class RegionPaymentLoader extends BaseLoader<RegionPaymentLoader.Result> {
    private final String mPayId;
    private final String mRegionId;
    private final String mMihomeBuyId;

    /** regionId: the district of the address; mihomeBuyId: the pick-up store, or "" for none. */
    public RegionPaymentLoader(Context context, String payId, String regionId, String mihomeBuyId) {
        super(context);
        setNeedDatabase(false);
        mPayId = payId;
        mRegionId = regionId;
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
                Request request = new Request(HostManager.getRegionPayment());
                request.addParam("pay_id", mPayId);
                request.addParam("region_id", mRegionId);
                request.addParam(HostManager.Parameters.Keys.MIHOMEBUY_ID, mMihomeBuyId);
                return request;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        result.json = json;
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        /** The whole reply; null when none came. */
        public JSONObject json;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.json = json;
            return result;
        }

        @Override
        protected int getCount() {
            return json == null ? 0 : 1;
        }
    }
}

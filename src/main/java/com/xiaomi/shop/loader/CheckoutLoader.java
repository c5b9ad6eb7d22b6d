package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Asks the server for the checkout form of the cart (address, payments, shipments, delivery
 * times, invoices, goods and sums) for the chosen address and coupon, and hands over the whole
 * reply, which the form reads itself. Nothing is kept.
 */
public class CheckoutLoader extends BaseLoader<CheckoutLoader.Result> {
    private final String mMihomeBuyId;
    private String mAddressId;
    private String mCouponCode;
    private String mCouponType;

    /** mihomeBuyId: the pick-up store to buy at, or "" for delivery. */
    public CheckoutLoader(Context context, String mihomeBuyId) {
        super(context);
        setNeedDatabase(false);
        mMihomeBuyId = mihomeBuyId;
    }

    public void setAddressId(String addressId) {
        mAddressId = addressId;
    }

    public void setCouponCode(String couponCode) {
        mCouponCode = couponCode;
    }

    public void setCouponType(String couponType) {
        mCouponType = couponType;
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
                Request request = new Request(HostManager.getCheckout());
                request.addParam("address_id", mAddressId);
                request.addParam("coupon_code", mCouponCode);
                request.addParam("coupon_type", mCouponType);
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

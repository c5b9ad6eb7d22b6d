/*
 * Fetches either the user's coupon list or, after setOrderCoupon(true), the coupons for an order.
 * The whole response is parsed into one CouponListInfo. Database storage is turned off, and the
 * cache key is null.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.CouponListInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class CouponLoader extends BaseLoader {
	
	private static final String TAG = "CouponLoader";
	
	private boolean mIsOrderCoupon;


	public CouponLoader(Context context) {
		super(context);
		setNeedDatabase(false);
	}

	@Override
	protected String getCacheKey() {
		return null;
	}


	@Override
	protected BaseLoader.UpdateTask getUpdateTask() {
		return new ShoppingUpdateTask();
	}


	@Override
	protected BaseResult parseResult(JSONObject jsonObj, BaseResult result) throws Exception {
		Result r = (Result) result;
		r.mInfo = CouponListInfo.valueOf(jsonObj);
		return r;
	}
	
	@Override
	protected BaseResult getResultInstance() {
		return new Result();
	}

	
	/**
	 * The flag is read only when the update task builds its request, so it must be set before a
	 * load starts for it to pick the endpoint.
	 */
	public void setOrderCoupon(boolean isOrderCoupon) {
		mIsOrderCoupon = isOrderCoupon;
	}
	
	private class ShoppingUpdateTask extends UpdateTask {

		@Override
		protected Request getRequest() {
			String url = null;
			if (mIsOrderCoupon) {
				url = HostManager.getOrderCoupon();
			} else {
				url = HostManager.getUserCoupon();
			}
			Request r = new Request(url);
			return r;
		}

	}

	
	public static final class Result extends BaseResult {
		public CouponListInfo mInfo;
		
		@Override
		public BaseResult shallowClone() {
			Result res = new Result();
			res.mInfo = mInfo;
			return res;
		}

		@Override
		protected int getCount() {
			// Gives the number of coupon items, or 0 when either the info or its item list is
			// null.
			return mInfo == null || mInfo.getItems() == null ? 0 : mInfo.getItems().size(); 
		}

	}
}

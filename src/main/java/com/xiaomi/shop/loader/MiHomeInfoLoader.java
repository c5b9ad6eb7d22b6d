/*
 * Fetches detail entries for the id given at construction. The request sends that id as the
 * mihomeid parameter. The response is parsed into a list of MiHomeInfo, and the cache key ends
 * with the id so that each id keeps its own entry.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.MiHomeInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class MiHomeInfoLoader extends BaseLoader {
	private int mMihomeId;
	private final String CACHE_KEY = "mihomeInfo";
	
	/**
	 * With this constructor mMihomeId stays 0, so the request sends "0" and the cache key is
	 * "mihomeInfo0".
	 */
	public MiHomeInfoLoader(Context context) {
		super(context);
	}
	
	public MiHomeInfoLoader(Context context, int mihomeId) {
		super(context);
		mMihomeId = mihomeId;
	}
	
	@Override
	protected BaseLoader.UpdateTask getUpdateTask() {
		return new MiHomeInfoUpdateTask();
	}
	
	@Override
	protected BaseResult parseResult(JSONObject jsonObj, BaseResult result) throws Exception {
		Result r = (Result) result;
		r.mMiHomeInfos = MiHomeInfo.fromJSONObject(jsonObj);
		return r;
	}
	
	@Override
	protected BaseResult getResultInstance() {
		return new Result();
	}

	@Override
	protected boolean isUserRelated() {
		return true;
	}
	
	@Override
	protected String getCacheKey() {
		// For id 12 this gives "mihomeInfo12".
		return CACHE_KEY + mMihomeId;
	}
	
	private class MiHomeInfoUpdateTask extends UpdateTask {

		@Override
		protected Request getRequest() {
			Request r = new Request(HostManager.getMiHomeDetail());
			r.addParam("mihomeid", String.valueOf(mMihomeId));
			return r;
		}
	}
	
	
	public static final class Result extends BaseResult {
		public ArrayList<MiHomeInfo> mMiHomeInfos;
		
		@Override
		public BaseResult shallowClone() {
			Result res = new Result();
			// The clone shares the same list object rather than copying its entries.
			res.mMiHomeInfos = mMiHomeInfos;
			return res;
		}

		@Override
		protected int getCount() {
			// Returns 0 while the list is null and the list size otherwise.
			return mMiHomeInfos == null ? 0 : mMiHomeInfos.size(); 
		}
	}
}

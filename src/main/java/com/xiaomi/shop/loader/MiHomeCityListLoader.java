/*
 * Fetches the city list from the endpoint HostManager gives, sending no parameters. parseResult
 * turns the full response into a list of MiHomeCityListInfo. The loader reports itself as user
 * related to the base loader and caches under one fixed key, so every instance shares that entry.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.MiHomeCityListInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class MiHomeCityListLoader extends BaseLoader {
	
	private final String CACHE_KEY = "mihomeCityList";
	
	public MiHomeCityListLoader(Context context) {
		super(context);
	}
	
	@Override
	protected BaseLoader.UpdateTask getUpdateTask() {
		return new MiHomeCityInfoUpdateTask();
	}
	
	@Override
	protected BaseResult parseResult(JSONObject jsonObj, BaseResult result) throws Exception {
		Result r = (Result) result;
		r.mMiHomeCityListInfos= MiHomeCityListInfo.fromJSONObject(jsonObj);
		return r;
	}
	
	@Override
	protected BaseResult getResultInstance() {
		return new Result();
	}

	@Override
	protected boolean isUserRelated() {
		// Returning true flags this data to the base loader as tied to the user.
		return true;
	}
	
	@Override
	protected String getCacheKey() {
		return CACHE_KEY;
	}
	
	private class MiHomeCityInfoUpdateTask extends UpdateTask {

		@Override
		protected Request getRequest() {
			// The request carries no parameters, so every load asks for the same list.
			Request r = new Request( HostManager.getMiHomeCityList());
			return r;
		}
	}
	
	
	public static final class Result extends BaseResult {
		public ArrayList<MiHomeCityListInfo> mMiHomeCityListInfos;
		
		@Override
		public BaseResult shallowClone() {
			Result res = new Result();
			res.mMiHomeCityListInfos = mMiHomeCityListInfos;
			return res;
		}

		@Override
		protected int getCount() {
			// Returns 0 while the list is null and the list size otherwise.
			return mMiHomeCityListInfos == null ? 0 : mMiHomeCityListInfos.size(); 
		}
	}
}

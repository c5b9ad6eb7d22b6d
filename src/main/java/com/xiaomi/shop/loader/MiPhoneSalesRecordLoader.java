/*
 * Looks up the sales record of one phone by its IMEI and a unique code. The update task sends both
 * values as parameters, and parseResult turns the response into a single MiPhoneSalesRecordInfo.
 * The cache key is built from the IMEI alone.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.MiPhoneSalesRecordInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class MiPhoneSalesRecordLoader extends BaseLoader {
	private String mImei;
	private String mUniq;
	private final String CACHE_KEY = "miPhoneSalesRecord";
	
	/**
	 * With this constructor both fields stay null, so String.valueOf sends the text "null" for
	 * each parameter and the cache key is "miPhoneSalesRecordnull".
	 */
	public MiPhoneSalesRecordLoader(Context context) {
		super(context);
	}
	
	public MiPhoneSalesRecordLoader(Context context,String imei, String uniq) {
		super(context);
		mImei = imei;
		mUniq = uniq;
	}
	
	@Override
	protected BaseLoader.UpdateTask getUpdateTask() {
		return new MiPhoneSalesRecordInfoUpdateTask();
	}
	
	@Override
	protected BaseResult parseResult(JSONObject jsonObj, BaseResult result) throws Exception {
		Result r = (Result) result;
		r.miPhoneSalesRecordInfo=  MiPhoneSalesRecordInfo.fromJSONObject(jsonObj);
		return r;
	}
	
	@Override
	protected BaseResult getResultInstance() {
		return new Result();
	}

	@Override
	protected String getCacheKey() {
		// The unique code is not part of the key, so loaders with the same IMEI and different
		// codes share one cache entry.
		return CACHE_KEY + mImei;
	}
	
	
	private class MiPhoneSalesRecordInfoUpdateTask extends UpdateTask {

		@Override
		protected Request getRequest() {
			Request r = new Request(HostManager.getMiPhoneSalesRecord());
			r.addParam("imei", String.valueOf(mImei));
			r.addParam("uniquecode", String.valueOf(mUniq));
			return r;
		}
	}
	
	
	public static final class Result extends BaseResult {
		public MiPhoneSalesRecordInfo miPhoneSalesRecordInfo;
		
		@Override
		public BaseResult shallowClone() {
			Result res = new Result();
			res.miPhoneSalesRecordInfo = miPhoneSalesRecordInfo;
			return res;
		}

		@Override
		protected int getCount() {
			// A result holds at most one record, so the count is 1 when it is present and 0
			// otherwise.
			return miPhoneSalesRecordInfo == null ? 0 : 1; 
		}
	}
}

/*
 * Loads lottery activity entries. The update task calls the lottery endpoint and sends a fixed set
 * of native activity names. parseResult turns the whole response into a list of LotteryInfo held
 * in Result, and the data is cached under the constant key "lottery".
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.LotteryInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class LotteryLoader extends BaseLoader {
	private static final String TAG = "LotteryLoader";
	private final String CACHE_KEY = "lottery";


	public LotteryLoader(Context context) {
		super(context);
	}


	@Override
	protected String getCacheKey() {
		return CACHE_KEY;
	}

	@Override
	protected BaseLoader.UpdateTask getUpdateTask() {
		return new LotteryTask();
	}
	
	@Override
	protected BaseResult parseResult(JSONObject jsonObj, BaseResult result) throws Exception {
		Result r = (Result) result;
		r.mLotteryInfos = LotteryInfo.valueOf(jsonObj);
		return r;
	}

	@Override
	protected BaseResult getResultInstance() {
		return new Result();
	}
	
	private class LotteryTask extends UpdateTask {


		@Override
		protected Request getRequest() {
			Request r = new Request(HostManager.getLottery());
            // The names are joined by commas with no spaces and sent unchanged as the nativelist
            // parameter.
            String activityList = "shake,cocacola,scanner,recharge";
            r.addParam("nativelist",activityList);
			return r;
		}
	}

	
	public static final class Result extends BaseResult {
		public ArrayList<LotteryInfo> mLotteryInfos;
		
		@Override
		public BaseResult shallowClone() {
			Result res = new Result();
			res.mLotteryInfos = mLotteryInfos;
			// The clone shares the same list object rather than copying its entries.
			return res;
		}

		@Override
		protected int getCount() {
			// Returns 0 while the list is still null, for example before any response has been
			// parsed.
			return mLotteryInfos == null ? 0 : mLotteryInfos.size(); 
		}
	}

	
}

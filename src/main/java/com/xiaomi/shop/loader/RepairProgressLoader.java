/*
 * Fetches repair progress entries for a phone number and IMEI and keeps them as a list in Result.
 * The private update task builds the request from the two fields set by the three-argument
 * constructor. parseResult turns the response JSON into the list, and getCacheKey names the cached
 * copy. Result.shallowClone and getCount let the base loader copy and size a result without
 * knowing the list's element type.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.RepairProgressInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class RepairProgressLoader extends BaseLoader {

    private String mTel;
    
    private String mImei;

    /**
     * Cache entries are keyed by IMEI only, so lookups with different phone numbers but the same
     * IMEI share one entry. A null IMEI gives the key "repairProgressInfonull".
     */
    private final String CACHE_KEY = "repairProgressInfo";

    public RepairProgressLoader(Context context) {
        super(context);
    }

    public RepairProgressLoader(Context context, String tel, String imei) {
        super(context);
        mTel = tel;
        mImei = imei;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new RepairProgressInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult r) throws Exception {
        Result result = (Result) r;
        result.mRepairProgressInfos = RepairProgressInfo.fromJSONObject(json);
        return result;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY + mImei;
    }

    private class RepairProgressInfoUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getRepairProgress());
            // String.valueOf on a null String returns the text "null". That is what gets sent when
            // the one-argument constructor was used.
            request.addParam("tel", String.valueOf(mTel));
            request.addParam("imei", String.valueOf(mImei));
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<RepairProgressInfo> mRepairProgressInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone shares the same list object, so a change to the list shows in both
            // results.
            result.mRepairProgressInfos = mRepairProgressInfos;
            return result;
        }

        @Override
        protected int getCount() {
            if (mRepairProgressInfos == null) {
                return 0;
            }
            return mRepairProgressInfos.size();
        }
    }
}

/*
 * Loads the service stations of one province into a list held by Result; the province is named by
 * the two-argument constructor. The update task sends that name as the province parameter, and
 * parseResult fills the list from the response JSON. The cache key appends the name so each
 * province is cached separately. With the one-argument constructor the name stays null and the key
 * becomes "serviceStationInfonull".
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ServiceStationInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceStationInfoLoader extends BaseLoader {

    private String mProvinceName;
    private final String CACHE_KEY = "serviceStationInfo";

    public ServiceStationInfoLoader(Context context) {
        super(context);
    }


    public ServiceStationInfoLoader(Context context, String province) {
        super(context);
        mProvinceName = province;

    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ServiceStationInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult r) throws Exception {
        Result result = (Result) r;
        result.mServiceStationInfos = ServiceStationInfo.fromJSONObject(json);
        return result;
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
        // A province name of "Hubei" gives the key "serviceStationInfoHubei". The key and the
        // request parameter read the same field, so they stay in step.
        return CACHE_KEY + mProvinceName;
    }

    private class ServiceStationInfoUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getStationDetailInProvince());
            request.addParam("province", mProvinceName);
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<ServiceStationInfo> mServiceStationInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // The clone shares the list object with this result.
            result.mServiceStationInfos = mServiceStationInfos;
            return result;
        }

        @Override
        protected int getCount() {
            // The list is null before parsing, and that case is reported as 0.
            if (mServiceStationInfos == null) {
                return 0;
            }
            return mServiceStationInfos.size();
        }
    }
}

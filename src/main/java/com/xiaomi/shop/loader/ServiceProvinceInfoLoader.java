/*
 * Loads the list of provinces that have service stations and keeps it in Result. The request takes
 * no parameters and the cache key is a single constant, so every call reads and writes one cached
 * entry. parseResult fills the list from the response JSON. Result.getCount reports its size to
 * the base loader and treats a null list as empty.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ServiceProvinceInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceProvinceInfoLoader extends BaseLoader {

    private final String CACHE_KEY = "stationProvinceInfo";

    public ServiceProvinceInfoLoader(Context context) {
        super(context);
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new ServiceProvinceInfoUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult r) throws Exception {
        Result result = (Result) r;
        result.mServiceStationProvinceInfos = ServiceProvinceInfo.fromJSONObject(json);
        return result;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    @Override
    protected boolean isUserRelated() {
        // Reported to the base class as user-related, like the reservation loaders.
        return true;
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    private class ServiceProvinceInfoUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getStationProvinceList());
            return request;
        }
    }

    public static final class Result extends BaseResult {
        public ArrayList<ServiceProvinceInfo> mServiceStationProvinceInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            // Only the list reference is copied; both results point at the same list.
            result.mServiceStationProvinceInfos = mServiceStationProvinceInfos;
            return result;
        }

        @Override
        protected int getCount() {
            if (mServiceStationProvinceInfos == null) {
                return 0;
            }
            return mServiceStationProvinceInfos.size();
        }
    }
}

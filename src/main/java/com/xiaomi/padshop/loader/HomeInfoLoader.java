/*
 * Loads the pad home page from HostManager.getPadHome() and turns the response's data object into
 * two MainSection lists: "sections" goes into mLandSections and "sections_up" into mPortSections.
 * The base loader gets an empty Result from getResultInstance, MyUpdateTask supplies the request,
 * and parseResult fills that Result in place. The cache key is the constant "home_info", the same
 * for every instance.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;

import com.xiaomi.padshop.model.MainSection;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeInfoLoader extends BaseLoader {

    private final String CACHE_KEY = "home_info";

    public static final class Result extends BaseResult {
        public ArrayList<MainSection> mLandSections;
        public ArrayList<MainSection> mPortSections;

        /**
         * Copies only the list references, so the clone and the original hold the same ArrayList
         * objects.
         */
        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();
            newResult.mLandSections = mLandSections;
            newResult.mPortSections = mPortSections;
            return newResult;
        }

        /**
         * Reports a count only when both lists are present, and then uses the landscape size; for
         * example, 4 landscape sections with a null portrait list give 0.
         */
        @Override
        protected int getCount() {
            return (mLandSections != null && mPortSections != null) ? mLandSections.size() : 0;
        }
    }

    public HomeInfoLoader(Context context) {
        super(context);
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new MyUpdateTask();
    }

    /**
     * When the response has no data object, the Result comes back untouched, so a fresh instance
     * keeps both lists null and getCount returns 0.
     */
    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult baseResult) throws Exception {
        Result result = (Result)baseResult;
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            result.mLandSections = MainSection.parse(dataObj.optJSONArray("sections"));
            result.mPortSections = MainSection.parse(dataObj.optJSONArray("sections_up"));
        }
        return result;
    }

    @Override
    protected BaseResult getResultInstance() {
        Result result = new Result();
        return result;
    }

    private class MyUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() { 
            Request request = new Request(HostManager.getPadHome());
            return request;
        }
    }

}

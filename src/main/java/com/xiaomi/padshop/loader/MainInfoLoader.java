/*
 * Loads the category tree from HostManager.getCategoryTree() and parses its data object into top
 * categories (from "children") and hot links (from "sections"). MyUpdateTask.onPostExecute stores
 * each OK result in the static updatedResult. Once that field is set, onStartLoading passes it
 * straight to deliverResult instead of loading again. Only an OK status writes the field, so a
 * failed load leaves any earlier stored result in place.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;

import com.xiaomi.padshop.model.HotLink;
import com.xiaomi.padshop.model.TopCategory;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainInfoLoader extends BaseLoader {

    private final String CACHE_KEY = "main_info";
    /**
     * Public and static, so every instance shares it; nothing in this class resets it to null, so
     * once it is set, onStartLoading never reaches super.onStartLoading.
     */
    public static Result updatedResult;

    public static final class Result extends BaseResult {
        public ArrayList<TopCategory> topCategories;
        public ArrayList<HotLink> hotLinks;

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();
            newResult.topCategories = topCategories;
            newResult.hotLinks = hotLinks;
            return newResult;
        }

        /**
         * Prefers the category count and falls back to hot links only when categories are null;
         * for example, null categories with 3 links give 3, while an empty non-null category list
         * gives 0 even when links exist.
         */
        @Override
        protected int getCount() {
            return (topCategories == null) ? (hotLinks == null ? 0 : hotLinks.size()) : topCategories.size();
        }
    }

    public MainInfoLoader(Context context) {
        super(context);
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    // Reuse the last successfully loaded result instead of loading again
    @Override
    protected void onStartLoading() {
        if (updatedResult != null) {
            deliverResult(updatedResult);
        } else {
            super.onStartLoading();
        }
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new MyUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult baseResult) throws Exception {
        Result result = (Result)baseResult;
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            result.topCategories = TopCategory.parse(dataObj.optJSONArray("children"));
            result.hotLinks = HotLink.parse(dataObj.optJSONArray("sections"));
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
            Request request = new Request(HostManager.getCategoryTree());
            return request;
        }

        /**
         * The result is stored before super.onPostExecute runs, so updatedResult is already set
         * when the base handling happens; any status other than OK leaves the field unchanged.
         */
        @Override
        protected void onPostExecute(BaseResult result) {
            if (BaseResult.ResultStatus.OK == result.getResultStatus()) {
                updatedResult = (Result)result;
            }
            super.onPostExecute(result);
        }
    }

}

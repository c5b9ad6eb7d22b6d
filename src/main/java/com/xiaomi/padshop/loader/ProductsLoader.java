/*
 * Pages through products, 18 per page, either by category (cat_id sent to
 * HostManager.getProduct()) or by keyword (HostManager.getSearchProduct()), as chosen by the
 * constructor flag. initTaskList queues an optional database task, then a phone-model task while
 * the static phoneModels is still null, then the page task. changePhoneModel and changeSortType go
 * back to page 1 and change both the request and the cache key. The public query field is read by
 * both tasks when they build their requests. merge combines each page with the results already
 * loaded.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.padshop.model.StarProductInfo;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BasePageLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.loader.SearchResultLoader;
import com.xiaomi.shop.model.PhoneModelInfo;
import com.xiaomi.shop.model.ProductInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsLoader extends BasePageLoader<ProductsLoader.Result> {

    public static final class Result extends BaseResult {
        /**
         * Both fields start non-null, so getCount and addList work on a fresh Result; parseResult
         * later replaces the list with whatever the parser returns.
         */
        public String totalSearchResult = "";
        public ArrayList<ProductInfo> productInfos = new ArrayList<ProductInfo>();
        public StarProductInfo spInfo;

        @Override
        public int getCount() {
            return productInfos == null ? 0 : productInfos.size();
        }

        /**
         * Appends to this Result's own list and ignores a null argument.
         */
        private void addList(ArrayList<ProductInfo> alist) {
            if (alist != null) {
                productInfos.addAll(alist);
            }
        }

        /**
         * The product list is shared by reference, so adding to the clone's list also changes the
         * original's.
         */
        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();
            newResult.productInfos = productInfos;
            newResult.totalSearchResult = totalSearchResult;
            newResult.spInfo = spInfo;
            return newResult;
        }
    }
    /**
     * Values sent as the sort_type parameter; SORT_DEFAULT sends an empty string.
     */
    public static final String SORT_DEFAULT = "";
    public static final String SORT_TIME = "1";
    public static final String SORT_COMMENT = "3";
    public static final String SORT_PRICE_ASC = "8";
    public static final String SORT_PRICE_DESC = "10";

    private final String CACHE_KEY = "product";
    private boolean mIsCatOrSearch;
    public String query;
    /**
     * Because the field is static, once any instance has loaded phone models, later instances skip
     * PhoneModelUpdateTask, and the list reflects the query the first load used.
     */
    public static ArrayList<PhoneModelInfo> phoneModels;

    private String mPhoneModel = "";
    private String mSortType = SORT_DEFAULT;

    public ProductsLoader(Context context, boolean isCatOrSearch) {
        super(context);
        mIsCatOrSearch = isCatOrSearch;
    }

    @Override
    protected String getCacheKey() {
        // In category mode the key joins query, phone model and sort type; for example, query "5",
        // model "m1" and sort "8" give "product5,m1,8". In search mode every loader uses the plain
        // key "product".
        return mIsCatOrSearch ? CACHE_KEY + query + "," + mPhoneModel + "," + mSortType : CACHE_KEY;
    }

    @Override
    protected void initTaskList(List<AsyncTask<Void, Void, Result>> taskList) {
        if (mNeedDatabase) {
            DatabaseTask databaseTask = getDatabaseTask();
            if (databaseTask != null) {
                taskList.add(databaseTask);
            }
        }
        // phone models are loaded once and shared by all instances
        if (phoneModels == null) {
            taskList.add(new PhoneModelUpdateTask());
        }
        taskList.add(new ProductUpdateTask());
    }

    @Override
    protected Result getResultInstance() {
        Result result = new Result();
        return result;
    }

    /**
     * Resetting to page 1 makes the next request start from the first page under the new model;
     * changeSortType does the same for a new sort order.
     */
    public void changePhoneModel(String phoneModel) {
        mPhoneModel = phoneModel;
        setPage(1);
    }

    public void changeSortType(String sortType) {
        mSortType = sortType;
        setPage(1);
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) throws Exception {
        // Category mode parses with ProductInfo.valueOf; search mode uses
        // SearchResultLoader.valueOf and also fills the total count and spInfo.
        result.productInfos = mIsCatOrSearch ? ProductInfo.valueOf(json) : SearchResultLoader.valueOf(json);
        if (!mIsCatOrSearch) {
            result.totalSearchResult = ProductInfo.getSearchResultCount(json);
            result.spInfo = SearchResultLoader.valueOf1(json);
        }
        return result;
    }

    private class PhoneModelUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getAdaptPhoneInfo());
            // The category id is sent only in category mode; a search requests phone models
            // without it.
            if (mIsCatOrSearch) {
                request.addParam("cateid", query);
            }
            request.addParam("simple", "2");
            return request;
        }

        @Override
        protected Result parseTaskResult(JSONObject json) {
            Result result = getResultInstance();
            try {
                phoneModels = PhoneModelInfo.valueOf(json);
            } catch (JSONException e) {
                result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected Result onDataLoaded(Result oldResult, Result newResult) {
            newResult.productInfos = oldResult.productInfos;
            newResult.spInfo = oldResult.spInfo;
            return newResult;
        }

    }

    private class ProductUpdateTask extends PageUpdateLTask {

        @Override
        protected Request getRequest(int page) {
            Request request = new Request(mIsCatOrSearch ? HostManager.getProduct() : HostManager.getSearchProduct());
            request.addParam(mIsCatOrSearch ? "cat_id" : "keyword", query);

            request.addParam("pageindex", String.valueOf(page));
            request.addParam("pagesize", String.valueOf(getPageSizeValue()));
            request.addParam("adapt", mPhoneModel);
            request.addParam("sort_type", mSortType);
            // The type, on_sale, price_from and price_to parameters are always sent as empty
            // strings.
            request.addParam("type", "");
            request.addParam("on_sale", "");
            request.addParam("price_from", "");
            request.addParam("price_to", "");
            return request;
        }

        @Override
        protected Result merge(Result oldResult, Result newResult) {
            Result result = new Result();
            if (oldResult.productInfos != null) {
                result.addList(oldResult.productInfos);
            }
            if (oldResult.spInfo != null) {
                result.spInfo = oldResult.spInfo;
            }
            if (newResult.productInfos != null) {
                result.addList(newResult.productInfos);
            }
            if (newResult.spInfo != null) {
                result.spInfo = newResult.spInfo;
            }
            return result;
        }

        @Override
        protected int getPageSizeValue() {
            return 18;
        }
    }
}

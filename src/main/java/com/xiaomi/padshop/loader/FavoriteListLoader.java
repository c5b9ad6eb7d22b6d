/*
 * Loads the logged-in user's favorite products page by page and caches them under "FavList" as
 * user-related data. The page task requests one page of 20 items and merge appends each new page
 * to those already loaded. parseResult accepts the favorites as either an array or an object keyed
 * by index numbers.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;

import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BasePageLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.model.FavoriteProduct;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteListLoader extends BasePageLoader<FavoriteListLoader.Result> {
    @Override
    public Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public ArrayList<FavoriteProduct> mFavoriteList = new ArrayList<FavoriteProduct>();

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();
            // The clone shares the same list object rather than copying its items.
            newResult.mFavoriteList = this.mFavoriteList;
            return newResult;
        }

        @Override
        protected int getCount() {
            return mFavoriteList == null ? 0 : mFavoriteList.size();
        }
    }

    private class ReviewListUpdateTask extends PageUpdateLTask {
        @Override
        protected Request getRequest(int page) {
            Request r = new Request(HostManager.getFavoriteList());
            r.addParam("user_id", LoginManager.getInstance().getUserId());
            // The page number goes out as "pageindex", with the page size fixed at 20.
            r.addParam("pageindex", String.valueOf(page));
            r.addParam("pagesize", String.valueOf(20));
            return r;
        }

        @Override
        protected Result merge(Result oldResult, Result newResult) {
            Result result = new Result();
            if (oldResult == null && newResult == null) {
                return result;
            } else if (oldResult == null) {
                result = newResult;
            } else if (newResult == null) {
                result = oldResult;
            } else {
                result.mFavoriteList.addAll(oldResult.mFavoriteList);
                result.mFavoriteList.addAll(newResult.mFavoriteList);
            }
            return result;
        }
    }

    public FavoriteListLoader(Context context) {
        super(context);
    }

    private final String CACHE_KEY = "FavList";

    @Override
    protected BaseLoader<Result>.UpdateTask getUpdateTask() {
        return new ReviewListUpdateTask();
    }

    @Override
    protected String getCacheKey() {
        return CACHE_KEY;
    }

    @Override
    protected boolean isUserRelated() {
        // Marks the cached list as tied to the logged-in user.
        return true;
    }

    private static final String JSON_TAG_DATA = "data";

    private static final String JSON_TAG_RESULT = "result";

    private static final String JSON_TAG_FAVORITES = "favorites";

    private static final String JSON_TAG_TOTAL = "total_count";

    @Override
    protected Result parseResult(JSONObject json, Result result) {

        // Items are collected here, so an exception partway through keeps those parsed before it.
        // For example, a failure at the third item leaves two.
        ArrayList<FavoriteProduct> r = new ArrayList<FavoriteProduct>();
        try {
            JSONObject jsonObject = json.getJSONObject(JSON_TAG_DATA).getJSONObject(
                    JSON_TAG_RESULT);

            // the "favorites" field is either a json object with number-indexed items
            // or a json array.
            if (jsonObject.optJSONObject("favorites") != null) {

                // In the object form, total_count bounds the keys "0" to total−1 and missing keys
                // are skipped. For example, total 3 with keys "0" and "2" gives two items.
                int total = jsonObject.getInt(JSON_TAG_TOTAL);

                JSONObject object = jsonObject.optJSONObject(JSON_TAG_FAVORITES);

                for (int i = 0; i < total; i++) {
                    JSONObject f = object.optJSONObject("" + i);
                    if (f != null) {
                        r.add(parseItem(f));
                    }
                }

            } else {

                // In the array form every element must be an object, or parsing stops at that
                // element.
                JSONArray array = jsonObject.getJSONArray(JSON_TAG_FAVORITES);

                int total = array.length();
                for (int i = 0; i < total; i++) {

                    JSONObject f = array.getJSONObject(i);
                    r.add(parseItem(f));
                }
            }
        } catch (Exception e) {
        }

        result.mFavoriteList = r;
        return result;
    }

    /**
     * product_id, product_name, price and the "180" entry of image_url are required and throw if
     * missing. is_on_sale defaults to true when absent.
     */
    private static FavoriteProduct parseItem(JSONObject f) throws Exception {
        FavoriteProduct item = new FavoriteProduct();

        item.productId = f.getString("product_id");
        item.name = f.getString("product_name");
        item.price = f.getString("price");
        item.imageUrl = f.getJSONObject("image_url").getString("180");
        item.isOnSale = f.optBoolean("is_on_sale", true);

        return item;
    }
}

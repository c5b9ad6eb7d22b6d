/*
 * Fetches one product's details by id and keeps them under a key built from that id. setProductId
 * must be called before loading, because both the cache key and the request read mProductId at
 * load time.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.ProductDetailsInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

/**
 * Loads the details of the product set by {@link #setProductId}, kept per product.
 */
public class ProductDetailsLoader extends BaseLoader<ProductDetailsLoader.Result> {
    private static final String CACHE_KEY = "product_details_";

    private String mProductId;

    public ProductDetailsLoader(Context context) {
        super(context);
    }

    public void setProductId(String productId) {
        // Changing the id switches both the request and the cache key of the next load.
        mProductId = productId;
    }

    @Override
    protected String getCacheKey() {
        // Product "123" gives "product_details_123"; an id that was never set gives
        // "product_details_null".
        return CACHE_KEY + mProductId;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new UpdateTask() {
            @Override
            protected Request getRequest() {
                Request request = new Request(HostManager.getProductDetails());
                request.addParam("product_id", mProductId);
                return request;
            }
        };
    }

    @Override
    protected Result parseResult(JSONObject json, Result result) {
        // The whole reply, not only its data object, goes to ProductDetailsInfo.valueOf.
        result.mProductDetailsInfos = ProductDetailsInfo.valueOf(json);
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    public static final class Result extends BaseResult {
        public ProductDetailsInfo mProductDetailsInfos;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mProductDetailsInfos = mProductDetailsInfos;
            return result;
        }

        @Override
        protected int getCount() {
            // One details object counts as one item; a missing one counts 0.
            return mProductDetailsInfos == null ? 0 : 1;
        }
    }
}

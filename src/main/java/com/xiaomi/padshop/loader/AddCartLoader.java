/*
 * Sends one add-to-cart request for an item and product id that the caller sets beforehand.
 * MyUpdateTask builds the request, and parseResult turns the reply into a success flag. Results
 * have no cache key and no database.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class AddCartLoader extends BaseLoader {
    private String mItemId;

    private String mProductId;

    public AddCartLoader(Context context) {
        super(context);

        // The result is not stored in the database, only returned to the caller.
        setNeedDatabase(false);
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new MyUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult result) throws Exception {

        Result r = (Result) result;

        JSONObject data = json.optJSONObject("data");
        // Success needs data.result to read as "true". For example, {"data":{"result":"true"}}
        // gives true, while a missing data object or any other value gives false.
        r.isSuc = data != null && TextUtils.equals(data.optString("result"), "true");

        return r;
    }

    private class MyUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request r = new Request(HostManager.getAddShopping());
            r.addParam("item_id", mItemId);
            r.addParam("product_id", mProductId);
            return r;
        }
    }

    public static final class Result extends BaseResult {
        /**
         * Stays null until a reply is parsed; getCount reports 0 while it is null and 1 once set.
         */
        public Boolean isSuc = null;

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();

            newResult.isSuc = isSuc;

            return newResult;
        }

        @Override
        protected int getCount() {
            return isSuc == null ? 0 : 1;
        }
    }

    @Override
    protected String getCacheKey() {
        // A null key means the loader keeps no cached result.
        return null;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }
}

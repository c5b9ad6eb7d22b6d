/*
 * Fetches the combo lists for one product from HostManager.getComboList() and parses them into a
 * list of ProductInfo lists. The product id given to the constructor is used both as the request's
 * product_id parameter and as part of the cache key, so each product has its own key. parseResult
 * walks data.result entry by entry, turns the numbered children of each entry into ProductInfo
 * objects, and keeps only entries that produced at least one product.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;

import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.model.ProductInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewComboLoader extends BaseLoader{

  private final String CACHE_KEY = "combo";

  private String mProductId;

  public static final class Result extends BaseResult {
    public ArrayList<ArrayList<ProductInfo>> combo;

    @Override
    public BaseResult shallowClone() {
      Result newResult = new Result();
      newResult.combo = combo;
      return newResult;
    }

    @Override
    protected int getCount() {
      return combo == null ? 0 : combo.size();
    }

  }

  public NewComboLoader(Context context, String productId) {
    super(context);
    mProductId = productId;
  }

  @Override
  protected String getCacheKey() {
    // Joins the two strings with no separator: product "123" gives "combo123", and a null id gives
    // "combonull".
    return CACHE_KEY + mProductId;
  }

  @Override
  protected UpdateTask getUpdateTask() {
    return new ComboUpdateTask();
  }

  @Override
  protected BaseResult parseResult(JSONObject json, BaseResult baseResult) throws Exception {
    Result result = (Result) baseResult;
    // The list is created before the data check, so a response with no data object or no result
    // array still yields an empty, non-null list and getCount returns 0.
    result.combo = new ArrayList<ArrayList<ProductInfo>>();
    JSONObject data = json.optJSONObject("data");
    if (data != null) {
      JSONArray list = data.optJSONArray("result");
      if (list != null) {
        for (int k = 0; k < list.length(); k++) {
          JSONObject obj = list.optJSONObject(k);
          if (obj != null) {
            ArrayList<ProductInfo> newList = new ArrayList<ProductInfo>();
            // choices are keyed "1", "2", ... within each combo entry
            for (int n = 1; n <= obj.length(); n++) {
              // The numbers run from 1 up to the entry's key count, and a number with no object
              // value is skipped by the null check.
              JSONObject childJsonObject = obj.optJSONObject("" + n);
              if (childJsonObject != null) {
                // getString, getBoolean and getJSONObject throw JSONException when a field is
                // missing or has the wrong type; the exception leaves parseResult, so the whole
                // response fails instead of just this choice.
                String productId = childJsonObject.getString("product_id");
                String productName = childJsonObject.getString("product_name");
                String style = childJsonObject.getString("product_style");
                boolean saleStatus = childJsonObject.getBoolean("is_sale");
                JSONObject imageJsonObject = childJsonObject.getJSONObject("image_url");
                String imageUrl = null;
                // Only whichever key the image object's iterator yields first is used; an empty
                // image object leaves imageUrl null, and an Image is still built from that null.
                if (imageJsonObject.keys().hasNext()) {
                  imageUrl = imageJsonObject.getString((String) imageJsonObject.keys().next());
                }
                ProductInfo product = new ProductInfo(productId, productName, null, null, style, saleStatus, new Image(imageUrl));
                newList.add(product);
              }
            }
            // Entries where every numbered child was absent are dropped, so each list in combo is
            // non-empty and getCount counts only usable combos.
            if (!newList.isEmpty()) {
              result.combo.add(newList);
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  protected BaseResult getResultInstance() {
    Result result = new Result();
    return result;
  }

  private class ComboUpdateTask extends UpdateTask {

    @Override
    protected Request getRequest() {
      Request request = new Request(HostManager.getComboList());
      request.addParam("product_id", mProductId);
      return request;
    }

  }
}

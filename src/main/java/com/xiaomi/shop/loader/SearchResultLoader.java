package com.xiaomi.shop.loader;

import android.text.TextUtils;

import com.xiaomi.padshop.model.StarProductInfo;
import com.xiaomi.padshop.model.UrlLink;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.model.ProductInfo;
import com.xiaomi.shop.model.Tags;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads the reply of a product search: the products found (listed as in a category's list) and
 * the star product shown above them.
 */
public final class SearchResultLoader {
    private SearchResultLoader() {
    }

    /** The products found, data.product; empty when there are none. */
    public static ArrayList<ProductInfo> valueOf(JSONObject json) {
        return ProductInfo.valueOf(json);
    }

    /** The star product, data.star_product; null when the search names none with a picture. */
    public static StarProductInfo valueOf1(JSONObject json) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        JSONObject star = data == null ? null : data.optJSONObject("star_product");
        if (star == null || TextUtils.isEmpty(star.optString("image_url"))) {
            return null;
        }
        StarProductInfo info = new StarProductInfo();
        info.image = new Image(star.optString("image_url"));
        info.urlLink = UrlLink.parse(star);
        return info;
    }
}

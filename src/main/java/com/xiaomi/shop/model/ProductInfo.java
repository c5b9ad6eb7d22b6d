package com.xiaomi.shop.model;

import com.xiaomi.padshop.model.UrlLink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product as lists show it: name, prices, picture, whether it is on sale, and where a tap on
 * it leads. Combos also name its style.
 */
public class ProductInfo {
    private String mProductId;
    private String mProductName;
    private String mProductPrice;
    private String mMarketPrice;
    private String mStyleName;
    private boolean mHasProduct;
    private Image mImage;
    public UrlLink urlLink;

    public ProductInfo(String productId, String productName, String productPrice, String marketPrice,
                       String styleName, boolean hasProduct, Image image) {
        mProductId = productId;
        mProductName = productName;
        mProductPrice = productPrice;
        mMarketPrice = marketPrice;
        mStyleName = styleName;
        mHasProduct = hasProduct;
        mImage = image;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductPrice() {
        return mProductPrice;
    }

    public String getMarketPrice() {
        return mMarketPrice;
    }

    public String getStyleName() {
        return mStyleName;
    }

    public boolean hasProduct() {
        return mHasProduct;
    }

    public Image getImage() {
        return mImage;
    }

    /**
     * The products of a list reply, data.product; empty when there are none.
     */
    public static ArrayList<ProductInfo> valueOf(JSONObject json) {
        ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();
        JSONObject data = json.optJSONObject(Tags.DATA);
        JSONArray array = data == null ? null : data.optJSONArray("product");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                ProductInfo info = new ProductInfo(item.optString("product_id"), item.optString("product_name"),
                        item.optString("price"), item.optString("market_price"), null,
                        item.optBoolean("is_sale"), new Image(item.optString("image_url")));
                info.urlLink = UrlLink.parse(item);
                list.add(info);
            }
        }
        return list;
    }

    /** How many products a search found in all, data.total_count; "" when not given. */
    public static String getSearchResultCount(JSONObject json) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        return data == null ? "" : data.optString("total_count");
    }
}

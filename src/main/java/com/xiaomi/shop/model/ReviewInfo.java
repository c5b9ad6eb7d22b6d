/*
 * Turns a reply whose data is an array into ReviewInfo items, one per object element. Opt reads
 * make missing fields empty strings.
 */
package com.xiaomi.shop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product the user bought and may review.
 */
public class ReviewInfo {
    private String mGoodsId;
    private String mGoodsName;
    private String mPrice;
    private Image mGoodsImage;

    public String getGoodsId() {
        return mGoodsId;
    }

    public String getGoodsName() {
        return mGoodsName;
    }

    public String getPrice() {
        return mPrice;
    }

    public Image getGoodsImage() {
        return mGoodsImage;
    }

    /** The products of a reply whose data is their array; never null. */
    public static ArrayList<ReviewInfo> valueOfList(JSONObject json) {
        ArrayList<ReviewInfo> list = new ArrayList<ReviewInfo>();
        // optJSONArray returns null when data is missing or not an array, and the loop condition
        // then leaves the list empty.
        JSONArray array = json.optJSONArray(Tags.DATA);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped rather than failing the whole list, so
            // indexes in the result need not match the reply's.
            if (item != null) {
                ReviewInfo info = new ReviewInfo();
                info.mGoodsId = item.optString("goods_id");
                info.mGoodsName = item.optString("goods_name");
                info.mPrice = item.optString("price");
                // The picture is always wrapped, even with no image_url, so check isValid before
                // loading it.
                info.mGoodsImage = new Image(item.optString("image_url"));
                list.add(info);
            }
        }
        return list;
    }
}

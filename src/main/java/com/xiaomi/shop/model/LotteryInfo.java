/*
 * Parses a reply into a list of LotteryInfo entries. Each entry has an image, a type saying
 * whether its URL opens as web or native content, a target URL, and login and full-screen flags.
 */
package com.xiaomi.shop.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryInfo {

    public static final String TAG = "LotteryInfo";

    /**
     * Values of mItemType; valueOf forces ITEM_TYPE_NATIVE for one URL.
     */
    public static final int ITEM_TYPE_WEB = 0;
    public static final int ITEM_TYPE_NATIVE = 1;

    private Image mLotteryPhoto;
    private int mItemType;
    private String mUrl;
    public boolean needLogin;
    public boolean isFullScreenLandWeb;

    public LotteryInfo(Image lotteryPhoto, int itemType, String url) {
        mLotteryPhoto = lotteryPhoto;
        mItemType = itemType;
        mUrl = url;
    }

    /**
     * Returns null when the result check fails. Otherwise "data" and its "items" array must exist,
     * since getJSONObject and getJSONArray throw JSONException when they are missing. Null entries
     * are skipped, and every other entry needs item_type, image_url and url, or a JSONException is
     * thrown.
     */
    public static ArrayList<LotteryInfo> valueOf(JSONObject jsonObject) throws JSONException {
        ArrayList<LotteryInfo> lotteryInfos = null;
        if (Tags.isJSONResultOK(jsonObject)) {
            JSONArray itemsJsonArray = jsonObject.getJSONObject("data").getJSONArray("items");
            if (itemsJsonArray != null) {
                lotteryInfos = new ArrayList<LotteryInfo>();
                for (int i = 0; i < itemsJsonArray.length(); i++) {
                    // skip null entries
                    if (!itemsJsonArray.isNull(i)) {
                        JSONObject itemJsonObject = (JSONObject) itemsJsonArray.get(i);
                        int itemType = itemJsonObject.getInt("item_type");
                        String imageUrl = itemJsonObject.getString("image_url");
                        String url = itemJsonObject.getString("url");
                        // the recharge page is opened natively instead of as a web page
                        if (TextUtils.equals(url, "http://m.shop.example/index.html#ac=recharge&op=productlist")) {
                            // Type 1 equals ITEM_TYPE_NATIVE, and the URL is replaced with the
                            // plain key "recharge".
                            itemType = 1;
                            url = "recharge";
                        }

                        LotteryInfo lotteryInfo = new LotteryInfo(new Image(imageUrl), itemType, url);
                        // optInt returns 0 for a missing key, so each flag is true only when its
                        // value is exactly 1; a value of 2, for example, gives false.
                        lotteryInfo.isFullScreenLandWeb = 1 == itemJsonObject.optInt("full_land_web");
                        lotteryInfo.needLogin = 1 == itemJsonObject.optInt("need_login");
                        lotteryInfos.add(lotteryInfo);
                    }
                }
            }
        }
        return lotteryInfos;
    }

    public Image getLotteryPhoto() {
        return mLotteryPhoto;
    }

    public int getItemType() {
        return mItemType;
    }

    public String getUrl() {
        return mUrl;
    }
}

/*
 * Parses a coupon list reply into a list of Item objects. valueOf copies the reply's code,
 * description and result into inherited BaseJsonModel fields. Only when Tags.isJSONResultOK
 * accepts the reply does it read the "data" array, passing each non-null entry to parseItem. Item
 * stores coupon fields as strings, turns begin and end times from epoch seconds into formatted
 * dates, and maps its status to a drawable resource.
 */
package com.xiaomi.shop.model;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListInfo extends BaseJsonModel {
    static public class Item {
        /**
         * Maps a coupon status to a drawable resource id; "unused" maps to 0 instead of a
         * drawable.
         */
        private static final HashMap<String, Integer> STAT_DESC =
                new HashMap<String, Integer>();

        static {
            STAT_DESC.put("unused", 0);
            STAT_DESC.put("used", R.drawable.coupon_stat_used);
            STAT_DESC.put("expired", R.drawable.coupon_stat_expired);
        }

        private String mCouponId;
        private String mBeginTime;
        private String mEndTime;
        private String mCouponName;
        private String mStat;
        private String mType;
        private String mValueDesc;
        private String mValue;
        private String mUsableRange;

        public String getCouponId() {
            return mCouponId;
        }

        public void setCouponId(String couponId) {
            mCouponId = couponId;
        }

        public String getBeginTime() {
            return mBeginTime;
        }

        public void setBeginTime(String beginTime) {
            // The input is whole seconds as decimal text, multiplied by 1000 because Date takes
            // milliseconds. For example, "1400000000" becomes 1400000000000 ms before formatting.
            // Non-numeric text makes Long.valueOf throw NumberFormatException.
            long time = Long.valueOf(beginTime);
            // A new SimpleDateFormat is built on each call from the coupon_time_format string, so
            // the output follows that resource.
            SimpleDateFormat sdf = new SimpleDateFormat(ShopApp.getContext()
                    .getResources().getString(R.string.coupon_time_format));
            mBeginTime = sdf.format(new Date(time * 1000));
        }

        public String getEndTime() {
            return mEndTime;
        }

        public void setEndTime(String endTime) {
            // Same seconds-to-milliseconds conversion and resource format as setBeginTime.
            long time = Long.valueOf(endTime);
            SimpleDateFormat sdf = new SimpleDateFormat(ShopApp.getContext()
                    .getResources().getString(R.string.coupon_time_format));
            mEndTime = sdf.format(new Date(time * 1000));
        }

        public String getCouponName() {
            return mCouponName;
        }

        public void setCouponName(String couponName) {
            mCouponName = couponName;
        }

        public String getStat() {
            return mStat;
        }

        public int getStatIcon() {
            // Looks up mStat in STAT_DESC; for example, "expired" gives
            // R.drawable.coupon_stat_expired.
            return STAT_DESC.get(mStat);
        }

        public void setStat(String stat) {
            mStat = stat;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

        public String getValueDesc() {
            return mValueDesc;
        }

        public void setValueDesc(String valueDesc) {
            mValueDesc = valueDesc;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            mValue = value;
        }

        public String getUsableRange() {
            return mUsableRange;
        }

        public void setUsableRange(String usableRange) {
            mUsableRange = usableRange;
        }
    }

    /**
     * Set only when the reply passes the result check: true for a missing or empty "data" array,
     * false otherwise. It stays false for a null or rejected reply.
     */
    private boolean mIsEmpty;
    /**
     * Starts as an empty list, so getItems is non-null even when nothing was parsed.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();

    public boolean hasEmpty() {
        return mIsEmpty;
    }

    public void setIsEmpty(boolean isEmpty) {
        mIsEmpty = isEmpty;
    }

    public ArrayList<Item> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<Item> items) {
        mItems = items;
    }

    public static CouponListInfo valueOf(JSONObject jsonObject) throws JSONException {
        CouponListInfo couponListInfo = new CouponListInfo();

        // A null reply is only flagged with setNoJson; every other field keeps its default.
        if (null == jsonObject) {
            couponListInfo.setNoJson(true);
        } else {
            couponListInfo.setCode(jsonObject.optInt("code"));
            couponListInfo.setDescription(jsonObject.optString("description"));
            couponListInfo.setResult(jsonObject.optString("result"));
            if (Tags.isJSONResultOK(jsonObject)) {
                JSONArray dataJsonArray = jsonObject.optJSONArray("data");
                // An empty result only sets the flag and keeps the default empty item list.
                if (dataJsonArray == null || dataJsonArray.length() == 0) {
                    couponListInfo.setIsEmpty(true);
                } else {
                    ArrayList<Item> items = new ArrayList<Item>();
                    couponListInfo.setIsEmpty(false);
                    // Null entries are skipped; the coupons after them are still parsed.
                    for (int i = 0; i < dataJsonArray.length(); ++i) {
                        if (dataJsonArray.isNull(i)) {
                            continue;
                        }
                        // getJSONObject throws JSONException if a non-null entry is not an object,
                        // and valueOf passes it on to its caller.
                        JSONObject onejson = dataJsonArray.getJSONObject(i);
                        Item item = parseItem(onejson);
                        items.add(item);
                    }
                    couponListInfo.setItems(items);
                }
            }
        }

        return couponListInfo;
    }

    /**
     * Reads every value with optString. beginTime and endTime go through the setters' date
     * conversion, so they must hold numeric seconds.
     */
    public static Item parseItem(JSONObject jsonObject) throws JSONException {
        Item item = new Item();
        item.setBeginTime(jsonObject.optString("beginTime"));
        item.setCouponId(jsonObject.optString("couponId"));
        item.setCouponName(jsonObject.optString("couponName"));
        item.setEndTime(jsonObject.optString("endTime"));
        item.setStat(jsonObject.optString("stat"));
        item.setType(jsonObject.optString("type"));
        item.setUsableRange(jsonObject.optString("usableRange"));
        item.setValueDesc(jsonObject.optString("valueDesc"));
        item.setValue(jsonObject.optString("value"));
        return item;
    }
}

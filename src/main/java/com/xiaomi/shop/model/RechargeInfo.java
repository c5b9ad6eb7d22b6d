/*
 * Represents a recharge order (product, recharge name, price, status text and code, order id, add
 * time) as a read-only record and parses it from server responses. valueOfList reads the array
 * nested at data.data, and valueOf reads a single order from data. Both return null when
 * Tags.isJSONResultOK rejects the response. Only valueOf reads the numeric order_status; every
 * list entry is built with status 0.
 */
package com.xiaomi.shop.model;

import com.xiaomi.shop.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeInfo {

    private String mProductName;

    private String mRechargeName;

    /**
     * Stored as a double. getSellPriceStr formats it through Utils.Money.valueOf, while
     * getSellPriceValue returns it unchanged.
     */
    private double mSellPrice;

    private String mOrderStatusInfo;

    private String mOrderId;

    private String mAddTime;
    
    /**
     * Numeric status code. It is 0 for every entry built by valueOfList, because that path does
     * not read order_status.
     */
    private int mOrderStatus;

    public RechargeInfo(String productName, String rechargeName, double sellPrice,
            String orderStatusInfo, String orderId, String addTime, int orderStatus) {
        super();
        mProductName = productName;
        mRechargeName = rechargeName;
        mSellPrice = sellPrice;
        mOrderStatusInfo = orderStatusInfo;
        mOrderId = orderId;
        mAddTime = addTime;
        mOrderStatus = orderStatus;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getRechargeName() {
        return mRechargeName;
    }

    public String getSellPriceStr() {
        return Utils.Money.valueOf(mSellPrice);
    }

    public double getSellPriceValue() {
        return mSellPrice;
    }

    public String getOrderStatusInfo() {
        return mOrderStatusInfo;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getAddTime() {
        return mAddTime;
    }
    
    public int getOrderStatus() {
        return mOrderStatus;
    }

    /**
     * Returns null rather than an empty list when the response is rejected, so callers must check
     * for null. An accepted response with an empty array yields an empty list.
     */
    public static ArrayList<RechargeInfo> valueOfList(JSONObject json) throws JSONException {
        ArrayList<RechargeInfo> list = null;

        if (Tags.isJSONResultOK(json)) {
            //正确返回
            JSONObject dataJson = json.getJSONObject("data");
            if (dataJson != null) {
                JSONArray listJson = dataJson.getJSONArray("data");
                if (listJson != null) {
                    list = new ArrayList<RechargeInfo>();
                    final int length = listJson.length();
                    JSONObject one;
                    String productName;
                    String rechargeName;
                    double price;
                    String statusInfo;
                    String orderId;
                    String addTime;
                    for (int i = 0; i < length; i++) {
                        // getJSONObject throws JSONException on an element that is not an object,
                        // which aborts the whole list instead of skipping that entry.
                        one = listJson.getJSONObject(i);
                        if (one != null) {
                            productName = one.getString("product_name");
                            rechargeName = one.getString("recharge_name");
                            // optDouble gives NaN when sellprice is missing or not numeric. The
                            // string keys use getString and throw when absent, so a missing price
                            // alone does not fail the parse.
                            price = one.optDouble("sellprice");
                            statusInfo = one.getString("order_status_info");
                            orderId = one.getString("order_id");
                            addTime = one.getString("add_time");
                            list.add(new RechargeInfo(productName, rechargeName, price, statusInfo, orderId, addTime, 0));
                        }
                    }
                }
            }
        }

        return list;
    }
    
    public static RechargeInfo valueOf(JSONObject json) throws JSONException {
        RechargeInfo info = null;

        if (Tags.isJSONResultOK(json)) {
            //正确返回
            JSONObject one = json.getJSONObject("data");
            if (one != null) {
                String productName = one.getString("product_name");
                String rechargeName = one.getString("recharge_name");
                double price = one.optDouble("sellprice");
                String statusInfo = one.getString("order_status_info");
                String orderId = one.getString("order_id");
                String addTime = one.getString("add_time");
                // getInt throws JSONException when order_status is missing or not numeric, so a
                // single order requires this key even though list entries do not.
                int status = one.getInt("order_status");
                info = new RechargeInfo(productName, rechargeName, price, statusInfo, orderId, addTime, status);
            }
        }
        return info;
    }

}

/*
 * Reads one order list entry into a light summary, using opt reads throughout and sharing
 * Order.getStatusInfo for the status text. Products are reduced to their pictures. Deliveries are
 * split into two parallel lists of ids and statuses.
 */
package com.xiaomi.shop.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One order of the order list: its state, time, fee, consignee, product pictures and deliveries.
 */
public class OrderPreview {
    private String mOrderId;
    private int mOrderStatus;
    private String mOrderStatusString;
    private String mAddTime;
    /**
     * Kept as the string sent, unlike Order, which parses its fee to a double.
     */
    private String mFee;
    private String mConsignee;
    private ArrayList<Image> mImages = new ArrayList<Image>();
    /**
     * Filled in the same loop as mDeliverStatusList, one entry each per delivery. Index i of one
     * therefore matches index i of the other, and both always have the same size.
     */
    private ArrayList<String> mDeliverIdList = new ArrayList<String>();
    private ArrayList<Integer> mDeliverStatusList = new ArrayList<Integer>();

    /** Reads one entry of the order list's "list" array. */
    public static OrderPreview valueOf(JSONObject json) {
        OrderPreview order = new OrderPreview();
        order.mOrderId = json.optString("order_id");
        order.mOrderStatus = json.optInt("order_status");
        order.mOrderStatusString = Order.getStatusInfo(json);
        order.mAddTime = json.optString("add_time");
        order.mFee = json.optString("fee");
        order.mConsignee = json.optString("consignee");
        JSONArray products = json.optJSONArray("product");
        for (int i = 0; products != null && i < products.length(); i++) {
            // Only each product's picture is kept. A missing image_url gives an Image that is not
            // valid.
            order.mImages.add(new Image(products.optJSONObject(i).optString("image_url")));
        }
        JSONArray delivers = json.optJSONArray("deliver_list");
        for (int i = 0; delivers != null && i < delivers.length(); i++) {
            JSONObject deliver = delivers.optJSONObject(i);
            order.mDeliverIdList.add(deliver.optString("deliver_id"));
            // A missing deliver_status gives 0, which differs from the on-the-way value 1.
            order.mDeliverStatusList.add(deliver.optInt("deliver_status"));
        }
        return order;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }

    public String getOrderStatusString() {
        return mOrderStatusString;
    }

    public String getAddTime() {
        return mAddTime;
    }

    public String getFee() {
        return mFee;
    }

    public String getConsignee() {
        return mConsignee;
    }

    public ArrayList<Image> getImages() {
        return mImages;
    }

    public int getDeliverCount() {
        // Counts the delivery ids, which equals the number of statuses because both lists grow
        // together.
        return mDeliverIdList.size();
    }

    public ArrayList<String> getDeliverIdList() {
        return mDeliverIdList;
    }

    /** Each delivery's status; 1 means it is on its way and can be tracked. */
    public ArrayList<Integer> getDeliverStatusList() {
        return mDeliverStatusList;
    }
}

/*
 * Turns an order view reply's data object into an Order and its nested holders in one pass of
 * valueOf. Every field is read with an opt call, so a missing string becomes "", a missing number
 * 0, and a missing object or array leaves its part null or empty. Products are read by one helper
 * for the order and for each delivery alike. Status text comes from getStatusInfo, which
 * OrderPreview also calls. getExpressTraces stands apart and reads a separate express reply.
 */
package com.xiaomi.shop.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One order as the order view gives it: its state, fees, consignee or pickup point, invoice, the
 * actions it allows next, its products and its deliveries. Also reads delivery traces.
 */
public class Order {
    private String mOrderId;
    private int mOrderStatus;
    private String mOrderStatusInfo;
    private double mFee;
    private String mOriginalPrice;
    private String mShipmentExpense;
    private String mReducePrice;
    private String mDeliveryTime;
    private String mAddTime;
    private String mCloseTime;
    private String mPreSaleTime;
    private String mConsignee;
    private String mConsigneePhone;
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mConsigneeAddress;
    private String mInvoiceTypeName;
    private String mInvoiceTitle;
    private String mElecInvoice;
    private PickupInfo mPickupInfo;
    /**
     * Starts empty and is only ever appended to, so getNexts is never null, even when the reply
     * has no "nexts".
     */
    private ArrayList<String> mNexts = new ArrayList<String>();
    /**
     * Has no initializer, unlike the lists around it. valueOf always sets it through getProducts,
     * which returns a list even when there is no "product" array.
     */
    private ArrayList<ProductBrief> mProductList;
    private ArrayList<DeliverOrder> mDeliverOrderList = new ArrayList<DeliverOrder>();

    /** Where a pickup order is collected. */
    public static class PickupInfo {
        public String mPickupAddress;
        public String mPickupTel;
    }

    /** One product line of an order or a delivery. */
    public static class ProductBrief {
        public Image mProductImage;
        public String mProductName;
        public String mProductPrice;
        public String mProductCount;
        public String mTotalPrice;
    }

    /** One delivery of an order, with its courier and the products it carries. */
    public static class DeliverOrder {
        public String mDeliverId;
        public String mOrderStatusInfo;
        public OrderExpress mDeliveExpress;
        public ArrayList<ProductBrief> mDeliveProducts;
    }

    /** A delivery's courier, tracking number and traces. */
    public static class OrderExpress {
        public ArrayList<OrderExpressTrace> mTraces;
        public String mExpressId;
        public String mExpressName;
        public String mExpressSN;
        public boolean mIsShow;
        public String mUpdateTime;
    }

    /** One step of a delivery's way; mType tells a trace from the list's head row. */
    public static class OrderExpressTrace {
        public String mText;
        public String mTime;
        public String mType;
    }

    /** The traces of an express reply's "express_trace" array of {"text", "time"}, as listed. */
    public static ArrayList<OrderExpressTrace> getExpressTraces(JSONObject express) {
        ArrayList<OrderExpressTrace> traces = new ArrayList<OrderExpressTrace>();
        JSONArray array = express.optJSONArray("express_trace");
        // The null check sits in the loop condition, so a reply without "express_trace" gives an
        // empty list, not null. Traces keep the array's order because add appends.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            OrderExpressTrace trace = new OrderExpressTrace();
            trace.mText = json.optString("text");
            trace.mTime = json.optString("time");
            // Every trace read here gets this same type value.
            trace.mType = "express_list_type_default";
            traces.add(trace);
        }
        return traces;
    }

    /** Reads the "data" object of an order view reply. */
    public static Order valueOf(JSONObject json) {
        Order order = new Order();
        order.mOrderId = json.optString("order_id");
        // optInt gives 0 when "order_status" is absent, so a status of 0 cannot be told apart from
        // a missing one.
        order.mOrderStatus = json.optInt("order_status");
        order.mOrderStatusInfo = getStatusInfo(json);
        // Falls back to 0 when "fee" is missing or not numeric. A numeric string is parsed, so
        // "12.5" yields 12.5.
        order.mFee = json.optDouble("fee", 0);
        order.mOriginalPrice = json.optString("original_price");
        order.mShipmentExpense = json.optString("shipment_expense");
        order.mReducePrice = json.optString("reduce_price");
        order.mDeliveryTime = json.optString("delivery_time");
        order.mAddTime = json.optString("add_time");
        order.mCloseTime = json.optString("close_time");
        order.mPreSaleTime = json.optString("pre_sale_time");
        order.mConsignee = json.optString("consignee");
        // The consignee's phone comes from the order's own "tel". The pickup point's "tel" below
        // is read from the pickup object instead.
        order.mConsigneePhone = json.optString("tel");
        // Region fields arrive as objects, and only their "name" is kept. For example, "province":
        // {"name": "X"} yields "X", while a missing or non-object value yields "".
        order.mProvince = getName(json, "province");
        order.mCity = getName(json, "city");
        order.mDistrict = getName(json, "district");
        order.mConsigneeAddress = json.optString("address");
        order.mInvoiceTypeName = json.optString("invoice_type_name");
        order.mInvoiceTitle = json.optString("invoice_title");
        order.mElecInvoice = json.optString("elec_invoice");
        // mPickupInfo stays null unless the reply has this object. Once the object is present,
        // even empty, a PickupInfo is made with "" fields.
        JSONObject pickup = json.optJSONObject("pickup_info");
        if (pickup != null) {
            order.mPickupInfo = new PickupInfo();
            order.mPickupInfo.mPickupAddress = pickup.optString("address");
            order.mPickupInfo.mPickupTel = pickup.optString("tel");
        }
        JSONArray nexts = json.optJSONArray("nexts");
        // Each next action keeps its position in the array. optString converts entries that are
        // not strings to text.
        for (int i = 0; nexts != null && i < nexts.length(); i++) {
            order.mNexts.add(nexts.optString(i));
        }
        order.mProductList = getProducts(json);
        JSONArray delivers = json.optJSONArray("deliver_list");
        // Each delivery is read with the same getStatusInfo and getProducts as the order, so a
        // delivery's status and products use the same keys as the order's.
        for (int i = 0; delivers != null && i < delivers.length(); i++) {
            JSONObject d = delivers.optJSONObject(i);
            DeliverOrder deliver = new DeliverOrder();
            deliver.mDeliverId = d.optString("deliver_id");
            deliver.mOrderStatusInfo = getStatusInfo(d);
            JSONObject e = d.optJSONObject("express");
            // Only the courier's name and number are read here. The remaining OrderExpress fields
            // keep their defaults of null or false.
            if (e != null) {
                deliver.mDeliveExpress = new OrderExpress();
                deliver.mDeliveExpress.mExpressName = e.optString("express_name");
                deliver.mDeliveExpress.mExpressSN = e.optString("express_sn");
            }
            deliver.mDeliveProducts = getProducts(d);
            order.mDeliverOrderList.add(deliver);
        }
        return order;
    }

    /** The "info" of an "order_status_info" object, the state as the user reads it. */
    static String getStatusInfo(JSONObject json) {
        // Called with both order objects and delivery objects. An absent or non-object
        // "order_status_info" yields "" rather than null, so callers can show the result directly.
        JSONObject info = json.optJSONObject("order_status_info");
        return info == null ? "" : info.optString("info");
    }

    private static String getName(JSONObject json, String key) {
        JSONObject region = json.optJSONObject(key);
        return region == null ? "" : region.optString("name");
    }

    /**
     * Builds one ProductBrief per "product" element and always wraps image_url in an Image, which
     * is not valid when the URL is missing. Prices and counts stay the strings sent: total_price
     * is read as given, never computed from price times product_count.
     */
    private static ArrayList<ProductBrief> getProducts(JSONObject json) {
        ArrayList<ProductBrief> products = new ArrayList<ProductBrief>();
        JSONArray array = json.optJSONArray("product");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            ProductBrief product = new ProductBrief();
            product.mProductImage = new Image(p.optString("image_url"));
            product.mProductName = p.optString("product_name");
            product.mProductPrice = p.optString("price");
            product.mProductCount = p.optString("product_count");
            product.mTotalPrice = p.optString("total_price");
            products.add(product);
        }
        return products;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }

    public String getOrderStatusInfo() {
        return mOrderStatusInfo;
    }

    /**
     * The only amount kept as a number. The other prices remain strings exactly as the server
     * formats them.
     */
    public double getFee() {
        return mFee;
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public String getShipmentExpense() {
        return mShipmentExpense;
    }

    public String getReducePrice() {
        return mReducePrice;
    }

    public String getDeliveryTime() {
        return mDeliveryTime;
    }

    public String getAddTime() {
        return mAddTime;
    }

    public String getCloseTime() {
        return mCloseTime;
    }

    public String getPreSaleTime() {
        return mPreSaleTime;
    }

    public String getConsignee() {
        return mConsignee;
    }

    public String getConsigneePhone() {
        return mConsigneePhone;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getConsigneeAddress() {
        return mConsigneeAddress;
    }

    public String getInvoiceTypeName() {
        return mInvoiceTypeName;
    }

    public String getInvoiceTitle() {
        return mInvoiceTitle;
    }

    public String getElecInvoice() {
        return mElecInvoice;
    }

    /** Null when the order is delivered rather than picked up. */
    public PickupInfo getPickupInfo() {
        return mPickupInfo;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes are seen by this Order. The same
     * holds for the product and delivery lists below.
     */
    public ArrayList<String> getNexts() {
        return mNexts;
    }

    public ArrayList<ProductBrief> getProductList() {
        return mProductList;
    }

    public ArrayList<DeliverOrder> getDeliverOrderList() {
        return mDeliverOrderList;
    }
}

/*
 * Holds the checkout choices as plain strings. Each field is null until its setter is called. The
 * setters store what they are given without checks, and the getters return those same references,
 * so a caller must fill the form before reading it back to build the order.
 */
package com.xiaomi.shop.model;

/**
 * The choices made on the checkout form, sent with the order.
 */
public class CheckoutFormInfo {
    /**
     * No field here is parsed or validated, so null, an empty string and any other text all pass
     * through unchanged. A caller that needs an id must check it itself.
     */
    private String mAddressId;
    private String mPayId;
    private String mPickupId;
    private String mShipmentId;
    private String mBestTimeId;
    private String mInvoiceType;
    private String mInvoiceTitle;
    /**
     * Coupon type and coupon code are set independently. Changing one neither clears nor checks
     * the other, so a caller that switches coupon type must also reset the code if the old one no
     * longer applies.
     */
    private String mCouponType;
    private String mCouponCode;
    private String mMihomeBuyId;

    public String getAddressId() {
        return mAddressId;
    }

    public void setAddressId(String addressId) {
        mAddressId = addressId;
    }

    public String getPayId() {
        return mPayId;
    }

    public void setPayId(String payId) {
        mPayId = payId;
    }

    public String getPickupId() {
        return mPickupId;
    }

    public void setPickupId(String pickupId) {
        mPickupId = pickupId;
    }

    public String getShipmentId() {
        return mShipmentId;
    }

    public void setShipmentId(String shipmentId) {
        mShipmentId = shipmentId;
    }

    public String getBestTimeId() {
        return mBestTimeId;
    }

    public void setBestTimeId(String bestTimeId) {
        mBestTimeId = bestTimeId;
    }

    public String getInvoiceType() {
        return mInvoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        mInvoiceType = invoiceType;
    }

    public String getInvoiceTitle() {
        return mInvoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        mInvoiceTitle = invoiceTitle;
    }

    public String getCouponType() {
        return mCouponType;
    }

    public void setCouponType(String couponType) {
        mCouponType = couponType;
    }

    public String getCouponCode() {
        return mCouponCode;
    }

    public void setCouponCode(String couponCode) {
        mCouponCode = couponCode;
    }

    /** The store the order is picked up at; this form sets none. */
    public String getMihomeBuyId() {
        return mMihomeBuyId;
    }
}

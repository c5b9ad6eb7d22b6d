/*
 * Runs the checkout screen: it loads the order form from the server, shows the address, the
 * payment, shipment, delivery-time and invoice choices as radio groups, the cart lines and a price
 * summary, and submits the order. onCreate starts the checkout loader. Its result is cleared and
 * redrawn by setFormData, which hands each choice list to setFormRow and from there to
 * addRadioButtons. The current choice of each group is kept in mFormDefaultValue, so a reload
 * after a coupon or address change selects the same options again. Picking a payment reloads the
 * shipment list and recomputes the total. Submitting first collects and validates the form in
 * getFormData, then posts it through a RequestLoader and opens the payment screen on success.
 */
package com.xiaomi.padshop.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.loader.CheckoutLoader;
import com.xiaomi.shop.loader.RegionPaymentLoader;
import com.xiaomi.shop.loader.RequestLoader;
import com.xiaomi.shop.model.CheckoutFormInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GROUP_PAYMENT : radiobutton is payment list
 * GROUP_SHIPMENT : radiobutton is shipment list
 * GROUP_DELIVEERTIME : radiobutton is deliver time list
 * GROUP_INVOICE : radiobutton is invoice list
 */
public class CheckoutActivity extends BaseDialogActivity implements
        LoaderManager.LoaderCallbacks<CheckoutLoader.Result>,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * onActivityResult matches this code to read the chosen coupon id and type from the result
     * extras and reload the form.
     */
    public final static int COUPON_REQUEST_CODE = 10001;

    /**
     * Loader ids for the initial form, the payment-dependent shipment list and the order submit;
     * ids 1 and 2 use their own callback objects, not this activity.
     */
    private final static int LOADER_CHECKOUT = 0;
    private final static int LOADER_REGION_PAYMENT = 1;
    private final static int LOADER_SUBMIT = 2;

    /**
     * Hidden in onCreate and made visible only after a successful form load, so a failed load
     * never shows empty fields.
     */
    private View mCheckoutInfoContainer;
    private View mCheckoutHintContainer;
    private TextView mCheckoutHint;

    private TextView mAddressUp; /* text of consignee and phone number */
    private TextView mAddressMiddle; /* text of provice/city/county */
    private TextView mAddressBottom; /* text of address/zipcode */

    private ViewGroup mCheckoutAddressEmpty;
    private RadioGroup mPaymentGroup;
    private RadioGroup mShipmentGroup;
    private RadioGroup mDelivertimeGroup;
    private RadioGroup mInvoiceGroup;

    private ViewGroup mInvoiceTitleBg;
    private EditText mInvoiceTitle;
    private TextView mElecInvoideTipsText;

    private LinearLayout mCartListContainer;

    /**
     * Besides being clickable, its tag carries the selected address id, or "0" when the response
     * has no address; getFormData reads it to block submission.
     */
    private View mAddress;
    /**
     * Stays hidden until the first successful load, as the price summary has no values before
     * that.
     */
    private View mBottomArea;
    private TextView mCheckPriceinall;
    private TextView mCheckShipFee;
    private TextView mCheckSaleFee;
    private TextView mCheckSaleText;
    private TextView mCheckTotalFee;
    private View mUseCouponView;

    private EmptyLoadingView mLoadingView;

    /**
     * Null until the first onCreateLoader for LOADER_CHECKOUT; onActivityResult ignores address
     * results while it is still null.
     */
    private CheckoutLoader mLoader;
    /**
     * Assigned inside submitTask.onCreateLoader, so it is only usable after
     * initLoader(LOADER_SUBMIT) has created the loader.
     */
    private RequestLoader mLoaderSubmit;
    /**
     * Created lazily by getFormData and reused on later submits, so fields not set on a later call
     * keep earlier values.
     */
    private CheckoutFormInfo mFormInfo;
    // district id of the current address
    private String mRegionId;

    /**
     * Null until the coupon screen returns a code; passed both to each new CheckoutLoader and to
     * the submit request.
     */
    private String mCouponCode;
    private String mCouponType;

    /**
     * Activity discount from the last form load; subtracted again when a payment change recomputes
     * the total.
     */
    private double mActivityPrice;

    /**
     * Coupon discount from the last form load, used the same way as the activity discount.
     */
    private double mCouponPrice;

    /**
     * Shipping fee from the last form load; the payment-change path shows a newer fee without
     * updating this field.
     */
    private double mShipPrice;

    /**
     * Goods total from the last form load, the base of the recomputed total after a payment
     * change.
     */
    private double mGoodPrice;

    // personal info part
    private static final int GROUP_PAYMENT = 1;
    /**
     * Keys into mFormDefaultValue; INVOICE_TITLE is not a radio group but the last invoice title
     * the user entered.
     */
    private static final int GROUP_SHIPMENT = 2;
    private static final int GROUP_DELIVEERTIME = 3;
    private static final int GROUP_INVOICE = 4;
    private static final int INVOICE_TITLE = 5;

    /**
     * Row keys read from the form response in this order; setFormData stops at the first row that
     * is missing or empty, so rows after it are not rebuilt.
     */
    private static final String[] mRowTitles = {
            "paylist",
            "shipmentlist",
            "delivertime",
            "invoice",
    };
    /**
     * Current selection per group key, filled from server flags and user taps; nothing in this
     * class clears it, so choices survive reloads within one activity.
     */
    private HashMap<Integer, String> mFormDefaultValue = new HashMap<Integer, String>();

    public static void launch(BaseActivity activity) {
        activity.startActivity(new Intent(activity, CheckoutActivity.class));
    }

    /**
     * Address id from the last response, handed to the address list so it can mark the current
     * entry.
     */
    private String mAddressId;
    /**
     * Taken from the optional "eaddress" object; keeps its old value when a later response lacks
     * that object.
     */
    private boolean isEvent;
    /**
     * Chooses which add-address screen the empty-address row opens, and is also passed to the
     * address list.
     */
    private boolean allowAddAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_activity);
        setDialogHeader(R.string.product_shopping_cart, R.string.title_ordersubmit, R.string.order_submit_button_submit);
        mCheckoutInfoContainer = (View) findViewById(R.id.checkout_info_container);
        mCheckoutInfoContainer.setVisibility(View.GONE);
        mCheckoutHintContainer = findViewById(R.id.checkout_hint_container);
        mCheckoutHint = (TextView) findViewById(R.id.checkout_hint);
        mAddressUp = (TextView) findViewById(R.id.checkout_address_up);
        mAddressMiddle = (TextView) findViewById(R.id.checkout_address_middle);
        mAddressBottom = (TextView) findViewById(R.id.checkout_address_bottom);
        mLoadingView = (EmptyLoadingView) findViewById(R.id.loading);
        mPaymentGroup = (RadioGroup) findViewById(R.id.checkout_form_radiogroup_payment);
        mPaymentGroup.setOnCheckedChangeListener(this);
        mShipmentGroup = (RadioGroup) findViewById(R.id.checkout_form_radiogroup_shipment);
        mShipmentGroup.setOnCheckedChangeListener(this);
        mDelivertimeGroup = (RadioGroup) findViewById(R.id.checkout_form_radiogroup_delivertime);
        mDelivertimeGroup.setOnCheckedChangeListener(this);
        mInvoiceGroup = (RadioGroup) findViewById(R.id.checkout_form_radiogroup_invoice);
        mInvoiceGroup.setOnCheckedChangeListener(this);
        mInvoiceTitle = (EditText) findViewById(R.id.checkout_form_invoice_title);
        mInvoiceTitleBg = (ViewGroup) findViewById(R.id.checkout_form_invoice_title_bg);
        mElecInvoideTipsText = (TextView) findViewById(R.id.elec_invoice_tips_text);
        mElecInvoideTipsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mElecInvoideTipsText.setVisibility(View.GONE);
        mElecInvoideTipsText.setOnClickListener(this);

        mCartListContainer = (LinearLayout) findViewById(R.id.checkout_goods_list_container);

        mAddress = (View) findViewById(R.id.checkout_address);
        mBottomArea = (View) findViewById(R.id.bottomArea);
        mBottomArea.setVisibility(View.GONE);
        mCheckPriceinall = (TextView) findViewById(R.id.summary_price);
        mCheckShipFee = (TextView) findViewById(R.id.summary_shipfee);
        mCheckSaleText = (TextView) findViewById(R.id.checkout_sale_text);
        mCheckSaleFee = (TextView) findViewById(R.id.summary_salefee);
        mCheckTotalFee = (TextView) findViewById(R.id.summary_total);

        mAddress.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);
        headerLeftBtn.setOnClickListener(this);

        mCheckoutAddressEmpty = (ViewGroup) findViewById(R.id.checkout_address_empty);
        mCheckoutAddressEmpty.setVisibility(View.GONE);
        mCheckoutAddressEmpty.setOnClickListener(this);
        mUseCouponView = findViewById(R.id.checkout_use_coupon);
        mUseCouponView.setOnClickListener(this);

        // Null args means no address id is set, so the loader requests the form for whatever
        // address the server picks.
        getLoaderManager().initLoader(LOADER_CHECKOUT, null, this);
    }

    @Override
    public Loader<CheckoutLoader.Result> onCreateLoader(int id, Bundle args) {
        Loader<CheckoutLoader.Result> loader = null;
        if (id == LOADER_CHECKOUT) {
            mLoader = new CheckoutLoader(this, "");
            mLoader.setCouponCode(mCouponCode);
            mLoader.setCouponType(mCouponType);
            if (args != null) {
                String addressId = args.getString("address_id");
                mLoader.setAddressId(addressId);
            }
            mLoader.setProgressNotifiable(mLoadingView);
            loader = mLoader;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<CheckoutLoader.Result> loader, CheckoutLoader.Result data) {

        // Failure covers a null body, an empty object, or a body that Tags.isJSONResultOK rejects.
        if (data.json == null || data.json.length() == 0 || !Tags.isJSONResultOK(data.json)) {
            String description = (data.json == null ? null : data.json.optString("description"));
            if (TextUtils.isEmpty(description)) {
                description = getString(R.string.data_error);
            }
            ToastUtil.show(this, description);
            finish();
            return;
        }
        getLoaderManager().destroyLoader(LOADER_CHECKOUT);
        mCheckoutInfoContainer.setVisibility(View.VISIBLE);
        removeFormData();
        mBottomArea.setVisibility(View.VISIBLE);
        setFormData(data.json);
    }

    @Override
    public void onLoaderReset(Loader<CheckoutLoader.Result> loader) {

    }

    /**
     * Empties the address texts and all four radio groups; the cart list is cleared separately
     * inside setFormData.
     */
    private void removeFormData() {
        mAddress.setTag("");
        mAddressUp.setText("");
        mAddressMiddle.setText("");
        mAddressBottom.setText("");
        mPaymentGroup.removeAllViews();
        mShipmentGroup.removeAllViews();
        mInvoiceGroup.removeAllViews();
        mDelivertimeGroup.removeAllViews();
    }

    /**
     * Fills every part of the screen from the response's "data" object: address, choice rows, cart
     * list, prices and tip. A JSONException, such as a missing "data" object, shows a toast and
     * leaves the parts drawn before the failure in place.
     */
    private void setFormData(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");
            JSONObject eaddress = data.optJSONObject("eaddress");
            allowAddAddress = data.optBoolean("allowAddAddress", false);
            if (eaddress != null) {
                isEvent = eaddress.optBoolean("is_event", false);
            }
            // address part
            JSONObject address = data.optJSONObject("address");
            // A present address fills the three address lines and records the district id; an
            // absent one shows the empty-address row instead.
            if (address != null) {
                if (address == null || address.length() == 0) {
                } else {
                    mAddressId = address.optString("address_id");
                    mAddress.setTag(mAddressId);

                    String tel = address.optString("tel");
                    mAddressUp.setText(getResources().getString(
                            R.string.address_title,
                            address.optString("consignee"),
                            Utils.PhoneFormat.valueOf(tel)));
                    mAddressMiddle.setText(getResources().getString(
                            R.string.address_area,
                            address.optJSONObject("province").optString("name"),
                            address.optJSONObject("city").optString("name"),
                            address.optJSONObject("district").optString("name")));
                    // The district id becomes mRegionId, which the payment-change loader sends
                    // with the pay id.
                    mRegionId = address.optJSONObject("district").optString("id");
                    mAddressBottom.setText(getResources().getString(
                            R.string.address_location,
                            address.optString("address"),
                            address.optString("zipcode")));
                }
                mCheckoutAddressEmpty.setVisibility(View.GONE);
                mAddress.setVisibility(View.VISIBLE);
            } else {
                // "0" is the marker getFormData checks to refuse submission without an address.
                mAddress.setTag("0");
                mCheckoutAddressEmpty.setVisibility(View.VISIBLE);
                mAddress.setVisibility(View.GONE);
            }

            // invoice part
            String elec_invoice_tips_url = data.optString("elec_invoice_tips_url");
            if (!TextUtils.isEmpty(elec_invoice_tips_url)) {
                mElecInvoideTipsText.setTag(elec_invoice_tips_url);
            }
            for (int i = 0; i < mRowTitles.length; i++) {
                String rowName = mRowTitles[i];
                JSONArray rowInfo = data.optJSONArray(rowName);
                if (rowInfo == null || rowInfo.length() == 0) {
                    break;
                }
                setFormRow(rowName, rowInfo);
            }
            // Restores the title entered before the reload; setText treats a null value as empty
            // text, so the first load shows an empty field.
            mInvoiceTitle.setText(getDefaultValue(INVOICE_TITLE));

            // cart list part
            mCartListContainer.removeAllViews();
            JSONObject cartListJSON = data.optJSONObject("cartlist");
            if (cartListJSON != null) {
                // This first row uses the item layout without setting any text, so it shows only
                // what the layout itself contains, above the item rows.
                View cartListTitleView = LayoutInflater.from(this).inflate(
                        R.layout.checkout_cart_item, null, false);
                mCartListContainer.addView(cartListTitleView);
                JSONArray itemsArray = cartListJSON.optJSONArray("items");
                if (itemsArray == null || itemsArray.length() == 0) {
                } else {
                    for (int i = 0; i < itemsArray.length(); i++) {
                        View cartItemView = LayoutInflater.from(this).inflate(
                                R.layout.checkout_cart_item, null, false);

                        JSONObject item = (JSONObject) itemsArray.get(i);
                        ((TextView) cartItemView.findViewById(R.id.checkout_cart_item_name))
                                .setText(item.optString("product_name"));
                        ((TextView) cartItemView.findViewById(R.id.checkout_cart_item_single_price))
                                .setText(item.optString("salePrice"));
                        ((TextView) cartItemView.findViewById(R.id.checkout_cart_item_count))
                                .setText(item.optString("num"));
                        ((TextView) cartItemView.findViewById(R.id.checkout_cart_item_total_price))
                                .setText(item.optString("subtotal"));

                        mCartListContainer.addView(cartItemView);
                    }
                }
            }

            // payment
            mCheckPriceinall.setText(getString(R.string.xx_yuan, data.optString("productMoney")));

            mCouponPrice = data.optDouble("couponDiscountMoney");
            mActivityPrice = data.optDouble("activityDiscountMoney");
            // Hides the discount row only when both discounts are exactly zero.
            if (mCouponPrice == 0 && mActivityPrice == 0) {
                mCheckSaleFee.setVisibility(View.GONE);
                mCheckSaleText.setVisibility(View.GONE);
            } else {
                // The two discounts are summed before formatting, e.g. coupon 10 and activity 5
                // give 15.0.
                mCheckSaleFee.setText(getString(R.string.xx_yuan, (mCouponPrice + mActivityPrice)));
                mCheckSaleFee.setVisibility(View.VISIBLE);
                mCheckSaleText.setVisibility(View.VISIBLE);
            }

            mGoodPrice = data.optDouble("productMoney");
            // freight
            mShipPrice = data.optDouble("shipment");
            mCheckShipFee.setText(getString(R.string.xx_yuan, data.optString("shipment")));

            // The server's own total is shown as received; only the payment-change path recomputes
            // it locally.
            mCheckTotalFee.setText(getString(R.string.xx_yuan, data.opt("amount")));

            // A non-empty "tip" shows the hint bar, an empty or missing one hides it.
            String tip = data.optString("tip");
            if (TextUtils.isEmpty(tip)) {
                mCheckoutHintContainer.setVisibility(View.GONE);
            } else {
                mCheckoutHintContainer.setVisibility(View.VISIBLE);
                mCheckoutHint.setText(tip);
            }
        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.checkout_set_form_data_exception), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Fill the form info with right part
     *
     * @return true if the form is complete
     */
    private boolean getFormData() {
        // Returns false, after a toast, when no address is set or invoice type "2" has an empty
        // title. Otherwise it copies the address, invoice, payment, shipment, delivery time and
        // coupon into mFormInfo and returns true. It also saves the invoice title, so a later
        // reload can restore it.
        boolean result = false;

        if (mFormInfo == null) {
            mFormInfo = new CheckoutFormInfo();
        }

        String addressId = mAddress.getTag().toString();
        if (TextUtils.equals(addressId, "0")) {
            Toast.makeText(this, R.string.checkout_form_address_empty, Toast.LENGTH_SHORT).show();
        } else {
            mFormInfo.setAddressId(addressId);

            // Expects a checked invoice button; addRadioButtons checks one whenever it added at
            // least one button.
            int checkedId = mInvoiceGroup.getCheckedRadioButtonId();
            RadioButton button = (RadioButton) mInvoiceGroup.findViewById(checkedId);
            String invoiceType = button.getTag().toString();
            mFormInfo.setInvoiceType(invoiceType);
            String invoiceTitle = "";
            // Type "2" is the same value onCheckedChanged uses to show the title field.
            if (invoiceType.equals("2")) {
                // this invoice type needs a title
                invoiceTitle = mInvoiceTitle.getText().toString();
                if (TextUtils.isEmpty(invoiceTitle)) {
                    Toast.makeText(this, R.string.checkout_form_invoice_title_input_pleases, Toast.LENGTH_SHORT)
                            .show();
                    return result;
                }
                invoiceTitle = mInvoiceTitle.getText().toString();
                mFormInfo.setInvoiceTitle(invoiceTitle);
            } else {
                mFormInfo.setInvoiceTitle(invoiceTitle);
            }
            // Non-title types store an empty string, so a later reload shows an empty title field.
            setDefaultValue(INVOICE_TITLE, invoiceTitle);

            checkedId = mPaymentGroup.getCheckedRadioButtonId();
            button = (RadioButton) mPaymentGroup.findViewById(checkedId);
            // Both tags come from setPayment: the pickup id is the entry's home_id for pay id "6"
            // and "0" for every other payment.
            String payId = button.getTag(R.id.tag_checkout_pay_id).toString();
            String pickupId = button.getTag(R.id.tag_checkout_pickup_id).toString();
            mFormInfo.setPayId(payId);
            mFormInfo.setPickupId(pickupId);
            checkedId = mShipmentGroup.getCheckedRadioButtonId();
            button = (RadioButton) mShipmentGroup.findViewById(checkedId);
            // When no shipment button is checked, no id is written and mFormInfo keeps any
            // shipment id from an earlier submit.
            Object shipmentId = null;
            if (button != null) {
                shipmentId = button.getTag(R.id.tag_checkout_shipment_id);
            }
            if (shipmentId != null) {
                mFormInfo.setShipmentId(shipmentId.toString());
            }
            checkedId = mDelivertimeGroup.getCheckedRadioButtonId();
            button = (RadioButton) mDelivertimeGroup.findViewById(checkedId);
            // Delivery-time buttons carry their value as a plain tag, not a keyed one.
            mFormInfo.setBestTimeId(button.getTag().toString());
            mFormInfo.setCouponCode(mCouponCode);
            mFormInfo.setCouponType(mCouponType);
            result = true;
        }
        return result;
    }

    private void setFormRow(String rowName, JSONArray rowInfo) {
        // Routes one row to its builder. The payment listener is detached during the rebuild, so
        // the setChecked calls in addRadioButtons do not reach onCheckedChanged and start a
        // payment reload. The other groups keep their listener, and onCheckedChanged then only
        // records the choice. A JSONException is logged and that row may be left without buttons.
        try {
            if (rowName.equals("paylist")) {
                mPaymentGroup.setOnCheckedChangeListener(null);
                setPayment(rowInfo);
                mPaymentGroup.setOnCheckedChangeListener(this);
            } else if (rowName.equals("shipmentlist")) {
                setShipment(rowInfo);
            } else if (rowName.equals("delivertime")) {
                setDelivertime(rowInfo);
            } else if (rowName.equals("invoice")) {
                setInvoice(rowInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPayment(JSONArray rowInfo) throws JSONException {
        // Builds one button per payment entry, except pay id "6", which expands into one button
        // per element of its "list", titled like "brief(name)". Each button is keyed
        // payId_pickupId, e.g. pay 6 with home 12 gives "6_12" and pay 1 gives "1_0". An earlier
        // choice is kept if it is still offered; otherwise the last entry flagged checked becomes
        // the default, or null, which makes addRadioButtons check the first button.
        ArrayList<RadioButtonInfo> radioItems = new ArrayList<RadioButtonInfo>();
        boolean isDefaultChecked = false;
        String defaultPayId = getDefaultValue(GROUP_PAYMENT);
        String lastSelectedValue = null;
        for (int i = 0; i < rowInfo.length(); i++) {
            JSONObject item = rowInfo.getJSONObject(i);

            String payId = item.optString("pay_id");
            String radioTitle = item.optString("brief");
            if (TextUtils.equals(payId, "6")) {
                JSONArray list = item.getJSONArray("list");
                for (int j = 0; j < list.length(); j++) {
                    JSONObject json = list.getJSONObject(j);
                    RadioButtonInfo button = new RadioButtonInfo();
                    button.mTitle = String.format("%s(%s)", radioTitle, json.optString("name"));
                    String homeId = json.optString("home_id");
                    button.addTag(R.id.tag_checkout_pay_id, payId);
                    button.addTag(R.id.tag_checkout_pickup_id, homeId);
                    radioItems.add(button);
                    String tag = String.format("%1$s_%2$s", payId, homeId);
                    if (!isDefaultChecked && defaultPayId != null) {
                        if (defaultPayId.equals(tag)) {
                            isDefaultChecked = true;
                        }
                    }
                    // set the default select value
                    boolean checked = json.optBoolean("checked");
                    if (checked) {
                        lastSelectedValue = tag;
                    }
                }
            } else {
                RadioButtonInfo button = new RadioButtonInfo();
                button.mTitle = radioTitle;
                button.addTag(R.id.tag_checkout_pay_id, payId);
                button.addTag(R.id.tag_checkout_pickup_id, "0");
                radioItems.add(button);
                String tag = String.format("%1$s_%2$s", payId, "0");
                if (!isDefaultChecked && defaultPayId != null) {
                    if (defaultPayId.equals(tag)) {
                        isDefaultChecked = true;
                    }
                }
                // set the default select value
                boolean checked = item.optBoolean("checked");
                if (checked) {
                    lastSelectedValue = tag;
                }
            }

        }
        // Example: saved "2_0" with entries "1_0" (checked) and "2_0" keeps "2_0"; saved "3_0" is
        // not offered, so the default becomes "1_0".
        if (!isDefaultChecked) {
            setDefaultValue(GROUP_PAYMENT, lastSelectedValue);
        }
        addRadioButtons(mPaymentGroup, radioItems, getDefaultValue(GROUP_PAYMENT));
    }

    private void setShipment(JSONArray rowInfo) throws JSONException {
        // Works like setPayment, keyed by the plain shipment_id. The payment-change callback
        // reuses it to rebuild the shipment group, so an earlier shipment choice survives a
        // payment change when it is still offered.
        ArrayList<RadioButtonInfo> radioItems = new ArrayList<RadioButtonInfo>();
        boolean isDefaultChecked = false;
        String defaultShipmentId = getDefaultValue(GROUP_SHIPMENT);
        String lastSelectedValue = null;
        for (int i = 0; i < rowInfo.length(); i++) {
            JSONObject item = rowInfo.getJSONObject(i);

            String shipmentId = item.optString("shipment_id");
            RadioButtonInfo button = new RadioButtonInfo();
            button.mTitle = item.optString("brief");
            button.addTag(R.id.tag_checkout_shipment_id, shipmentId);

            radioItems.add(button);

            if (!isDefaultChecked && defaultShipmentId != null) {
                if (defaultShipmentId.equals(shipmentId)) {
                    isDefaultChecked = true;
                }
            }
            // set the default select value
            boolean checked = item.optBoolean("checked");
            if (checked) {
                lastSelectedValue = shipmentId;
            }
        }
        if (!isDefaultChecked) {
            setDefaultValue(GROUP_SHIPMENT, lastSelectedValue);
        }
        addRadioButtons(mShipmentGroup, radioItems, getDefaultValue(GROUP_SHIPMENT));
    }

    private void setDelivertime(JSONArray rowInfo) throws JSONException {
        // There is no server "checked" flag here, so only the saved choice matters; with none
        // saved, addRadioButtons checks the first button.
        ArrayList<RadioButtonInfo> radioItems = new ArrayList<RadioButtonInfo>();
        for (int i = 0; i < rowInfo.length(); i++) {
            RadioButtonInfo button = new RadioButtonInfo();
            JSONObject item = rowInfo.optJSONObject(i);
            button.mTitle = item.optString("desc");
            button.mTag = item.optString("value");
            radioItems.add(button);
        }
        addRadioButtons(mDelivertimeGroup, radioItems, getDefaultValue(GROUP_DELIVEERTIME));
    }

    private void setInvoice(JSONArray rowInfo) throws JSONException {
        // Unlike payment and shipment, an entry flagged "checked" by the server replaces the saved
        // choice on every load. getBoolean throws when "checked" is missing, which ends the loop
        // before any button is added.
        ArrayList<RadioButtonInfo> radioItems = new ArrayList<RadioButtonInfo>();
        for (int i = 0; i < rowInfo.length(); i++) {
            RadioButtonInfo button = new RadioButtonInfo();
            JSONObject item = rowInfo.getJSONObject(i);
            button.mTitle = item.optString("desc");
            button.mTag = item.optString("value");
            radioItems.add(button);
            boolean checked = item.getBoolean("checked");
            if (checked) {
                setDefaultValue(GROUP_INVOICE, button.mTag);
            }
        }
        addRadioButtons(mInvoiceGroup, radioItems, getDefaultValue(GROUP_INVOICE));
        // Also restores the saved invoice title, as setFormData does again after the rows.
        mInvoiceTitle.setText(getDefaultValue(INVOICE_TITLE));
    }

    /**
     * Adds one styled button per item. The first button is checked when defaultVal is null, the
     * matching one otherwise, and the first when nothing matches. The value compared per group is
     * payId_pickupId for payment, the shipment id for shipment, and the plain tag for the rest.
     */
    private void addRadioButtons(RadioGroup group, ArrayList<RadioButtonInfo> items, String defaultVal) {
        RadioButton defaultBtn = null;
        // Counts buttons only to keep the first one as the fallback choice.
        int id = 0;
        int margin = (int) ShopApp.getContext().getResources().getDimension(R.dimen.checkout_choice_margin);
        int padding = (int) ShopApp.getContext().getResources()
                .getDimension(R.dimen.checkout_choice_padding_left_right);
        float textSize = ShopApp.getContext().getResources().getDimension(R.dimen.text_ordinary);
        ColorStateList textColor = ShopApp.getContext().getResources()
                .getColorStateList(R.color.checkout_clickable_text);
        ColorDrawable buttonDrawable = new ColorDrawable(Color.TRANSPARENT);
        for (RadioButtonInfo item : items) {
            RadioButton button = new RadioButton(this);
            if (id == 0) {
                defaultBtn = button;
            }
            button.setText(item.mTitle);
            // Delivery-time and invoice items carry one plain tag, while payment and shipment
            // items carry keyed tags that getFormData reads by id.
            if (item.mTags.size() == 0) {
                button.setTag(item.mTag);
            } else {
                for (int i = 0; i < item.mTags.size(); i++) {
                    RadioButtonInfo.Tag tag = item.mTags.get(i);
                    button.setTag(tag.key, tag.value);
                }
            }

            button.setBackgroundResource(R.drawable.btn_box);
            button.setPadding(padding, 0, padding, 0);
            // The transparent drawable hides the radio circle, so the btn_box background shows the
            // state alone.
            button.setButtonDrawable(buttonDrawable);
            button.setTextColor(textColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            RadioGroup.LayoutParams itemLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(R.dimen.checkout_choice_h));
            group.addView(button, itemLayoutParams);

            String value;
            if (group == mPaymentGroup) {
                value = String.format("%1$s_%2$s", button.getTag(R.id.tag_checkout_pay_id),
                        button.getTag(R.id.tag_checkout_pickup_id));
            } else if (group == mShipmentGroup) {
                value = button.getTag(R.id.tag_checkout_shipment_id).toString();
            } else {
                value = button.getTag().toString();
            }

            // With no default, the first button is checked; the call repeats on each item but has
            // no further effect.
            if (defaultVal == null) {
                defaultBtn.setChecked(true);
            } else if (TextUtils.equals(value, defaultVal)) {
                button.setChecked(true);
            }

            id++;
        }
        // Looks the checked id up among the group's current children; no match means no default
        // was offered, so the first button is checked, e.g. default "9" against values "1" and "2"
        // checks "1".
        if (group.findViewById(group.getCheckedRadioButtonId()) == null && defaultBtn != null) {
            defaultBtn.setChecked(true);
        }
    }

    /**
     * Describes one button before it exists: its label and either a single plain tag or a list of
     * keyed tags, which addRadioButtons applies with setTag(key, value).
     */
    class RadioButtonInfo {

        public String mTitle;

        public String mTag;

        public ArrayList<Tag> mTags = new ArrayList<Tag>();

        public void addTag(int key, String value) {
            Tag tag = new Tag();
            tag.key = key;
            tag.value = value;
            mTags.add(tag);
        }

        class Tag {
            public int key;
            public String value;
        }
    }

    /**
     * Returns null for a group that has no saved choice yet, which addRadioButtons treats as
     * "check the first button".
     */
    private String getDefaultValue(int mode) {
        String ret = mFormDefaultValue.get(mode);
        return ret;
    }

    private void setDefaultValue(int mode, String value) {
        mFormDefaultValue.put(mode, value);
    }

    /**
     * Shows the title field with focus and keyboard, or hides it and closes the keyboard.
     */
    private void displayInvoiceTitle(boolean isShow) {
        int visible = isShow ? View.VISIBLE : View.GONE;
        if (isShow) {
            showInput(true);
        } else {
            showInput(false);
        }
        mInvoiceTitleBg.setVisibility(visible);
    }

    /**
     * Turning focusability off keeps the hidden field from taking focus, and the keyboard is
     * hidden through the field's window token.
     */
    public void showInput(boolean focusable) {
        if (focusable) {
            mInvoiceTitle.setFocusable(true);
            mInvoiceTitle.setFocusableInTouchMode(true);
            mInvoiceTitle.requestFocus();
            Utils.SoftInput.show(mInvoiceTitle.getContext(), mInvoiceTitle);
        } else {
            mInvoiceTitle.setFocusable(false);
            mInvoiceTitle.setFocusableInTouchMode(false);
            Utils.SoftInput.hide(mInvoiceTitle.getContext(), mInvoiceTitle.getWindowToken());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkout_address_empty:
                // Which add screen opens depends on the allowAddAddress flag from the last
                // response.
                if (allowAddAddress) {
                    AddressTvActivity.launch(this);
                } else {
                    AddressEditActivity.launch(this);
                }
                break;
            case R.id.checkout_address:
                openAddressList();
                break;
            case R.id.elec_invoice_tips_text:
                String elec_invoice_tips_url = (String) mElecInvoideTipsText.getTag();
                // Opens the link only when setFormData stored a non-empty URL as the tag.
                if (!TextUtils.isEmpty(elec_invoice_tips_url)) {
                    Utils.Web.openUrlLink(getApplicationContext(), elec_invoice_tips_url);
                }
                break;
            case R.id.checkout_use_coupon:
                gotoCoupon();
                break;
            case R.id.headerLeftBtn:
                onBackPressed();
                break;
            case R.id.headerRightBtn:
                submitOrder();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CartActivity.launch(this);
    }

    private void openAddressList() {
        // Passes the current address id and the two flags from the last response, so the list can
        // mark the address and allow adding one.
        AddressListActivity.launch(this, mAddressId, isEvent, allowAddAddress,true);
    }

    private void gotoCoupon() {
        CouponActivity.launch(this, mCouponCode, mCouponType);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton button = (RadioButton) group.findViewById(checkedId);
        if (group == mInvoiceGroup) {
            mElecInvoideTipsText.setVisibility(View.GONE);
            // The tips link appears only when the label contains the marker text and a tips URL
            // was stored.
            if (button.getText().toString().contains("电子") && mElecInvoideTipsText.getTag() != null) {
                mElecInvoideTipsText.setVisibility(View.VISIBLE);
            }
            if (TextUtils.equals(button.getTag().toString(), "2")) {
                displayInvoiceTitle(true);
            } else {
                displayInvoiceTitle(false);
            }
            setDefaultValue(GROUP_INVOICE, button.getTag().toString());
        } else if (group == mPaymentGroup) {
            setDefaultValue(GROUP_PAYMENT, String.format("%1$s_%2$s", button.getTag(R.id.tag_checkout_pay_id),
                    button.getTag(R.id.tag_checkout_pickup_id)));
            // 异步获取region_payment, shipment_list
            String payId = button.getTag(R.id.tag_checkout_pay_id).toString();
            Bundle args = new Bundle();
            args.putString("pay_id", payId);
            // restartLoader replaces any payment request still running, so only the latest payment
            // choice updates the shipment list.
            getLoaderManager().restartLoader(LOADER_REGION_PAYMENT, args, mRegionPaymentLoaderCallbacks);
        } else if (group == mShipmentGroup) {
            setDefaultValue(GROUP_SHIPMENT, (String) button.getTag(R.id.tag_checkout_shipment_id));
        } else if (group == mDelivertimeGroup) {
            setDefaultValue(GROUP_DELIVEERTIME, button.getTag().toString());
        }
    }

    /**
     * Loads the shipment list for a pay id and the current district, then rebuilds the shipment
     * group and the fee and total lines.
     */
    private LoaderManager.LoaderCallbacks<RegionPaymentLoader.Result> mRegionPaymentLoaderCallbacks = new LoaderManager.LoaderCallbacks<RegionPaymentLoader.Result>() {

        @Override
        public Loader<RegionPaymentLoader.Result> onCreateLoader(int id, Bundle args) {
            RegionPaymentLoader loader = null;
            if (id == LOADER_REGION_PAYMENT) {
                String payId = args.getString("pay_id");
                loader = new RegionPaymentLoader(CheckoutActivity.this, payId,
                        mRegionId, "");
                loader.setProgressNotifiable(mLoadingView);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<RegionPaymentLoader.Result> loader,
                                   RegionPaymentLoader.Result data) {

            // Destroyed first on every outcome, so the next restart creates a new loader. A
            // failure only shows a toast, leaving the checkout screen open.
            getLoaderManager().destroyLoader(LOADER_REGION_PAYMENT);
            if (data.json == null || data.json.length() == 0
                    || !Tags.isJSONResultOK(data.json)) {
                String description = (data.json == null ? null : data.json
                        .optString("description"));
                if (TextUtils.isEmpty(description)) {
                    description = getString(R.string.data_error);
                }
                ToastUtil.show(CheckoutActivity.this, description);
                return;
            }

            // The group is emptied before parsing, so a response without a shipment list leaves it
            // with no buttons.
            mShipmentGroup.removeAllViews();
            JSONObject json = data.json.optJSONObject("data");

            if (json != null) {
                JSONArray array = json.optJSONArray("shipmentlist");
                if (array != null && array.length() != 0) {
                    try {
                        // The new total is goods plus fee minus both discounts, e.g. 100 + 10 - 5
                        // - 0 = 105.0. It uses the entry the response flags as checked, not the
                        // selected button, and the last flagged entry wins.
                        setShipment(array);
                        // 1. set ship price
                        // 2. set total price
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject shipment = array.getJSONObject(i);
                            if (shipment.optBoolean("checked")) {
                                double shipPrice = shipment.optDouble("amount");
                                mCheckShipFee.setText(getString(R.string.xx_yuan, shipment.optString("amount")));
                                mCheckTotalFee.setText(getString(R.string.xx_yuan, mGoodPrice + shipPrice - mCouponPrice - mActivityPrice));
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<RegionPaymentLoader.Result> loader) {

        }
    };

    private void submitOrder() {
        // Runs only when getFormData accepts the form. initLoader calls submitTask.onCreateLoader
        // at once when no submit loader exists, which sets mLoaderSubmit before load is called
        // below. The submit button stays disabled and the loading view runs until the result
        // arrives.
        if (getFormData()) {

            getLoaderManager().initLoader(LOADER_SUBMIT, null, submitTask);
            Request request = new Request(HostManager.getOrderSubmit());
            request.addParam("address_id", mFormInfo.getAddressId());
            request.addParam("pay_id", mFormInfo.getPayId());
            request.addParam("pickup_id", mFormInfo.getPickupId());
            request.addParam("shipment_id", mFormInfo.getShipmentId());
            request.addParam("best_time", mFormInfo.getBestTimeId());
            request.addParam("invoice_type", mFormInfo.getInvoiceType());
            request.addParam("invoice_title", mFormInfo.getInvoiceTitle());
            request.addParam("coupon_type", mFormInfo.getCouponType());
            request.addParam("coupon_code", mFormInfo.getCouponCode());
            request.addParam("client_mihome_id", mFormInfo.getMihomeBuyId());
            request.addParam("extend_field", "");
            request.addParam("check_code", "");

            mLoaderSubmit.load(LOADER_SUBMIT, request);

            headerRightBtn.setEnabled(false);
            mLoadingView.startLoading(false);
        }
    }

    /**
     * Receives the submit result: it destroys the loader so the next submit starts fresh and
     * re-enables the button. On success it opens the payment screen and closes checkout.
     */
    private LoaderManager.LoaderCallbacks<RequestLoader.Result> submitTask = new LoaderManager.LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader<RequestLoader.Result> onCreateLoader(int id, Bundle args) {
            Loader<RequestLoader.Result> loader = null;
            if (id == LOADER_SUBMIT) {
                mLoaderSubmit = new RequestLoader(CheckoutActivity.this);
                loader = mLoaderSubmit;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<RequestLoader.Result> loader, RequestLoader.Result result) {
            getLoaderManager().destroyLoader(LOADER_SUBMIT);
            headerRightBtn.setEnabled(true);
            mLoadingView.stopLoading(false);
            if (result != null) {

                if (Tags.isJSONResultOK(result.mData)) {
                    // update count
                    updateShoppingCount(0);
                    // The response's "data" field is read as the order code for the payment
                    // screen.
                    String order_code = result.mData.optString("data");
                    PaymentActivity.launch(CheckoutActivity.this, order_code, true);
                    finish();
                } else {
                    // A failed result without a body shows no message; a null result is ignored
                    // apart from re-enabling the button.
                    if (result.mData != null) {
                        ToastUtil.show(CheckoutActivity.this,
                                result.mData.optString("description"));
                    }
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<RequestLoader.Result> loader) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == COUPON_REQUEST_CODE) {
            if (data != null) {
                mCouponCode = data.getStringExtra("com.xiaomi.shop.extra_coupon_id");
                mCouponType = data.getStringExtra("com.xiaomi.shop.extra_coupon_type");
                if (mCouponCode != null) {
                    getLoaderManager().restartLoader(LOADER_CHECKOUT, null, this);
                }
            }
        } else {
            // address added or modified
            if (resultCode == Activity.RESULT_OK && (requestCode == 1 || requestCode == 101 ||
                    requestCode == 201)) {
                // the address list returns the id as an extra; the edit screens as the action
                String addrId = requestCode == 1 ? data.getStringExtra("com.xiaomi.shop.extra_address_id") : data.getAction();
                // No form loader yet means no form to reload; this return also skips the super
                // call below.
                if (mLoader == null) {
                    return;
                }
                if (!TextUtils.isEmpty(addrId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("address_id", addrId);
                    getLoaderManager().restartLoader(LOADER_CHECKOUT, bundle, this);
                } else {
                    getLoaderManager().restartLoader(LOADER_CHECKOUT, null, this);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

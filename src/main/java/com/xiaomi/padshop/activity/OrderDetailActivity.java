/*
 * Shows one order's details in a dialog-style screen and lets the user pay for it, cancel it,
 * track its shipment or open its electronic invoice. onCreate builds a list whose header holds the
 * order fields and starts an OrderInfoLoader for the order id passed in the intent. onLoadFinished
 * fills the header and product rows and shows the pay and cancel buttons from the order's list of
 * next actions. Cancelling goes through a confirm dialog and then a separate RequestLoader with
 * its own callbacks. A successful cancel notifies the static status listener and closes the
 * screen. A finished payment reloads the details.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.adapter.OrderDetailAdapter;
import com.xiaomi.shop.loader.OrderInfoLoader;
import com.xiaomi.shop.loader.RequestLoader;
import com.xiaomi.shop.model.Order;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.BaseAlertDialog;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseDialogActivity implements
        LoaderManager.LoaderCallbacks<OrderInfoLoader.Result>, View.OnClickListener,
        PaymentActivity.OnPayFinishListener {
    /**
     * Ids in the same LoaderManager: the detail loader uses this activity as callbacks, while the
     * cancel loader uses cancelOrderTask.
     */
    private static final int LOADER_ORDER_DETAIL = 0;
    private static final int LOADER_ORDER_CANCEL = 1;
    /**
     * Non-null only while the detail loader is alive; onLoadFinished sets it to null after a good
     * result, and onPayFinish checks that to decide whether to restart.
     */
    private OrderInfoLoader mLoader;
    private String mOrderId;
    private ListView mList;
    private BaseAlertDialog mDialog;
    private OrderDetailAdapter mAdapter;
    private View mListHeader;
    private EmptyLoadingView loading;
    private TextView mOrderStatusText;
    private View mExpressView;
    /**
     * Set only when the order has exactly one delivery; read when the express row is clicked.
     */
    private String mDeliverId;
    private ImageView mExpressArrowRight;
    private TextView mOrderDeliveryText;
    private TextView mOrderAddressText,mOrderPickupText,mOrderPickupTelText;
    private View mPickUpView;
    private View mAddressView;
    private TextView mOrderAddressUpText, mOrderAddressBottomText, mOrderAddressMiddleText;
    private TextView mOrderIdText;
    private TextView mOrderExpressNameText, mOrderExpressSnText;
    private TextView mOrderAddTimeText;
    private TextView mOrderFeeText, mOrderTotalFeeText, mOrderSaleFeeText, mOrderShipmentFeeText;
    private TextView mOrderInvoiceText, mOrderInvoiceTitle;
    private TextView mOrderInvoiceDownloadView;
    /**
     * Null means home delivery and selects the address block; non-null selects the pickup block.
     */
    private Order.PickupInfo mPickupInfo;
    private View mPresaleView;
    private TextView mOrderTypeText;
    private TextView mOrderOverTimeText;
    /**
     * A single static slot shared by all instances, so only the last registered listener is called
     * after a successful cancel.
     */
    private static OnOrderStatusChangedListener mOrderStatusListener;

    /**
     * When no one is logged in, the user is sent to login and the detail screen is not opened.
     */
    public static void launch(BaseActivity activity, String orderId) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            activity.startActivity(getIntentToMe(activity, orderId));
        }
    }

    /**
     * The extra key must match the one read in onCreate.
     */
    public static Intent getIntentToMe(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("com.xiaomi.shop.extra_order_id", orderId);
        return intent;
    }

    public static void setOrderStatusListener(OnOrderStatusChangedListener l) {
        mOrderStatusListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_detail_activity);

        // The right button is the pay action; the second right button later becomes the cancel
        // action when the order allows it.
        setDialogHeader(R.string.back, R.string.order_detail_title, R.string.order_list_item_pay);
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);
        headerRightSecondBtn.setOnClickListener(this);

        mList = (ListView) findViewById(R.id.list);
        // Inflated against the list with attachToRoot false so it gets list layout params; hidden
        // until order data arrives so an empty header never shows.
        mListHeader = LayoutInflater.from(this).inflate(R.layout.order_detail_header, mList, false);
        mListHeader.setVisibility(View.GONE);
        // Header views must be cached before the loader starts, since onLoadFinished writes into
        // them.
        initHeader();
        mList.addHeaderView(mListHeader);
        mAdapter = new OrderDetailAdapter(this);
        mList.setAdapter(mAdapter);
        loading = (EmptyLoadingView) findViewById(R.id.loading);

        // Must be read before initLoader, because onCreateLoader passes mOrderId to the loader.
        mOrderId = getIntent().getStringExtra("com.xiaomi.shop.extra_order_id");
        // Cleared again in onDestroy.
        PaymentActivity.setPayFinishListener(this);
        getLoaderManager().initLoader(LOADER_ORDER_DETAIL, null, this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so the static payment slot stops pointing at this closing activity.
        PaymentActivity.setPayFinishListener(null);
        super.onDestroy();
    }

    /**
     * Looks up every header view once and wires the express row and invoice link to onClick.
     */
    private void initHeader() {
        mPresaleView = mListHeader.findViewById(R.id.order_tips_container);
        mAddressView = mListHeader.findViewById(R.id.order_address_container);
        mPickUpView = mListHeader.findViewById(R.id.pickup_info_container);
        mOrderTypeText = (TextView) mListHeader.findViewById(R.id.order_presale_tips);

        mExpressView = mListHeader.findViewById(R.id.express_container);
        mExpressArrowRight = (ImageView) mListHeader.findViewById(R.id.express_arrow_right);
        mExpressView.setOnClickListener(this);

        mOrderStatusText = (TextView) mListHeader.findViewById(R.id.order_detail_status);
        mOrderOverTimeText = (TextView) mListHeader.findViewById(R.id.order_overtime_tips);
        mOrderFeeText = (TextView) mListHeader.findViewById(R.id.order_detail_fee);
        mOrderTotalFeeText = (TextView) mListHeader.findViewById(R.id.order_detail_total_fee);
        mOrderShipmentFeeText = (TextView) mListHeader.findViewById(R.id.order_detail_shipment_fee);
        mOrderSaleFeeText = (TextView) mListHeader.findViewById(R.id.order_detail_sale_fee);
        mOrderExpressNameText = (TextView) mListHeader.findViewById(R.id.order_express_name);
        mOrderExpressSnText = (TextView) mListHeader.findViewById(R.id.order_express_sn);
        mOrderAddTimeText = (TextView) mListHeader.findViewById(R.id.order_add_time);
        mOrderIdText = (TextView) mListHeader.findViewById(R.id.order_id);
        mOrderAddressUpText = (TextView) mListHeader.findViewById(R.id.order_address_up);
        mOrderAddressMiddleText = (TextView) mListHeader.findViewById(R.id.order_address_middle);
        mOrderAddressBottomText = (TextView) mListHeader.findViewById(R.id.order_address_bottom);
        mOrderAddressText = (TextView) mListHeader.findViewById(R.id.address_title);
        mOrderPickupText = (TextView) mListHeader.findViewById(R.id.pickup_address);
        mOrderPickupTelText = (TextView) mListHeader.findViewById(R.id.pickup_tel);
        mOrderDeliveryText = (TextView) mListHeader.findViewById(R.id.order_delivery_time);
        mOrderInvoiceText = (TextView) mListHeader.findViewById(R.id.order_invoice_info);
        mOrderInvoiceDownloadView = (TextView)mListHeader.findViewById(R.id.invoice_download_view);
        mOrderInvoiceDownloadView.setOnClickListener(this);
        mOrderInvoiceTitle = (TextView) mListHeader.findViewById(R.id.order_invoice_title);
    }

    /**
     * The dialog is built on first use and reused; its confirm button reports to onClick, which
     * recognises it by the id R.id.positive.
     */
    private void cancelOrder() {
        if (mDialog == null) {
            mDialog = new BaseAlertDialog(this);
            mDialog.setMessage(R.string.cancel_order_warning);
            mDialog.setPositiveButton(R.string.confirm, this);
            mDialog.setNegativeButton(R.string.cancel, null);
        }
        mDialog.show();
    }

    @Override
    public Loader<OrderInfoLoader.Result> onCreateLoader(int id, Bundle args) {
        Loader<OrderInfoLoader.Result> loader = null;
        switch (id) {
            case LOADER_ORDER_DETAIL:
                mLoader = new OrderInfoLoader(this);
                mLoader.setOrderId(mOrderId);
                mLoader.setNeedSecurityKeyTask(false);
                mLoader.setProgressNotifiable(loading);
                loader = mLoader;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<OrderInfoLoader.Result> loader, OrderInfoLoader.Result data) {
        // A null result or one without order info changes nothing and leaves the loader in place.
        if (data != null && data.mOrderInfo != null) {
            // Destroying the loader stops it from delivering again; clearing mLoader lets
            // onPayFinish rebuild it later.
            getLoaderManager().destroyLoader(LOADER_ORDER_DETAIL);
            mLoader = null;
            mListHeader.setVisibility(View.VISIBLE);
            mAdapter.updateData(data.mOrderInfo.getProductList());
            mOrderStatusText.setText(data.mOrderInfo.getOrderStatusInfo());
            mOrderFeeText.setText(getString(R.string.xx_yuan, data.mOrderInfo.getFee()));
            mOrderTotalFeeText.setText(getString(R.string.order_price_inall,
                    data.mOrderInfo.getOriginalPrice()));
            mOrderShipmentFeeText.setText(getString(R.string.order_shipfee,
                    data.mOrderInfo.getShipmentExpense()));
            // An empty reduction or the string "0" hides the discount line; any other value is
            // shown, for example "20" through order_salefee.
            if (TextUtils.isEmpty(data.mOrderInfo.getReducePrice()) ||
                    TextUtils.equals(data.mOrderInfo.getReducePrice(),"0")) {
                mOrderSaleFeeText.setVisibility(View.GONE);
            }
            else{
                mOrderSaleFeeText.setVisibility(View.VISIBLE);
                mOrderSaleFeeText.setText(getString(R.string.order_salefee,
                        data.mOrderInfo.getReducePrice()));
            }

            mOrderDeliveryText.setText(data.mOrderInfo.getDeliveryTime());
            mOrderAddTimeText.setText(Utils.DateTime.formatTimeYMDHMS(this,
                    data.mOrderInfo.getAddTime()));
            mPickupInfo = data.mOrderInfo.getPickupInfo();
            // The header shows either the delivery address block or the pickup block, never both.
            if (mPickupInfo == null) {
                mAddressView.setVisibility(View.VISIBLE);
                mPickUpView.setVisibility(View.GONE);
                // Two spaces separate the consignee name from the formatted phone.
                mOrderAddressUpText.setText(data.mOrderInfo.getConsignee() + "  "
                        + Utils.PhoneFormat.valueOf(data.mOrderInfo.getConsigneePhone()));
                mOrderAddressMiddleText.setText(data.mOrderInfo.getProvince() + " "
                        + data.mOrderInfo.getCity());
                // The street address is trimmed so stray spaces from the data do not show after
                // the district.
                mOrderAddressBottomText.setText(data.mOrderInfo.getDistrict()
                        + " " + data.mOrderInfo.getConsigneeAddress().trim());
            } else {
                mPickUpView.setVisibility(View.VISIBLE);
                mAddressView.setVisibility(View.GONE);
                mOrderAddressText.setText(data.mOrderInfo.getConsignee() + "  "
                        + Utils.PhoneFormat.valueOf(data.mOrderInfo.getConsigneePhone()));
                mOrderPickupText.setText(mPickupInfo.mPickupAddress);
                mOrderPickupTelText.setText(mPickupInfo.mPickupTel);
            }
            mOrderIdText.setText(data.mOrderInfo.getOrderId());
            // Only status code 3 with a non-empty close time shows the time-limit tip, formatted
            // as month, day and hour. Every other case hides it.
            if (data.mOrderInfo.getOrderStatus() == 3) {
                if(!TextUtils.isEmpty(data.mOrderInfo.getCloseTime()))
                {
                    mOrderOverTimeText.setVisibility(View.VISIBLE);
                    mOrderOverTimeText.setText(getString(R.string.order_waiting_tips, Utils.DateTime
                            .formatTimeMDH(this, data.mOrderInfo.getCloseTime())));
                }
                else
                {
                    mOrderOverTimeText.setVisibility(View.GONE);
                }
            } else {
                mOrderOverTimeText.setVisibility(View.GONE);
            }
            // A presale time that is empty or "0" hides the presale tip; otherwise the time is
            // formatted into a date string.
            if (TextUtils.isEmpty(data.mOrderInfo.getPreSaleTime()) || TextUtils.equals("0",data.mOrderInfo.getPreSaleTime())) {
                mPresaleView.setVisibility(View.GONE);
            } else {
                mPresaleView.setVisibility(View.VISIBLE);
                mOrderTypeText.setText(getString(R.string.order_view_pre_sale, Utils.DateTime
                        .formatDate2String(this, Utils.DateTime.formatTime(this,
                                data.mOrderInfo.getPreSaleTime()))));
            }

            // The invoice type row and the invoice title row are shown or hidden independently,
            // each by its own field.
            if (TextUtils.isEmpty(data.mOrderInfo.getInvoiceTypeName())) {
                mListHeader.findViewById(R.id.order_invoice_view1).setVisibility(View.GONE);
            } else {
                mOrderInvoiceTitle.setText(data.mOrderInfo.getInvoiceTypeName());
                mListHeader.findViewById(R.id.order_invoice_view1).setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(data.mOrderInfo.getInvoiceTitle())) {
                mListHeader.findViewById(R.id.order_invoice_view2).setVisibility(View.GONE);
                mOrderInvoiceText.setVisibility(View.GONE);
            } else {
                mListHeader.findViewById(R.id.order_invoice_view2).setVisibility(View.VISIBLE);
                mOrderInvoiceText.setVisibility(View.VISIBLE);
                mOrderInvoiceText.setText(data.mOrderInfo.getInvoiceTitle());
            }
            // The raw electronic invoice value is kept as the link's tag and is parsed only when
            // the link is clicked.
            String invoiceFilePath = data.mOrderInfo.getElecInvoice();
            if (TextUtils.isEmpty(invoiceFilePath)) {
                mOrderInvoiceDownloadView.setVisibility(View.GONE);
            }
            else {
                mOrderInvoiceDownloadView.setVisibility(View.VISIBLE);
                mOrderInvoiceDownloadView.setTag(invoiceFilePath);
            }


            // The express row is handled only when there is exactly one delivery order. With none
            // or several, its visibility and mDeliverId are left as they were.
            if (data.mOrderInfo.getDeliverOrderList() != null && data.mOrderInfo
                    .getDeliverOrderList().size() == 1) {
                mDeliverId = data.mOrderInfo.getDeliverOrderList().get(0).mDeliverId;
                Order.OrderExpress express = data.mOrderInfo.getDeliverOrderList().get(0).mDeliveExpress;
                // Tracking needs both a carrier name and a serial; missing either hides the row.
                if (express != null && !TextUtils.isEmpty(
                        express.mExpressName) && !TextUtils.isEmpty(express.mExpressSN)) {
                    mExpressView.setVisibility(View.VISIBLE);
                    mOrderExpressNameText.setText(express.mExpressName);
                    mOrderExpressSnText.setText(express.mExpressSN);
                } else {
                    mExpressView.setVisibility(View.GONE);
                }
            }

            // A null list leaves both header buttons as they are. PAY_MONEY shows the pay button,
            // and CANCLE_ORDER (spelled as the data sends it) shows the cancel button.
            ArrayList<String> nextlist = data.mOrderInfo.getNexts();
            if (nextlist != null) {
                if (nextlist.contains("PAY_MONEY")) {
                    headerRightBtn.setVisibility(View.VISIBLE);
                } else {
                    headerRightBtn.setVisibility(View.GONE);
                }

                if (nextlist.contains("CANCLE_ORDER")) {
                    setDialogHeaderRightSecondBtn(R.string.btn_order_cancel, 0);
                } else {
                    headerRightSecondBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<OrderInfoLoader.Result> loader) {

    }

    @Override
    public void onClick(View v) {
        // Confirm in the cancel dialog: initLoader runs cancelOrderTask.onCreateLoader, which
        // assigns mCancelOrderLoader before it is used on the next line to send the cancel request
        // for this order.
        if (v.getId() == R.id.positive) {
            getLoaderManager().initLoader(LOADER_ORDER_CANCEL, null, cancelOrderTask);
            Request request = new Request(HostManager.getCancelOrder());
            request.addParam("order_id", mOrderId);
            mCancelOrderLoader.load(LOADER_ORDER_CANCEL, request);
        }
        // This chain is checked separately from the confirm check above, so a confirm click falls
        // through it without matching.
        if (v == headerLeftBtn) {
            onBackPressed();
        } else if (v == headerRightBtn) {
            PaymentActivity.launch(this, mOrderId, false);
        } else if (v == headerRightSecondBtn) {
            cancelOrder();
        } else if (v == mExpressView) {
            ExpressActivity.launch(this, mDeliverId);
        } else if(v == mOrderInvoiceDownloadView){
            // The tag holds the electronic invoice JSON; its "filePath" is the download link
            String tag = (String) v.getTag();
            // The JSON is parsed only on click, not when the order loads.
            JSONObject json = null;
            String filePath = null;
            try {
                json = new JSONObject(tag);
                if (json != null) {
                   filePath = json.optString("filePath");
                }

            } catch (JSONException e) {
                // Malformed JSON leaves filePath null, so no link is opened.
                e.printStackTrace();
            }
            // An empty or missing "filePath" opens nothing.
            if (!TextUtils.isEmpty(filePath)) {
                Utils.Web.openUrlLink(getApplicationContext(), filePath);
            }

        }
    }

    /**
     * Assigned only inside cancelOrderTask.onCreateLoader.
     */
    private RequestLoader mCancelOrderLoader;

    /**
     * Separate callbacks are needed because the activity itself already implements the callbacks
     * for the detail loader's result type.
     */
    private LoaderManager.LoaderCallbacks<RequestLoader.Result> cancelOrderTask = new LoaderManager.LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader<RequestLoader.Result> onCreateLoader(int id, Bundle args) {
            RequestLoader loader = null;
            switch (id) {
                case LOADER_ORDER_CANCEL:
                    mCancelOrderLoader = new RequestLoader(OrderDetailActivity.this);
                    loader = mCancelOrderLoader;
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<RequestLoader.Result> loader, RequestLoader.Result data) {
            // Destroyed first so a later cancel gets a fresh loader instead of this finished one.
            getLoaderManager().destroyLoader(LOADER_ORDER_CANCEL);
            if (data != null) {
                // An OK reply with "data" true notifies the listener, shows a toast and closes the
                // screen. An OK reply with false does nothing. A non-OK reply shows the error
                // toast. A null result is ignored.
                if (Tags.isJSONResultOK(data.mData)) {
                    if (data.mData.optBoolean("data")) {
                        if (mOrderStatusListener != null) {
                            mOrderStatusListener.onOrderStatusChanged();
                        }
                        ToastUtil.show(OrderDetailActivity.this,
                                R.string.order_cancel);
                        finish();
                    }
                } else {
                    ToastUtil.show(OrderDetailActivity.this,
                            R.string.order_cancel_err);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<RequestLoader.Result> loader) {

        }
    };

    @Override
    public void onPayFinish() {
        // After a good load mLoader is null; restartLoader builds a new loader through
        // onCreateLoader, which sets mLoader before reload is called.
        if (mLoader == null) {
            getLoaderManager().restartLoader(LOADER_ORDER_DETAIL, null, this);
        }
        mLoader.reload();
    }

    /**
     * Called after an order is cancelled successfully here, so that the screen that registered it
     * can refresh.
     */
    public interface OnOrderStatusChangedListener {
        void onOrderStatusChanged();
    }

}

/*
 * Shows one order's details in a dialog-style screen: a header holds fees, consignee address,
 * times and invoice rows, and a list of delivery sub-orders sits below it. launch sends users who
 * are not logged in to the login screen and otherwise passes the order id as an extra. onCreate
 * inflates the header, adds it to the list hidden, and starts an OrderInfoLoader. onLoadFinished
 * fills the header and the adapter, then destroys the loader. The invoice download view keeps the
 * electronic-invoice JSON as its tag, and onClick parses a filePath from it and opens that link.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.adapter.OrderViewDeliverAdapter;
import com.xiaomi.shop.loader.OrderInfoLoader;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeliverActivity extends BaseDialogActivity implements
        LoaderManager.LoaderCallbacks<OrderInfoLoader.Result>, View.OnClickListener {

    private static final int LOADER_ORDER_DETAIL = 0;

    private View mListHeader;
    private ListView mList;

    private EmptyLoadingView loading;
    private OrderInfoLoader mLoader;
    private String mOrderId;
    private OrderViewDeliverAdapter mAdapter;

    // header 下单
    private TextView mOrderFeeText;
    private TextView mOrderTotalFeeText;
    private TextView mOrderShipmentFeeText;
    private TextView mOrderSaleFeeText;

    // header 送货
    private TextView mOrderAddTimeText;
    private TextView mOrderIdText;
    private TextView mOrderAddressUpText;
    private TextView mOrderAddressMiddleText;
    private TextView mOrderAddressBottomText;
    private TextView mOrderDeliveryText;

    // header 发票
    private TextView mOrderInvoiceText;
    private TextView mOrderInvoiceDownloadView;
    private TextView mOrderInvoiceTitle;

    public static void launch(BaseActivity activity, String orderId) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            Intent intent = new Intent(activity, OrderDeliverActivity.class);
            intent.putExtra("com.xiaomi.shop.extra_order_id", orderId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        // The third string sets the right button's text, but the button is hidden right after, so
        // only Back is active.
        setDialogHeader(R.string.back, R.string.order_detail_title, R.string.order_list_item_pay);
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setVisibility(View.GONE);
        mList = (ListView) findViewById(R.id.list);
        // mList is passed as the parent so the header gets list layout params, but attachToRoot is
        // false because addHeaderView attaches it later.
        mListHeader = LayoutInflater.from(this).inflate(R.layout.order_deliver_header, mList,
                false);
        // initHeader looks up children of mListHeader, so it must run after inflation.
        initHeader();
        mList.addHeaderView(mListHeader);
        // The header stays hidden until onLoadFinished receives order data.
        mListHeader.setVisibility(View.GONE);
        mAdapter = new OrderViewDeliverAdapter(this);
        mList.setAdapter(mAdapter);
        loading = (EmptyLoadingView) findViewById(R.id.loading);
        mOrderId = getIntent().getStringExtra("com.xiaomi.shop.extra_order_id");
        // mOrderId must be set first, because initLoader calls onCreateLoader right away when no
        // loader exists yet, and onCreateLoader reads mOrderId.
        getLoaderManager().initLoader(LOADER_ORDER_DETAIL, null, this);
    }

    /**
     * Caches the header's views once and registers the invoice download view as a click target
     * handled in onClick.
     */
    private void initHeader() {
        mOrderFeeText = (TextView) mListHeader.findViewById(R.id.order_detail_fee);
        mOrderTotalFeeText = (TextView) mListHeader.findViewById(R.id.order_detail_total_fee);
        mOrderShipmentFeeText = (TextView) mListHeader
                .findViewById(R.id.order_detail_shipment_fee);
        mOrderSaleFeeText = (TextView) mListHeader.findViewById(R.id.order_detail_sale_fee);
        mOrderAddTimeText = (TextView) mListHeader.findViewById(R.id.order_add_time);
        mOrderIdText = (TextView) mListHeader.findViewById(R.id.order_id);
        mOrderAddressUpText = (TextView) mListHeader.findViewById(R.id.order_address_up);
        mOrderAddressMiddleText = (TextView) mListHeader.findViewById(R.id.order_address_middle);
        mOrderAddressBottomText = (TextView) mListHeader.findViewById(R.id.order_address_bottom);
        mOrderDeliveryText = (TextView) mListHeader.findViewById(R.id.order_delivery_time);
        mOrderInvoiceText = (TextView) mListHeader.findViewById(R.id.order_invoice_info);
        mOrderInvoiceDownloadView = (TextView) mListHeader.findViewById(R.id.invoice_download_view);
        mOrderInvoiceDownloadView.setOnClickListener(this);
        mOrderInvoiceTitle = (TextView) mListHeader.findViewById(R.id.order_invoice_title);

    }

    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            onBackPressed();
        } else if (v == mOrderInvoiceDownloadView) {
            // The tag holds the raw electronic-invoice JSON string set in onLoadFinished; the view
            // is made visible only when that string is non-empty.
            String strJson = (String) v.getTag();
            JSONObject json = null;
            String url = null;
            try {
                json = new JSONObject(strJson);
                if (json != null) {
                    // optString returns an empty string when filePath is absent, and the isEmpty
                    // check below then skips opening. Malformed JSON leaves url null with the same
                    // result.
                    url = json.optString("filePath");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(url)) {
                Utils.Web.openUrlLink(getApplicationContext(), url);
            }
        }
    }

    @Override
    public Loader<OrderInfoLoader.Result> onCreateLoader(int id, Bundle args) {
        // Only LOADER_ORDER_DETAIL is served; any other id gets null.
        if (id == LOADER_ORDER_DETAIL) {
            mLoader = new OrderInfoLoader(this);
            mLoader.setOrderId(mOrderId);
            mLoader.setNeedSecurityKeyTask(false);
            // The loading view receives the loader's progress and error states.
            mLoader.setProgressNotifiable(loading);
            return mLoader;
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<OrderInfoLoader.Result> loader, OrderInfoLoader.Result data) {
        // A null result or a missing order info leaves the header hidden and the loader alive.
        if (data != null && data.mOrderInfo != null) {
            // The loader is destroyed once data arrives, so the LoaderManager does not deliver
            // this result again on later lifecycle events.
            getLoaderManager().destroyLoader(LOADER_ORDER_DETAIL);
            mListHeader.setVisibility(View.VISIBLE);
            mAdapter.updateData(data.mOrderInfo.getDeliverOrderList());
            mOrderFeeText.setText(getString(R.string.xx_yuan, data.mOrderInfo.getFee()));
            mOrderTotalFeeText.setText(getString(R.string.order_price_inall,
                    data.mOrderInfo.getOriginalPrice()));
            mOrderShipmentFeeText.setText(getString(R.string.order_shipfee,
                    data.mOrderInfo.getShipmentExpense()));
            mOrderSaleFeeText.setText(getString(R.string.order_salefee,
                    data.mOrderInfo.getReducePrice()));

            mOrderDeliveryText.setText(data.mOrderInfo.getDeliveryTime());
            // Builds the consignee line, the name then two spaces then the phone as formatted by
            // Utils.PhoneFormat, for example "Name  <formatted phone>".
            mOrderAddressUpText.setText(data.mOrderInfo.getConsignee() + "  "
                    + Utils.PhoneFormat.valueOf(data.mOrderInfo.getConsigneePhone()));
            mOrderAddressMiddleText.setText(data.mOrderInfo.getProvince() + " "
                    + data.mOrderInfo.getCity());
            mOrderAddressBottomText.setText(data.mOrderInfo.getDistrict() + " "
                    + data.mOrderInfo.getConsigneeAddress().trim());
            mOrderAddTimeText.setText(Utils.DateTime.formatTimeYMDHMS(this, data.mOrderInfo.getAddTime()));
            mOrderIdText.setText(data.mOrderInfo.getOrderId());
            // The invoice type row is shown only when a type name exists.
            if (TextUtils.isEmpty(data.mOrderInfo.getInvoiceTypeName())) {
                mListHeader.findViewById(R.id.order_invoice_view1).setVisibility(View.GONE);
            } else {
                mOrderInvoiceTitle.setText(data.mOrderInfo.getInvoiceTypeName());
                mListHeader.findViewById(R.id.order_invoice_view1).setVisibility(View.VISIBLE);
            }
            // The invoice title row and its text are hidden or shown together.
            if (TextUtils.isEmpty(data.mOrderInfo.getInvoiceTitle())) {
                mListHeader.findViewById(R.id.order_invoice_view2).setVisibility(View.GONE);
                mOrderInvoiceText.setVisibility(View.GONE);
            } else {
                mListHeader.findViewById(R.id.order_invoice_view2).setVisibility(View.VISIBLE);
                mOrderInvoiceText.setVisibility(View.VISIBLE);
                mOrderInvoiceText.setText(data.mOrderInfo.getInvoiceTitle());
            }
            
            // This string becomes the download view's tag, which onClick parses for filePath.
            String elecInvoice = data.mOrderInfo.getElecInvoice();
            if (TextUtils.isEmpty(elecInvoice)) {
                mOrderInvoiceDownloadView.setVisibility(View.GONE);
            } else {
                mOrderInvoiceDownloadView.setVisibility(View.VISIBLE);
                mOrderInvoiceDownloadView.setTag(elecInvoice);
            }

            if (data.mOrderInfo.getDeliverOrderList() != null
                    && data.mOrderInfo.getDeliverOrderList().size() == 1) {

            }
        }
    }

    /**
     * Nothing is released here; the loader is already destroyed after a successful load.
     */
    @Override
    public void onLoaderReset(Loader<OrderInfoLoader.Result> loader) {
    }
}

/*
 * Shows an order's shipments in two stages. onCreate starts an OrderDeliverListLoader for the
 * order id, and its result either fills a list of delivery entries or shows an empty hint. When
 * exactly one delivery exists, a second loader driven by mExpressCallback fetches that delivery's
 * express tracking. The screen then swaps the delivery list for mShipmentList, which shows a head
 * row with tracking number and carrier followed by the trace entries. Each loader is destroyed as
 * soon as it delivers, which lets both use the same id.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.adapter.OrderExpressAdapter;
import com.xiaomi.padshop.adapter.view.OrderDeliverItemView;
import com.xiaomi.padshop.loader.OrderDeliverListLoader;
import com.xiaomi.padshop.model.OrderDeliverInfo;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.RequestLoader;
import com.xiaomi.shop.model.Order;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 订单物流列表界面
 */
public class OrderDeliverListActivity extends BaseDialogActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<OrderDeliverListLoader.Result> {

    /**
     * Both loader ids are 0; the delivery loader is destroyed in onLoadFinished before the express
     * loader is started, which frees the id for reuse.
     */
    public static final int LOADER_DELIVER_LIST = 0;
    public static final int EXPRESS_LOADER = 0;

    private OrderDeliverListLoader mLoader;
    private ListView mList;
    /**
     * Replaced in onCreate by the order id extra.
     */
    private String mOrderId = "";
    private BaseDataAdapter<OrderDeliverInfo> mAdapter;
    private TextView mEmptyHint;
    private EmptyLoadingView mLoading;
    private ListView mShipmentList;
    private RequestLoader   mExpressLoader;
    private OrderExpressAdapter mExpressAdapter;

    public static void launch(BaseActivity activity, String OrderId) {
        Intent intent = new Intent(activity, OrderDeliverListActivity.class);
        intent.putExtra("com.xiaomi.shop.extra_order_id", OrderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderId = getIntent().getStringExtra("com.xiaomi.shop.extra_order_id");
        setContentView(R.layout.order_list_activity);
        setDialogHeader(R.string.back, R.string.shipment, R.string.completed);
        headerRightBtn.setVisibility(View.GONE);
        headerLeftBtn.setOnClickListener(this);
        mList = (ListView) findViewById(R.id.list);
        mShipmentList = (ListView) findViewById(R.id.shipment_list);
        mEmptyHint = (TextView) findViewById(R.id.emptyHint);
        mEmptyHint.setVisibility(View.GONE);
        mLoading = (EmptyLoadingView) findViewById(R.id.loading);
        // Each row is an OrderDeliverItemView: newView builds and prepares it, and bindView hands
        // it one OrderDeliverInfo.
        mAdapter = new BaseDataAdapter<OrderDeliverInfo>(this) {
            @Override
            public View newView(Context context, OrderDeliverInfo data, ViewGroup parent) {
                OrderDeliverItemView itemView = new OrderDeliverItemView(context);
                itemView.newView();
                return itemView;
            }

            @Override
            public void bindView(View view, int position, OrderDeliverInfo data) {
                ((OrderDeliverItemView) view).bindView(data);
            }
        };
        mList.setAdapter(mAdapter);
        getLoaderManager().initLoader(LOADER_DELIVER_LIST, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            finish();
        }
    }
    
    @Override
    public Loader<OrderDeliverListLoader.Result> onCreateLoader(int id, Bundle args) {
        // The id is ignored, because this callback only ever creates the delivery list loader.
        mLoader = new OrderDeliverListLoader(this, mOrderId);
        mLoader.setProgressNotifiable(mLoading);
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<OrderDeliverListLoader.Result> loader,
                OrderDeliverListLoader.Result result) {
        // Destroying first frees id 0, so the express loader started below under the same id gets
        // a fresh loader.
        getLoaderManager().destroyLoader(LOADER_DELIVER_LIST);
        // On error only a toast is shown; the list stays empty and the empty hint stays hidden.
        if (result.isError()) {
            ToastUtil.show(result.getErrorDesc());
        } else {
            // The hint text is set here on every successful load because the express callback may
            // later overwrite the same hint with its own empty text.
            mEmptyHint.setText(getString(R.string.order_list_express_empty));
            if (result.deliverInfo == null || result.deliverInfo.size() == 0) {
                mEmptyHint.setVisibility(View.VISIBLE);
                return;
            }
            // A single delivery switches the screen to its tracking view; with two or more, only
            // the delivery list is shown.
            if (result.deliverInfo.size() == 1) {
                
                // With no loader under this id, initLoader calls mExpressCallback.onCreateLoader
                // immediately, which assigns mExpressLoader before the null check below.
                getLoaderManager().initLoader(EXPRESS_LOADER, null, mExpressCallback);
                if (mExpressLoader != null) {
                    Request request = new Request(HostManager.getOrderExpress());

                    // The delivery's id is sent under the order_id parameter of the express
                    // request.
                    request.addParam("order_id", result.deliverInfo.get(0).mDeliverId);
                    mExpressLoader.load(EXPRESS_LOADER, request);
                }
                
                mShipmentList.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }
            // The adapter is filled even in the single-delivery case, where mList has just been
            // hidden.
            mAdapter.updateData(result.deliverInfo);
            // After the size checks above the list is not empty here, so this hides the hint.
            mEmptyHint.setVisibility(result.deliverInfo.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<OrderDeliverListLoader.Result> loader) {

    }
    
    /**
     * Handles the express tracking load; its onCreateLoader stores the loader in mExpressLoader so
     * the delivery callback can call load on it with the request.
     */
    private LoaderManager.LoaderCallbacks<RequestLoader.Result>
            mExpressCallback = new LoaderManager.LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            mExpressLoader = new RequestLoader(OrderDeliverListActivity.this);
            // The indicator started here is stopped on each completion path below.
            mLoading.startLoading(true);
            return mExpressLoader;
        }

        @Override
        public void onLoadFinished(Loader<RequestLoader.Result> loader,
                RequestLoader.Result result) {

            getLoaderManager().destroyLoader(EXPRESS_LOADER);
            // The header title switches to the express title on every completion, even when no
            // tracking is found.
            setHeaderTitle(R.string.order_express_title, 0);
            Order.OrderExpress express = new Order.OrderExpress();
            if (result.mData != null) {
                // The tracking fields sit under the response's data object.
                JSONObject expressJson = result.mData.optJSONObject("data");
                if (expressJson != null) {
                    express.mTraces = Order.getExpressTraces(expressJson);
                    express.mExpressId = expressJson.optString("express_id");
                    express.mExpressName = expressJson.optString("express_name");
                    express.mExpressSN = expressJson.optString("express_sn");
                    express.mIsShow = expressJson.optBoolean("is_show");
                    express.mUpdateTime = expressJson.optString("express_update_time");
                    ArrayList<Order.OrderExpressTrace> tracks = new ArrayList<Order.OrderExpressTrace>();
                    // Builds a head row whose text carries the tracking number and whose time slot
                    // carries the carrier name, marked with type express_list_type_head.
                    Order.OrderExpressTrace oet = new Order.OrderExpressTrace();
                    oet.mText = (OrderDeliverListActivity.this.getString(
                            R.string.order_express_list_sn_label, express.mExpressSN));
                    oet.mTime = (OrderDeliverListActivity.this.getString(
                            R.string.order_express_name_label1, express.mExpressName));
                    oet.mType = "express_list_type_head";
                    tracks.add(0, oet);
                    // With no traces the express-empty text is shown and the head row is never
                    // handed to an adapter.
                    if (express == null
                           || express.mTraces == null || express.mTraces.size() <= 0) {
                        mEmptyHint.setText(OrderDeliverListActivity.this
                                .getString(R.string.order_express_empty));
                        mEmptyHint.setVisibility(View.VISIBLE);
                    } else {
                        mLoading.stopLoading(true);
                        mExpressAdapter = new OrderExpressAdapter(OrderDeliverListActivity.this);
                        // A new adapter is created and attached on each completion.
                        mShipmentList.setAdapter(mExpressAdapter);
                        // addAll appends the traces after the head row, so the head row stays at
                        // index 0.
                        tracks.addAll(express.mTraces);
                        // With three traces the adapter gets four rows: the head row followed by
                        // the three traces.
                        mExpressAdapter.updateData(tracks);
                        mEmptyHint.setVisibility(View.GONE);
                    }

                    // Runs after both branches, so the indicator also stops when the trace list is
                    // empty.
                    mLoading.stopLoading(true);
                }
            }
            // Covers a missing response body or a missing data object, which the nested block
            // above skips entirely.
            if (result.mData == null || result.mData.optJSONObject("data") == null) {
                mEmptyHint.setText(OrderDeliverListActivity.this
                        .getString(R.string.order_express_empty));
                mEmptyHint.setVisibility(View.VISIBLE);
                mLoading.stopLoading(true);
            }

        }

        @Override
        public void onLoaderReset(Loader<RequestLoader.Result> loader) {
        }
    };
}

/*
 * Shows the delivery tracking list for one order as a dialog-style screen. launch sends the user
 * to login if needed, otherwise passes the deliver id as an intent extra. onCreate reads that id,
 * creates the loader through mExpressCallback, and sends an order-express request. onLoadFinished
 * parses the response's "data" object into an Order.OrderExpress. It then fills the list with a
 * head row, showing the serial number and courier name, followed by the trace rows; if anything is
 * missing it shows an empty hint instead.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.adapter.OrderExpressAdapter;
import com.xiaomi.shop.loader.RequestLoader;
import com.xiaomi.shop.model.Order;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExpressActivity extends BaseDialogActivity implements
        View.OnClickListener {

    public static final String ORDER_EXPRESS_LIST_TYPE_HEAD = "HEAD";

    public static final int EXPRESS_LOADER = 0;

    private ListView mListView;
    private OrderExpressAdapter mAdapter;
    private EmptyLoadingView mLoadingView;
    private TextView mEmptyHint;
    private String mDeliverId;

    /**
     * Assigned only inside onCreateLoader, so onCreate can use it right after initLoader only when
     * that call actually created the loader.
     */
    private RequestLoader mExpressLoader;

    /**
     * Without a login the user is sent to login and this screen never opens; otherwise the deliver
     * id travels in the intent and is read back in onCreate.
     */
    public static void launch(BaseActivity activity, String deliverId) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            Intent intent = new Intent(activity, ExpressActivity.class);
            intent.putExtra("com.xiaomi.shop.extra_deliver_id", deliverId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_express_activity);
        setDialogHeader(R.string.back, R.string.order_express_title, R.string.back);
        mLoadingView = (EmptyLoadingView) findViewById(R.id.loading);
        mListView = (ListView) findViewById(R.id.list);
        mEmptyHint = (TextView) findViewById(R.id.emptyHint);
        // The hint stays hidden until onLoadFinished decides whether there is anything to show.
        mEmptyHint.setVisibility(View.GONE);
        mEmptyHint.setText(R.string.order_express_empty);
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setVisibility(View.GONE);

        mDeliverId = getIntent().getStringExtra("com.xiaomi.shop.extra_deliver_id");
        // initLoader calls onCreateLoader synchronously when no loader with id 0 exists yet, which
        // is what sets mExpressLoader before the check below.
        getLoaderManager().initLoader(0, null, mExpressCallback);

        // The deliver id is sent as the order_id parameter, and the answer arrives in
        // mExpressCallback.onLoadFinished.
        if (mExpressLoader != null) {
            Request request = new Request(HostManager.getOrderExpress());
            request.addParam("order_id", mDeliverId);
            mExpressLoader.load(0, request);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            onBackPressed();
        }
    }

    private LoaderManager.LoaderCallbacks<RequestLoader.Result> mExpressCallback = new LoaderManager.LoaderCallbacks<RequestLoader.Result>() {
        public Loader<RequestLoader.Result> onCreateLoader(
                int id, Bundle args) {
            mExpressLoader = new RequestLoader(ExpressActivity.this);
            // The loading view keeps running from loader creation until onLoadFinished stops it;
            // each of its three exit paths calls stopLoading(true).
            mLoadingView.startLoading(false);
            return mExpressLoader;
        }

        // With no response data or no "data" object this stops the loading view, shows the empty
        // hint and returns.
        public void onLoadFinished(
                Loader<RequestLoader.Result> loader,
                RequestLoader.Result result) {
            Order.OrderExpress express = new Order.OrderExpress();
            if (result.mData == null) {
                mEmptyHint.setVisibility(View.VISIBLE);
                mLoadingView.stopLoading(true);
                return;
            }
            // A missing or non-object "data" field gives null and takes the empty path below;
            // missing individual fields fall back to the optString and optBoolean defaults.
            JSONObject expressJson = result.mData.optJSONObject("data");
            if (expressJson != null) {
                express.mTraces = Order.getExpressTraces(expressJson);
                express.mExpressId = expressJson.optString("express_id");
                express.mExpressName = expressJson.optString("express_name");
                express.mExpressSN = expressJson.optString("express_sn");
                express.mIsShow = expressJson.optBoolean("is_show");
                express.mUpdateTime = expressJson.optString("express_update_time");
            } else {
                mEmptyHint.setVisibility(View.VISIBLE);
                mLoadingView.stopLoading(true);
                return;
            }

            // Rows for the adapter start with a made-up head row whose text and time hold the
            // formatted serial number and courier name, and whose mType sets it apart from trace
            // rows.
            ArrayList<Order.OrderExpressTrace> tracks = new ArrayList<Order.OrderExpressTrace>();
            Order.OrderExpressTrace oet = new Order.OrderExpressTrace();
            oet.mText = getString(R.string.order_express_list_sn_label, express.mExpressSN);
            oet.mTime = getString(R.string.order_express_name_label1, express.mExpressName);
            oet.mType = "express_list_type_head";
            tracks.add(0, oet); // Insert express serial no in the list

            // With no traces, the head row is thrown away and only the empty hint shows. A new
            // adapter is built and attached on every finished load.
            if ((express != null) && (express.mTraces != null)
                    && (express.mTraces.size() > 0)) {
                mAdapter = new OrderExpressAdapter(ExpressActivity.this);
                mListView.setAdapter(mAdapter);
                // The traces are appended after the head row, so the head row comes first.
                tracks.addAll(express.mTraces);
                mAdapter.updateData(tracks);
                mEmptyHint.setVisibility(View.GONE);
            } else {
                mEmptyHint.setVisibility(View.VISIBLE);
            }
            mLoadingView.stopLoading(true);
        }

        public void onLoaderReset(
                Loader<RequestLoader.Result> loader) {
        }
    };

}

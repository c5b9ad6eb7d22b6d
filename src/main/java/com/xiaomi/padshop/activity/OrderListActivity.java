/*
 * Shows a paged list of the user's orders, filtered by a type string from the intent; type "8"
 * gets the shipment title and empty hint. An OrderListLoader feeds the adapter, and a scroll
 * listener asks it for the next page. The activity registers itself in the static order-status and
 * payment slots and reloads the list when either fires. A status change also sets a flag that the
 * header back button returns to the caller as the activity result.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.adapter.OrderListAdapter;
import com.xiaomi.shop.loader.OrderListLoader;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.PageScrollListener;

public class OrderListActivity extends BaseDialogActivity
        implements LoaderManager.LoaderCallbacks<OrderListLoader.Result>,
        OrderDetailActivity.OnOrderStatusChangedListener, PaymentActivity.OnPayFinishListener,View.OnClickListener {
    /**
     * Public so other code can refer to the same loader id.
     */
    public static final int LOADER_LIST = 0;
    private String mType;
    private ListView mList;
    private OrderListAdapter mAdapter;
    private OrderListLoader mLoader;
    private EmptyLoadingView mLoading;
    private TextView mEmptyHint;
    /**
     * Request code used by launch; the caller gets the refresh flag back under this code.
     */
    public static final int REQUEST_CODE_REFRESH_FRAGMENT = 200;
    /**
     * Becomes true once any order status changes here and stays true for the life of the screen.
     */
    private boolean isRefreshFragment;

    /**
     * Loads the next page only when a loader exists, is idle and reports more pages, so repeated
     * scroll events do not start overlapping loads.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new PageScrollListener(
            new Runnable() {
                @Override
                public void run() {
                    if (mLoader != null && !mLoader.isLoading()
                            && mLoader.hasNextPage()) {
                        mLoader.forceLoad();
                    }
                }
            });

    public static void launch(BaseActivity activity, String type ) {
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("com.xiaomi.shop.extra_order_list_type", type);
        activity.startActivityForResult(intent,REQUEST_CODE_REFRESH_FRAGMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mType = intent.getStringExtra("com.xiaomi.shop.extra_order_list_type");
        setContentView(R.layout.order_list_activity);
        // Type "8" selects the shipment title; every other type, including null, selects the
        // awaiting-payment title.
        setDialogHeader(R.string.back,
                TextUtils.equals(mType, "8") ? R.string.shipment
                        : R.string.account_wait_pay_list, R.string.back);
        headerRightBtn.setVisibility(View.GONE);
        headerLeftBtn.setOnClickListener(this);
        mList = (ListView) findViewById(R.id.list);
        mAdapter = new OrderListAdapter(this);
        mList.setAdapter(mAdapter);
        mList.setOnScrollListener(mOnScrollListener);
        mEmptyHint = (TextView) findViewById(R.id.emptyHint);
        mEmptyHint.setVisibility(View.GONE);
        mLoading = (EmptyLoadingView) findViewById(R.id.loading);
        // Registers in the single static slot of the detail screen; cleared in onDestroy.
        OrderDetailActivity.setOrderStatusListener(this);
        PaymentActivity.setPayFinishListener(this);
        if (TextUtils.equals(mType, "8")) {
            mEmptyHint.setText(getString(R.string.order_list_express_empty));
        } else {
            mEmptyHint.setText(getString(R.string.order_list_empty));
        }
        getLoaderManager().initLoader(LOADER_LIST, null, this);
    }

    @Override
    protected void onDestroy() {
        OrderDetailActivity.setOrderStatusListener(null);
        PaymentActivity.setPayFinishListener(null);
        super.onDestroy();
    }

    @Override
    public Loader<OrderListLoader.Result> onCreateLoader(int id, Bundle args) {
        // The id is ignored, because this activity runs a single loader for mType.
        mLoader = new OrderListLoader(this, mType);
        mLoader.setProgressNotifiable(mLoading);
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<OrderListLoader.Result> loader, OrderListLoader.Result data) {
        // On error only a toast is shown and the current rows stay. A null list changes nothing,
        // and an empty list shows the empty hint.
        if (data.isError()) {
            ToastUtil.show(data.getErrorDesc());
        } else {
            if (data.mOrderList != null) {
                mAdapter.updateData(data.mOrderList);
                mEmptyHint.setVisibility(data.mOrderList.isEmpty() ? View
                        .VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<OrderListLoader.Result> loader) {
    }

    @Override
    public void onPayFinish() {
        // If no loader exists, restartLoader creates one through onCreateLoader, which sets
        // mLoader before reload.
        if (mLoader == null) {
            getLoaderManager().restartLoader(LOADER_LIST, null, this);
        }
        mLoader.reload();
    }

    @Override
    public void onOrderStatusChanged() {
        // Recorded so the caller is told to refresh when the user leaves by the header back
        // button.
        isRefreshFragment = true;
        if (mLoader == null) {
            getLoaderManager().restartLoader(LOADER_LIST, null, this);
        }
        mLoader.reload();
    }

    @Override
    public void onClick(View v) {
        // The refresh flag is returned only through this button; leaving another way does not set
        // this result.
        if(v==headerLeftBtn){

            Intent i=new Intent();
            i.putExtra("intent_extra_order_list_isrefresh",isRefreshFragment);
            setResult(RESULT_OK,i);
            onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting the same adapter again makes the list rebuild its rows after the configuration
        // change.
        mList.setAdapter(mAdapter);
    }
}

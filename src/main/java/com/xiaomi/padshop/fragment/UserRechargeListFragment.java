/*
 * Shows the user's recharge orders as a paged list that a RechargeListLoader fills through the
 * LoaderManager, so the list outlives view changes. The loader is started in onActivityCreated and
 * stored in the mLoader field. Every result replaces the adapter data. Scrolling near the end
 * forces the next page. A network reconnect, a recharge status change or a finished payment each
 * reload the loader. The fragment registers itself as RechargeViewActivity's static status
 * listener in onCreateView and clears that registration in onDestroyView. Rows choose a landscape
 * or portrait layout and style themselves from the order's status text.
 */
package com.xiaomi.padshop.fragment;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.PaymentActivity;
import com.xiaomi.padshop.activity.RechargeViewActivity;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.BasePageLoader;
import com.xiaomi.shop.loader.RechargeListLoader;
import com.xiaomi.shop.model.RechargeInfo;
import com.xiaomi.shop.ui.BaseFragment;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.PageScrollListener;

public class UserRechargeListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<RechargeListLoader.Result>,
        RechargeViewActivity.OnRechargeStatusChangedListener,
        PaymentActivity.OnPayFinishListener {
    /**
     * Built in onCreateView and handed to the ListView again in onConfigurationChanged, so the
     * same data survives a rotation.
     */
    private BaseDataAdapter<RechargeInfo> mAdapter;

    private ListView mListView;

    private TextView mEmptyWarn;

    private EmptyLoadingView mLoading;

    /**
     * Loader id passed to initLoader and restartLoader, and checked in onCreateLoader.
     */
    private static final int RECHARGE_LIST_LOADER = 0;

    public static UserRechargeListFragment newInstance() {
        return new UserRechargeListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_comment_product_list_fragment, container, false);

        mListView = (ListView) view.findViewById(R.id.list);
        // The listener runs the paging runnable defined further down, which asks the loader for
        // the next page.
        mListView.setOnScrollListener(mOnScrollListener);

        // 为了刷新列表
        RechargeViewActivity.setRechargeStatusListener(this);

        // newView reads the orientation each time a row is inflated. Setting the adapter again
        // after a rotation makes the ListView drop its recycled rows, so new rows come from the
        // layout that matches the new orientation.
        mAdapter = new BaseDataAdapter<RechargeInfo>(getActivity()) {
            @Override
            public View newView(Context context, final RechargeInfo data, ViewGroup parent) {
                if (ShopApp.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    return LayoutInflater.from(context).inflate(R.layout.recharge_list_item, null);
                } else {
                    return LayoutInflater.from(context).inflate(R.layout.recharge_list_item_port, null);
                }
            }

            @Override
            @SuppressLint({
                    "SimpleDateFormat", "ResourceAsColor"
            })
            public void bindView(View view, int position, final RechargeInfo data) {
                // The tag carries the bound order, and the item click listener reads it back to
                // find the order id.
                view.setTag(data);
                TextView name = (TextView) view.findViewById(R.id.recharge_name);
                TextView phone = (TextView) view.findViewById(R.id.recharge_phone);
                TextView date = (TextView) view.findViewById(R.id.recharge_date);

                ImageView arrow = (ImageView) view.findViewById(R.id.recharge_arrow);
                Button btn = (Button) view.findViewById(R.id.recharge_pay);
                // The listener captures this bind's data, so a recycled row's button always opens
                // the order currently shown in it.
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (data != null) {
                            RechargeViewActivity.launch((BaseActivity) getActivity(),
                                    data.getOrderId());
                        }
                    }
                });

                TextView value = (TextView) view.findViewById(R.id.recharge_value);
                TextView status = (TextView) view.findViewById(R.id.recharge_status);

                name.setText(data.getProductName());
                String rechargeNameStr = getActivity().getString(R.string.recharge_phone_text,
                        data.getRechargeName());
                phone.setText(rechargeNameStr);
                String dateString = getActivity().getString(R.string.recharge_date_text,
                        Utils.DateTime.formatTime(getActivity(), data.getAddTime()));

                date.setText(dateString);
                String priceStr = getActivity().getString(R.string.recharge_value_text,
                        data.getSellPriceStr());
                value.setText(priceStr);
                status.setText(data.getOrderStatusInfo());
                // Styling follows the status text compared against localized strings. Waiting for
                // payment gives red text with the pay button and no arrow. Paid gives green text
                // with the arrow. Any other status gives grey text with the arrow.
                if (TextUtils.equals(data.getOrderStatusInfo(),
                        getActivity().getString(R.string.recharge_wait_pay))) {
                    status.setTextColor(getResources().getColor(R.color.red));
                    arrow.setVisibility(View.GONE);
                    btn.setVisibility(View.VISIBLE);

                } else if (TextUtils.equals(data.getOrderStatusInfo(),
                        getActivity().getString(R.string.recharge_pay_sucess))) {
                    status.setTextColor(getResources().getColor(R.color.green_real));
                    arrow.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.GONE);
                } else {
                    status.setTextColor(getResources().getColor(R.color.grey9));
                    arrow.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.GONE);
                }

            }

        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row without a tag is ignored rather than launching with no order.
                RechargeInfo data = (RechargeInfo) view.getTag();
                if (data != null) {
                    RechargeViewActivity.launch((BaseActivity) getActivity(), data.getOrderId());
                }

            }
        });

        mEmptyWarn = (TextView) view.findViewById(R.id.warn);
        mEmptyWarn.setText(R.string.warn_no_favorite);

        mLoading = (EmptyLoadingView) view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the static listener keeps RechargeViewActivity from calling back into this
        // fragment after its view is gone.
        RechargeViewActivity.setRechargeStatusListener(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id, or creates one through
        // onCreateLoader.
        getLoaderManager().initLoader(RECHARGE_LIST_LOADER, null, this);
    }

    @Override
    public Loader<RechargeListLoader.Result> onCreateLoader(int id, Bundle args) {
        // Only this id builds a new loader; any other id leaves mLoader as it was before progress
        // is attached.
        if (id == RECHARGE_LIST_LOADER) {
            mLoader = new RechargeListLoader(getActivity());
        }
        // Loading progress is shown in the EmptyLoadingView from the layout.
        mLoader.setProgressNotifiable(mLoading);
        return (Loader<RechargeListLoader.Result>) mLoader;
    }

    @Override
    public void onLoadFinished(Loader<RechargeListLoader.Result> loader, RechargeListLoader.Result data) {
        // Each result replaces the adapter's whole data set with the result's list.
        mAdapter.updateData(data.mRechargeList);
    }

    @Override
    public void onLoaderReset(Loader<RechargeListLoader.Result> loader) {
    }

    /**
     * Triggered by PageScrollListener. It forces a load only when a loader exists, is idle and
     * reports another page, so repeated scroll events do not start overlapping requests.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new PageScrollListener(new Runnable() {
        @Override
        public void run() {
            if (mLoader != null && !mLoader.isLoading()
                    && ((BasePageLoader<?>) mLoader).hasNextPage()) {
                mLoader.forceLoad();
            }
        }
    });

    @Override
    protected void onNetworkConnected(int type) {
        if (mLoader != null) {
            // Reloads after connectivity returns, but only if a loader was ever created.
            mLoader.reload();
        }
    }

    static class ViewHolder {
        public TextView name;

        public TextView phone;

        public TextView date;

        public TextView value;

        public Button btn;

        public TextView status;

        public ImageView arrow;
    }

    @Override
    public void onRechargeStatusChanged() {
        if (mLoader == null) {
            // When no loader exists yet, restartLoader creates one through onCreateLoader, which
            // sets mLoader before the reload below.
            getLoaderManager().restartLoader(RECHARGE_LIST_LOADER, null, this);
        }
        mLoader.reload();

    }

    /**
     * Public entry for a refresh from outside; does nothing until the loader exists.
     */
    public void reload() {
        if (mLoader != null) {
            mLoader.reload();
        }

    }

    @Override
    public void onPayFinish() {

        if (mLoader == null) {
            // Same order as onRechargeStatusChanged: create the loader through restartLoader if
            // needed, then reload so the paid order's new status shows.
            getLoaderManager().restartLoader(RECHARGE_LIST_LOADER, null, this);
        }
        mLoader.reload();

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting the adapter again makes rows inflate from the layout for the new orientation.
        mListView.setAdapter(mAdapter);
    }
}

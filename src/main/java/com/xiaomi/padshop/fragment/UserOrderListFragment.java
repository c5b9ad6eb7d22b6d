/*
 * Shows the user's orders with paged loading on scroll, and refreshes the list when an order's
 * status changes or a payment finishes. onCreateView registers this fragment as the static
 * listener on OrderDetailActivity and PaymentActivity, and onDestroyView clears both, so callbacks
 * arrive only while this fragment's view exists. onCreateLoader builds an OrderListLoader from
 * mType and stores it in the inherited mLoader field, which the scroll listener, reload and both
 * callbacks share.
 */
package com.xiaomi.padshop.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.OrderDetailActivity;
import com.xiaomi.padshop.activity.PaymentActivity;
import com.xiaomi.padshop.adapter.OrderListAdapter;
import com.xiaomi.shop.loader.BasePageLoader;
import com.xiaomi.shop.loader.OrderListLoader;
import com.xiaomi.shop.ui.BaseFragment;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.PageScrollListener;

public class UserOrderListFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<OrderListLoader.Result>,
		OrderDetailActivity.OnOrderStatusChangedListener, PaymentActivity.OnPayFinishListener {

	public static final int LOADER_LIST = 0;

	private ListView mList;
	private OrderListAdapter mAdapter;
	private EmptyLoadingView mLoading;
	/**
	 * Passed to the OrderListLoader constructor each time onCreateLoader runs.
	 */
	private String mType;
	
	private View mEmptyHint;

	public static UserOrderListFragment newInstance() {
		UserOrderListFragment f = new UserOrderListFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_list_view, container, false);
		mList = (ListView) v.findViewById(R.id.list);
		mAdapter = new OrderListAdapter(getActivity());
		mList.setAdapter(mAdapter);
		mList.setOnScrollListener(mOnScrollListener);
		mEmptyHint = (View) v.findViewById(R.id.emptyHint);
		// The hint starts hidden and is shown only after a load returns an empty order list.
		mEmptyHint.setVisibility(View.GONE);
		
		mLoading = (EmptyLoadingView) v.findViewById(R.id.loading);
		// Both setters take a single listener, so registering here replaces any listener set
		// before; onDestroyView sets null to drop this fragment.
		OrderDetailActivity.setOrderStatusListener(this);
		PaymentActivity.setPayFinishListener(this);
		return v;
	}

	@Override
	public void onDestroyView() {
		// Listeners are cleared before super.onDestroyView so the activities stop calling into a
		// fragment whose views are being torn down.
		OrderDetailActivity.setOrderStatusListener(null);
		PaymentActivity.setPayFinishListener(null);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(LOADER_LIST, null, this);
	}


	private AbsListView.OnScrollListener mOnScrollListener = new PageScrollListener(
			new Runnable() {
				@Override
				public void run() {
					// A page is fetched only when a loader exists, no load is running and the
					// paging loader reports a next page.
					if (mLoader != null
							&& !mLoader.isLoading()
							&& ((BasePageLoader) mLoader).hasNextPage()) {
						mLoader.forceLoad();
					}
				}

			});

	@Override
	public Loader<OrderListLoader.Result> onCreateLoader(int id, Bundle args) {
		// No id check here: every id builds an OrderListLoader with the current mType.
		mLoader = new OrderListLoader(getActivity(), mType);
		mLoader.setProgressNotifiable(mLoading);
		return (Loader<OrderListLoader.Result>) mLoader;
	}

	@Override
	public void onLoadFinished(Loader<OrderListLoader.Result> loader,
			OrderListLoader.Result result) {
		// An error shows a toast and keeps the rows already shown; a null list with no error
		// leaves everything unchanged.
		if (result.isError()) {
			ToastUtil.show(result.getErrorDesc());
		} else if (result.mOrderList != null) {
			mAdapter.updateData(result.mOrderList);
			mEmptyHint.setVisibility(result.mOrderList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<OrderListLoader.Result> loader) {

	}

	
	public void onOrderStatusChanged() {
		if (mLoader == null) {
			// restartLoader calls onCreateLoader, which assigns mLoader, so the reload on the next
			// line runs on the freshly created loader.
			getLoaderManager().restartLoader(LOADER_LIST, null, this);
		}
		mLoader.reload();
	}

	@Override
	public void onPayFinish() {
		// Same pattern as onOrderStatusChanged: create the loader if needed, then reload it from
		// the start after a payment.
		if (mLoader == null) {
			getLoaderManager().restartLoader(LOADER_LIST, null, this);
		}
		mLoader.reload();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Setting the adapter again makes the ListView rebuild its item views under the new
		// configuration.
		mList.setAdapter(mAdapter);
	}
	
	public void reload() {
		// Unlike the callbacks, this does nothing when no loader exists yet.
		if(mLoader!=null){
			mLoader.reload();
		}
	}
}

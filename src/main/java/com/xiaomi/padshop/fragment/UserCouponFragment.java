/*
 * Shows the user's coupons in a list, loaded once when the activity is created. onCreateLoader
 * builds a CouponLoader with setOrderCoupon(false), stores it in the inherited mLoader field and
 * links it to the loading view. onLoadFinished either shows the empty hint or fills the adapter
 * and destroys the loader, so a later configuration change only re-attaches the same adapter to
 * the list.
 */
package com.xiaomi.padshop.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.adapter.view.CouponItemView;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.CouponLoader;
import com.xiaomi.shop.model.CouponListInfo;
import com.xiaomi.shop.ui.BaseFragment;
import com.xiaomi.shop.widget.EmptyLoadingView;

import java.util.ArrayList;

public class UserCouponFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<CouponLoader.Result> {

	private static final int LOADER_COUPON_LIST = 1;
	private ListView mListView;
	private EmptyLoadingView mLoadingView;
	private BaseDataAdapter<CouponListInfo.Item> mAdapter;
	/**
	 * Holds the items of the latest result, or null when the result had no info.
	 */
	private ArrayList<CouponListInfo.Item> mItem;

	private View mEmptyHint;
	
	public static UserCouponFragment newInstance() {
		UserCouponFragment f = new UserCouponFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_coupon_view, container, false);
		mAdapter = new BaseDataAdapter<CouponListInfo.Item>(getActivity()) {
			@Override
			public View newView(Context context, CouponListInfo.Item data, ViewGroup parent) {
				return new CouponItemView(context);
			}

			@Override
			public void bindView(View view, int position, CouponListInfo.Item data) {
				((CouponItemView) view).bindView(data);
			}
		};
		mLoadingView = (EmptyLoadingView) view.findViewById(R.id.loading);
		mEmptyHint = (View) view.findViewById(R.id.emptyHint);
		// The hint starts hidden and is shown only once a load finishes with no coupons.
		mEmptyHint.setVisibility(View.GONE);
		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(LOADER_COUPON_LIST, null, this);
	}

	@Override
	public Loader<CouponLoader.Result> onCreateLoader(int id, Bundle args) {
		// This local shadows the inherited mLoader field; the chained assignment sets both, and
		// the local is what is returned, null for any other id.
		BaseLoader mLoader = null;
		if (id == LOADER_COUPON_LIST) {
			mLoader = this.mLoader = new CouponLoader(getActivity());
			((CouponLoader) this.mLoader).setOrderCoupon(false);
			this.mLoader.setProgressNotifiable(mLoadingView);
		}
		return mLoader;
	}

	@Override
	public void onLoadFinished(Loader<CouponLoader.Result> loader, CouponLoader.Result data) {
		mItem = data.mInfo != null ? data.mInfo.getItems() : null;
		// No info, or an item list of size 0, shows the empty hint and returns without touching
		// the adapter or the loader.
		if (data.mInfo==null || data.mInfo.getItems().size()==0) {
			mEmptyHint.setVisibility(View.VISIBLE);
			return;
		} else {
			// After a non-empty result the loader is destroyed, so later delivery stops; the
			// adapter keeps the items already handed to it.
			getLoaderManager().destroyLoader(LOADER_COUPON_LIST);
			mAdapter.updateData(mItem);
			mEmptyHint.setVisibility(data.mInfo.getItems().isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<CouponLoader.Result> loader) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Setting the adapter again makes the ListView rebuild its rows, so CouponItemView
		// instances are recreated under the new configuration.
		mListView.setAdapter(mAdapter);
	}

}

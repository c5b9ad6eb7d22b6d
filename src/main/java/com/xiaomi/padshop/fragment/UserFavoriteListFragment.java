/*
 * Lists the user's favorite products with paged loading on scroll, and opens the detail screen for
 * products that are on sale. onActivityCreated starts a FavoriteListLoader through initLoader, and
 * onCreateLoader keeps it in the inherited mLoader field, which the scroll listener and reload
 * also use. onFavChanged only sets a flag; onResume then reloads once and clears it, so changes
 * made elsewhere are picked up when the fragment comes back to the front.
 */
package com.xiaomi.padshop.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.DetailActivity;
import com.xiaomi.padshop.loader.FavoriteListLoader;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.BasePageLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.FavoriteProduct;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.ui.BaseFragment;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.PageScrollListener;

public class UserFavoriteListFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<FavoriteListLoader.Result> {

	public static final int LOADER_LIST = 0;

	private ListView mList;
	private TextView mEmptyWarn;
	private EmptyLoadingView mLoading;
	private BaseDataAdapter<FavoriteProduct> mAdapter;
	/**
	 * Set by onFavChanged and cleared in onResume after a reload, so several changes while away
	 * lead to a single reload.
	 */
	private boolean isFavChange;

	public static UserFavoriteListFragment newInstance() {
		return new UserFavoriteListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.user_comment_product_list_fragment, container, false);
		mList = (ListView) v.findViewById(R.id.list);
		mList.setOnScrollListener(mOnScrollListener);
		mAdapter = new BaseDataAdapter<FavoriteProduct>(getActivity()) {
			@Override
			public View newView(Context context, FavoriteProduct data,
					ViewGroup parent) {
				return LayoutInflater.from(context).inflate(
						R.layout.comment_product_list_item, null);
			}

			@Override
			public void bindView(View view, int position, FavoriteProduct data) {
				view.setTag(data);
				ImageView img = (ImageView) view.findViewById(R.id.img);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView price = (TextView) view.findViewById(R.id.price);
				// The favorite only has an image URL string, so it is wrapped in an Image for the
				// image loader.
				ImageLoader.getInstance().loadImage(img,
						new Image(data.imageUrl), 0);
				name.setText(data.name);
				// On-sale items show their price in the price_xx_yuan format; other items show the
				// off_shelves text instead of a price.
				if(data.isOnSale){
					price.setText(ShopApp.getContext().getResources().getString(R.string.price_xx_yuan,data.price));
				}else {
					price.setText(ShopApp.getContext().getResources().getString(R.string.off_shelves));
				}
			}
		};
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				FavoriteProduct data = (FavoriteProduct) v.getTag();
				// Taps on items that are not on sale, or on untagged views, do nothing, matching
				// the rows that show no price.
				if (data != null && data.isOnSale) {
					DetailActivity.launch((BaseActivity) getActivity(),
							data.productId);
				}
			}
		});

		mEmptyWarn = (TextView) v.findViewById(R.id.warn);
		mEmptyWarn.setText(R.string.warn_no_favorite);
		mLoading = (EmptyLoadingView) v.findViewById(R.id.loading);
		return v;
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
					// A page is fetched only when a loader exists, nothing is loading and the
					// paging loader has a next page, so fast scrolling does not start overlapping
					// loads.
					if (mLoader != null
							&& !mLoader.isLoading()
							&& ((BasePageLoader) mLoader).hasNextPage()) {
						mLoader.forceLoad();
					}
				}

			});

	@Override
	public Loader<FavoriteListLoader.Result> onCreateLoader(int id, Bundle args) {
		if (id == LOADER_LIST) {
			// For any id other than LOADER_LIST the field keeps its earlier value, and that loader
			// gets the progress view and is returned.
			mLoader = new FavoriteListLoader(getActivity());
		}
		mLoader.setProgressNotifiable(mLoading);
		return (Loader<FavoriteListLoader.Result>) mLoader;
	}

	@Override
	public void onLoadFinished(Loader<FavoriteListLoader.Result> loader,
			FavoriteListLoader.Result data) {
		// Errors appear as a toast and the previous rows stay; the warning changes only after a
		// successful non-null list.
		if (data.isError()) {
			ToastUtil.show(data.getErrorDesc());
		} else if (data.mFavoriteList != null) {
			mAdapter.updateData(data.mFavoriteList);
			mEmptyWarn.setVisibility(data.mFavoriteList.isEmpty() ? View.VISIBLE
					: View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<FavoriteListLoader.Result> loader) {
	}

	public void onResume() {
		super.onResume();
		// The flag is cleared after reload is called, so one resume handles all changes reported
		// while the fragment was in the background.
		if (isFavChange) {
			reload();
			isFavChange = false;
		}
	}

	/**
	 * Reloads the existing loader from its first page. restartLoader is used only when no loader
	 * exists yet.
	 */
	public void reload() {
		if (mLoader != null) {
			mLoader.reload();
		} else {
			getLoaderManager().restartLoader(LOADER_LIST, null, this);
		}
	}

	public void onFavChanged() {
		// Only records the change; nothing loads until the next onResume.
		isFavChange = true;
	}

}

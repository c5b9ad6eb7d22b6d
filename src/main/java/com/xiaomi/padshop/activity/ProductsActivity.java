/*
 * Lists products for either a category or a search keyword in a grid, with sort tabs, a
 * phone-model filter drop-down and an optional banner header. The two launch methods pass the
 * query in the intent; onCreate reads it, builds the list, the sort tabs and the filter, and only
 * then starts the loader, so onCreateLoader sees the category id, title and adapt code. The sort
 * tabs, the filter and the paging scroll listener all change or advance the one ProductsLoader
 * kept in mLoader and call forceLoad. onLoadFinished feeds each result into the grid adapter, the
 * title, the banner and the filter list.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.adapter.GridItemClickListener;
import com.xiaomi.padshop.adapter.ProductListAdapter;
import com.xiaomi.padshop.loader.ProductsLoader;
import com.xiaomi.padshop.model.StarProductInfo;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.PhoneModelInfo;
import com.xiaomi.shop.model.ProductInfo;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.PageScrollListener;
import com.xiaomi.shop.widget.scroll.ProductsGridView;

public class ProductsActivity extends BaseNavBarActivity implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<ProductsLoader.Result> {

	public static final int LOADER_PRODUCT = 0;

	private TextView mTitleView;

	/**
	 * Category launch: the presence of the category id extra is what later puts the screen in
	 * category mode rather than search mode.
	 */
	public static void launch(BaseActivity activity, String cateId, String cateName, String adaptCode, String adaptName) {
		Intent intent = new Intent(activity, ProductsActivity.class);
		intent.putExtra("com.xiaomi.shop.extra_categoryid", cateId);
		intent.putExtra("com.xiaomi.shop.extra_category_name", cateName);
		intent.putExtra("adaptCode", adaptCode);
		intent.putExtra("adaptName", adaptName);

		activity.startActivity(intent);
	}

	/**
	 * Search launch: no category id is set, so the keyword becomes both the title and the loader
	 * query.
	 */
	public static void launch(BaseActivity activity, String searchKeyWord) {
		Intent intent = new Intent(activity, ProductsActivity.class);
		intent.putExtra("com.xiaomi.shop.extra_search_result_keyword", searchKeyWord);
		activity.startActivity(intent);
	}

	private ProductListAdapter mItemsViewAdapter;
	private ProductsGridView mItemsView;
	private ImageView mHeaderImageView;
	private FrameLayout mHeaderView;
	/**
	 * Created in onCreateLoader and null before that, hence the null checks in every handler that
	 * reloads.
	 */
	private ProductsLoader mLoader;
	private View mCover;
	private View mSortView;
	private View mFilterView;
	private View mSortDefault;
	private View mSortTime;
	private View mSortPrice;
	// Used to indicate whether the price is sorted by ascending or descending order
	private View mSortPriceAscIcon;
	private View mSortPriceDescIcon;
	private View mSortComment;
	private Button mFilterButton;
	private View mHeaderPlaceholderView;

	/**
	 * Filled once, from the static phone model list on ProductsLoader, when the filter button
	 * first becomes visible.
	 */
	private BaseDataAdapter<PhoneModelInfo> mFilterAdapter;

	private StarProductInfo mStarPInfo;

	/**
	 * mCategoryId is null in search mode; mTitle holds the category name or the search keyword.
	 */
	private String mCategoryId, mTitle;
	private EmptyLoadingView mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final int itemColumns = getResources().getInteger(
				R.integer.products_activity_item_columns);
		final float padding = ShopApp.getContext().getResources().getDimension(
				R.dimen.border);
		// Splits the width left after a border on each side across the columns, rounded to
		// nearest: width 1280, border 10, 4 columns gives (1280 - 20) / 4 + 0.5 = 315.5, so 315.
		final int itemWidth = (int) ((screenWidth - padding * 2.0f)
				/ itemColumns + 0.5f);

		// refine for landscape configuration
		int itemHeight;
		// Portrait items are square; landscape items are half the screen height, e.g. 800 gives
		// 400.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// landscape
			itemHeight = (int) (screenHeight / 2.0f + 0.5f);
		} else {
			itemHeight = itemWidth;
		}

		mLoading = (EmptyLoadingView) findViewById(R.id.loading);
		mLoading.setMinimumWidth(screenWidth);
		mLoading.setMinimumHeight(screenHeight);
		mItemsView = (ProductsGridView) scrollView;
		// The nav bar height less one border; the placeholder header is given this as its minimum
		// height.
		int headerHeight = getNavBarHeight()
				- (int) ShopApp.getContext().getResources().getDimension(R.dimen.border);
		mItemsView.setHeaderHeight(headerHeight);
		mItemsView.setDividerHeight(0);

		{// init image header
			initHeaderView(headerHeight);
			// The placeholder goes first so the banner header sits below the reserved top space;
			// both headers are added before setAdapter.
			mItemsView.addHeaderView(mHeaderPlaceholderView);
			mItemsView.addHeaderView(mHeaderView);
		}

		mItemsViewAdapter = new ProductListAdapter(this, itemColumns, itemWidth,
				itemHeight);

		mItemsViewAdapter.setNumColumns(itemColumns);
		mItemsViewAdapter.setOnGridClickListener(new GridItemClickListener() {

			@Override
			public void onGridItemClicked(View v, int position, long id) {
				Object data = mItemsViewAdapter.getItem(position);
				if (data instanceof ProductInfo) {
					ProductInfo pInfo = (ProductInfo) data;
					// Products flagged to open natively go to the detail screen; others follow
					// their link.
					if (pInfo.urlLink.isOpenNative()) {
						DetailActivity.launch(ProductsActivity.this,
								pInfo.getProductId());
					} else {
						pInfo.urlLink.openUrlLink(ProductsActivity.this);
					}
				}
			}
		});

		mItemsView.setAdapter(mItemsViewAdapter);

		mItemsView.setOnScrollListener(new PageScrollListener(new Runnable() {

			@Override
			public void run() {
				// Loads the next page only when none is in flight and more pages exist, so
				// repeated scroll events do not stack loads.
				if (mLoader != null && !mLoader.isLoading() && mLoader.hasNextPage()) {
					mLoader.forceLoad();
				}
			}
		}));

		// title bar
		mTitleView = (TextView) findViewById(R.id.title);
		mSortView = findViewById(R.id.sort_view);
		mSortDefault = mSortView.findViewById(R.id.sort_default);
		// Default sort starts selected, matching the loader, which has had no sort type set.
		mSortDefault.setSelected(true);
		mSortTime = mSortView.findViewById(R.id.sort_time);
		mSortPrice = mSortView.findViewById(R.id.sort_price);
		mSortComment = mSortView.findViewById(R.id.sort_comment);
		mSortDefault.setOnClickListener(this);
		mSortTime.setOnClickListener(this);
		mSortPrice.setOnClickListener(this);
		mSortComment.setOnClickListener(this);
		mSortPriceAscIcon = findViewById(R.id.sort_price_icon_asc);
		mSortPriceDescIcon = findViewById(R.id.sort_price_icon_desc);
		mFilterButton = (Button) findViewById(R.id.filter_button);
		mFilterButton.setOnClickListener(this);
		// Hidden until a load returns phone models.
		mFilterButton.setVisibility(View.GONE);
		// filter dialog
		mCover = findViewById(R.id.cover);
		mCover.setOnClickListener(this);
		mFilterView = findViewById(R.id.filter_view);

		mFilterAdapter = new BaseDataAdapter<PhoneModelInfo>(this) {

			@Override
			public View newView(Context context, PhoneModelInfo info, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(
						R.layout.filter_drop_down_item, null);
			}

			@Override
			public void bindView(View view, int position, PhoneModelInfo info) {
				ImageView img = (ImageView) view.findViewById(R.id.model_img);
				TextView text = (TextView) view.findViewById(R.id.model_name);

				ImageLoader.getInstance()
						.loadImage(img, info.getImage(), 0);
				text.setText(info.getPhoneName());

				view.setTag(info);
			}
		};
		((ListView) mFilterView).setAdapter(mFilterAdapter);
		((ListView) mFilterView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				setFilterViewVisible(false);

				// Reads the model stored on the row by bindView; a row without a tag only closes
				// the drop-down.
				PhoneModelInfo info = (PhoneModelInfo) view.getTag();
				if (info != null) {
					mFilterButton.setText(info.getPhoneName());
					if (mLoader != null) {
						mLoader.changePhoneModel(String.valueOf(info.getPhoneCode()));
						mLoader.forceLoad();
					}
				}
			}
		});

		// initial the title, if category, use the category name,
		// if search, use the search keyword
		mCategoryId = getIntent().getStringExtra("com.xiaomi.shop.extra_categoryid");
		// Category mode: title is the category name, and an adapt name passed in is shown on the
		// filter button.
		if (isCateOrSearch()) {
			mTitle = getIntent().getStringExtra("com.xiaomi.shop.extra_category_name");
			mTitleView.setText(mTitle);

			mAdaptCode = getIntent().getStringExtra("adaptCode");
			mAdaptName = getIntent().getStringExtra("adaptName");
			if (!TextUtils.isEmpty(mAdaptName)) {
				mFilterButton.setText(mAdaptName);
			}
		} else {
			mTitle = getIntent().getStringExtra("com.xiaomi.shop.extra_search_result_keyword");
			// Search mode shows the keyword in quotes, e.g. "pad".
			mTitleView.setText("\"" + mTitle + "\"");
		}

		// Must stay last: onCreateLoader reads mCategoryId, mTitle and mAdaptCode set above.
		getLoaderManager().initLoader(LOADER_PRODUCT, null, this);
	}

	private void initHeaderView(int headerHeight) {
		mHeaderPlaceholderView = new View(this);
		mHeaderPlaceholderView.setMinimumHeight(headerHeight);

		mHeaderView = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.product_header_layout, null, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.img);
		mHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only banner links not flagged to open natively are followed; otherwise the tap
				// does nothing.
				if (mStarPInfo != null && !mStarPInfo.urlLink.isOpenNative()) {
					mStarPInfo.urlLink.openUrlLink(ProductsActivity.this);
				}
			}
		});
		// Stays hidden until a result brings a banner image.
		mHeaderView.setVisibility(View.GONE);
	}
	
	private String mAdaptCode;
	private String mAdaptName;

	/**
	 * True means category mode, false means search mode.
	 */
	private boolean isCateOrSearch() {
		return mCategoryId != null;
	}

	/**
	 * The cover, the drop-down list and the filter button's selected state are switched together,
	 * so they never disagree.
	 */
	private void setFilterViewVisible(boolean visible) {
		if (visible) {
			mCover.setVisibility(View.VISIBLE);
			mFilterView.setVisibility(View.VISIBLE);
			mFilterButton.setSelected(true);
		} else {
			mCover.setVisibility(View.GONE);
			mFilterView.setVisibility(View.GONE);
			mFilterButton.setSelected(false);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.products_activity;
	}

	@Override
	protected int getNavBarHeight() {
		// use products nav bar height rather than default
		return (int) ShopApp.getContext().getResources().getDimension(
				R.dimen.products_nav_bar_height);
	}

	@Override
	protected int getContentLayout() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		String sortType = null;
		// Each tab reloads only when it was not already selected; leaving price resets the icons
		// to ascending.
		if (v == mSortDefault) {
			if (!v.isSelected()) {
				mSortPriceAscIcon.setVisibility(View.VISIBLE);
				mSortPriceDescIcon.setVisibility(View.GONE);
				mSortDefault.setSelected(true);
				mSortTime.setSelected(false);
				mSortPrice.setSelected(false);
				mSortComment.setSelected(false);

				if (mLoader != null) {
					mLoader.changeSortType("");
					mLoader.forceLoad();
				}
			}
		} else if (v == mSortTime) {
			if (!v.isSelected()) {
				mSortPriceAscIcon.setVisibility(View.VISIBLE);
				mSortPriceDescIcon.setVisibility(View.GONE);
				mSortDefault.setSelected(false);
				mSortTime.setSelected(true);
				mSortPrice.setSelected(false);
				mSortComment.setSelected(false);

				if (mLoader != null) {
					mLoader.changeSortType("1");
					mLoader.forceLoad();
				}
			}
		} else if (v == mSortPrice) {
			// Price always reloads, even when already selected: first tap sends "8"; tapping again
			// while the ascending icon shows flips to the descending icon and sends "10", and a
			// further tap flips back to "8".
			sortType = "8";
			if (mSortPrice.isSelected()) {
				if (mSortPriceAscIcon.getVisibility() == View.VISIBLE) {
					mSortPriceAscIcon.setVisibility(View.GONE);
					mSortPriceDescIcon.setVisibility(View.VISIBLE);
					sortType = "10";
				} else {
					mSortPriceAscIcon.setVisibility(View.VISIBLE);
					mSortPriceDescIcon.setVisibility(View.GONE);
				}
			}

			mSortDefault.setSelected(false);
			mSortTime.setSelected(false);
			mSortPrice.setSelected(true);
			mSortComment.setSelected(false);
			if (mLoader != null) {

				mLoader.changeSortType(sortType);
				mLoader.forceLoad();
			}
		} else if (v == mSortComment) {
			if (!v.isSelected()) {
				mSortPriceAscIcon.setVisibility(View.VISIBLE);
				mSortPriceDescIcon.setVisibility(View.GONE);
				mSortDefault.setSelected(false);
				mSortTime.setSelected(false);
				mSortPrice.setSelected(false);
				mSortComment.setSelected(true);

				if (mLoader != null) {
					mLoader.changeSortType("3");
					mLoader.forceLoad();
				}
			}
		} else if (v == mFilterButton) {
			setFilterViewVisible(true);
		} else if (v == mCover) {
			setFilterViewVisible(false);
		}
	}

	@Override
	public Loader<ProductsLoader.Result> onCreateLoader(int id, Bundle args) {
		Loader<ProductsLoader.Result> loader = null;
		// Any other id returns null.
		if (id == LOADER_PRODUCT) {
			boolean isCategory = isCateOrSearch();
			mLoader = new ProductsLoader(this, isCategory);
			mLoader.query = isCategory ? mCategoryId : mTitle;
			mLoader.setProgressNotifiable(mLoading);
			// An adapt code from the launch intent preselects the phone model before the first
			// load.
			if (!TextUtils.isEmpty(mAdaptCode)) {
				mLoader.changePhoneModel(mAdaptCode);
			}
			loader = mLoader;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ProductsLoader.Result> loader, ProductsLoader.Result result) {
		// On error only a toast is shown; the current list, banner and filter stay as they were.
		if (result.isError()) {
			ToastUtil.show(result.getErrorDesc());
		} else {
			if (result.productInfos != null) {
				mItemsViewAdapter.updateData(result.productInfos);
				// After a first-page load, such as one triggered by a sort or filter change, the
				// adapter is set again on the grid.
				if (mLoader.mPage == 1) {
					mItemsView.setAdapter(mItemsViewAdapter);
				}

				if (!isCateOrSearch() && !TextUtils.isEmpty(result.totalSearchResult)) {
					// setup search result title
					String title = "\"" + mTitle + "\"" + "("
							+ result.totalSearchResult
							+ ShopApp.getContext().getResources().getString(R.string.results) + ")";
					mTitleView.setText(title);
				}
			}

			if (result.spInfo != null && result.spInfo.image != null) {
				mStarPInfo = result.spInfo;
				// The banner gets a 250 dp minimum height, converted to pixels, once an image is
				// known.
				mHeaderView.setMinimumHeight(Coder.dip2px(250.0f));
				mHeaderView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().loadImage(
						mHeaderImageView, 
						result.spInfo.image,
						R.drawable.default_products_img);
			} else {
				mHeaderView.setVisibility(View.GONE);
			}

			// show the filter button once phone models are available
			if (mFilterButton.getVisibility() == View.GONE &&
					ProductsLoader.phoneModels != null && 
					!ProductsLoader.phoneModels.isEmpty()) {
				mFilterButton.setVisibility(View.VISIBLE);
				mFilterAdapter.updateData(ProductsLoader.phoneModels);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ProductsLoader.Result> loader) {
		// Nothing need to do
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open filter drop-down; only when it is closed does it leave the
		// screen.
		if (mFilterView.getVisibility() == View.VISIBLE) {
			setFilterViewVisible(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		final int itemColumns = getResources().getInteger(
				R.integer.products_activity_item_columns);
		final float padding = ShopApp.getContext().getResources().getDimension(
				R.dimen.border);
		// Recomputes sizes as in onCreate, but using the new orientation, and hands them to the
		// adapter without rebuilding it.
		final int itemWidth = (int) ((screenWidth - padding * 2.0f)
				/ itemColumns + 0.5f);

		int itemHeight;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait
			itemHeight = itemWidth;
		} else {
			// landscape
			itemHeight = (int) (screenHeight / 2.0f + 0.5f);
		}

		mItemsViewAdapter.setItemSize(itemColumns, itemWidth, itemHeight);
	}
}

/*
 * Builds the shared frame for shop screens: a top navigation bar with home, search, user and cart
 * buttons, a horizontal strip of hot links, a left sliding category menu backed by an animated
 * expandable list, and an optional subclass content layout. onCreate wires all of these and then
 * starts a loader. The loader's result fills the category adapter and rebuilds the hot-link strip
 * with the all-categories link re-added first. When the layout has a scroll view, a scroll
 * observer slides the nav bar off screen as content scrolls down and back as it scrolls up, then
 * snaps it fully in or out when scrolling stops. Subclasses supply getContentLayout and may
 * override getLayout and getNavBarHeight.
 */
package com.xiaomi.padshop.activity;

import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.loader.MainInfoLoader;
import com.xiaomi.padshop.model.Category;
import com.xiaomi.padshop.model.HotLink;
import com.xiaomi.padshop.model.TopCategory;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.widget.AnimatedExpandableListView;
import com.xiaomi.shop.widget.scroll.ScrollObservable;
import com.xiaomi.shop.widget.scroll.ScrollObserver;
import com.xiaomi.shop.widget.slidingmenu.SlidingMenu;

import java.util.ArrayList;

public abstract class BaseNavBarActivity extends BaseActivity {

	/**
	 * Loader id; onCreateLoader builds a MainInfoLoader only for this id and returns null for any
	 * other.
	 */
	public static final int LOADER_MAININFO = 1000;

	protected View navBar;
	protected View contentView;
	public SlidingMenu categoryView;
	protected HorizontalScrollView mHotlinkScrollLayout;
	protected AnimatedExpandableListView categoryExpandableListView;
	protected MyExpandableListAdapter categoryAdapter;
	protected ScrollObservable scrollView;
	protected LinearLayout hotLinkContainer;
	protected TextView categoryLink;
	protected View user, cart, search;
	protected TextView shoppingCountView;
	protected int screenWidth, screenHeight;
	/**
	 * Title of the hot link to mark as selected; addHotLink compares it only at the moment a link
	 * view is created, so changing it later does not reselect existing views.
	 */
	protected String curHotLinkTitle;

	/**
	 * Layout resource inflated into contentContainerView; zero or a negative value skips inflation
	 * and leaves contentView null.
	 */
	protected abstract int getContentLayout();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below depends on this layout, so an overriding getLayout must still
		// provide the same view ids.
		setContentView(getLayout());

		DisplayMetrics dm = ShopApp.getContext().getResources()
				.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// Usable height subtracts the status bar dimension; onConfigurationChanged recomputes both
		// values the same way.
		screenHeight = dm.heightPixels
				- ((int) ShopApp.getContext().getResources()
						.getDimension(R.dimen.status_bar_height));
		// init nav bar
		navBar = findViewById(R.id.navBar);
		navBar.findViewById(R.id.homeBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.launch(BaseNavBarActivity.this);
					}
				});

		hotLinkContainer = (LinearLayout) findViewById(R.id.hotLinkContainer);
		// Inflated with no parent and not added here; it is placed into hotLinkContainer only in
		// onLoadFinished, when hot links arrive.
		categoryLink = (TextView) LayoutInflater.from(this).inflate(
				R.layout.nav_hotlink, null);
		categoryLink.setText(R.string.all_categories);
		categoryLink.setOnClickListener(mHotLinkOnClickListener);

		search = findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.launch(BaseNavBarActivity.this);
			}
		});
		user = findViewById(R.id.user);
		user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserActivity.launch(BaseNavBarActivity.this);
			}
		});
		cart = findViewById(R.id.cart);
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CartActivity.launch(BaseNavBarActivity.this);
			}
		});
		shoppingCountView = (TextView) findViewById(R.id.cartCountView);

		scrollView = (ScrollObservable) findViewById(R.id.scrollView);
		// The scroll view is optional; without it no observer is set and the nav bar stays fixed.
		if (scrollView != null) {
			scrollView.setScrollObserver(new MyScrollObserver(navBar,
					getNavBarHeight()));
		}

		int contentLayout = getContentLayout();
		if (contentLayout > 0) {
			LinearLayout contentContainerView = (LinearLayout) findViewById(R.id.contentContainerView);
			contentView = LayoutInflater.from(this).inflate(contentLayout,
					null);
			contentContainerView.addView(contentView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// init category view
		categoryView = new SlidingMenu(this);
		categoryView.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		categoryView.setMenu(R.layout.category_view);
		categoryView.setMode(SlidingMenu.LEFT);
		categoryView.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		categoryView.setBehindWidth((int) ShopApp.getContext().getResources()
				.getDimension(R.dimen.cat_view_width));
		categoryView.setShadowWidth((int) ShopApp.getContext().getResources()
				.getDimension(R.dimen.border));
		categoryView.setShadowDrawable(R.drawable.border_drawable);
		categoryExpandableListView = (AnimatedExpandableListView) categoryView.findViewById(R.id.categoryExpandableListView);
		categoryAdapter = new MyExpandableListAdapter();
		categoryExpandableListView.setAdapter(categoryAdapter);
		categoryExpandableListView.setOnGroupClickListener(categoryAdapter);
		categoryExpandableListView.setOnChildClickListener(categoryAdapter);

		mHotlinkScrollLayout = (HorizontalScrollView) findViewById(R.id.nav_bar_hotlink_scroll_layout);
		// The SlidingMenu ignores touches on the hot-link strip, so horizontal swipes scroll the
		// strip instead of dragging the menu open.
		categoryView.addIgnoredView(mHotlinkScrollLayout);

		// initLoader reuses an existing loader with this id, such as one kept across a
		// configuration change, and delivers its last result instead of starting a new load.
		getLoaderManager().initLoader(LOADER_MAININFO, null,
				mMainInfoLoaderCallbacks);
	}

	protected int getLayout() {
		return R.layout.base_nav_bar_activity;
	}
	
	@Override
	protected void onShoppingCountChange(int count) {
		// A count of zero or below hides the badge; INVISIBLE keeps its layout space, so the cart
		// icon does not shift.
		if (count > 0) {
			shoppingCountView.setVisibility(View.VISIBLE);
			shoppingCountView.setText(String.valueOf(count));
		} else {
			shoppingCountView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Appends one link after those already present; the HotLink is stored as the view tag so the
	 * shared click listener can read it back. TextUtils.equals treats two null titles as equal.
	 */
	public void addHotLink(HotLink l) {
		TextView tv = (TextView) LayoutInflater.from(this).inflate(
				R.layout.nav_hotlink, null);
		tv.setTag(l);
		tv.setText(l.title);

		tv.setOnClickListener(mHotLinkOnClickListener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		hotLinkContainer.addView(tv, lp);
		if (TextUtils.equals(l.title, curHotLinkTitle)) {
			tv.setSelected(true);
		}
	}

	public void setNavBarVisible(boolean isVisible) {
		navBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener mHotLinkOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// categoryLink carries no tag, so it is recognised by reference and toggles the menu.
			// Other links open their urlLink only when it is not native; native links do nothing
			// here.
			if (v == categoryLink) {
				categoryView.toggle();
			} else {
				HotLink l = (HotLink) v.getTag();
				if (l != null) {
					if (!l.urlLink.isOpenNative()) {
						l.urlLink.openUrlLink(BaseNavBarActivity.this);
					}
				}
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics dm = ShopApp.getContext().getResources()
				.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels
				- ((int) ShopApp.getContext().getResources()
						.getDimension(R.dimen.status_bar_height));

		categoryView.setBehindWidth((int) ShopApp.getContext().getResources()
				.getDimension(R.dimen.cat_view_width));
	}

	/**
	 * Serves as both the list's data source and its click handler. mData stays null until the
	 * first updateData; getGroupCount then returns 0, so the list asks for no groups or children.
	 */
	private class MyExpandableListAdapter 
	extends AnimatedExpandableListView.AnimatedExpandableListAdapter
	implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener{
		private ArrayList<TopCategory> mData;

		public void updateData(ArrayList<TopCategory> data) {
			// A null list is ignored and the previous data is kept; the list is stored by
			// reference.
			if(data != null) {
				mData = data;
				notifyDataSetChanged();
			}
			
		}

		@Override
		public Category getChild(int groupPosition, int childPosition) {
			return mData.get(groupPosition).categories.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public TopCategory getGroup(int groupPosition) {
			return mData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return (mData == null ? 0 : mData.size());
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BaseNavBarActivity.this).inflate(
						R.layout.category_item, null);
			}
			TopCategory data = getGroup(groupPosition);

			TextView name = (TextView) convertView.findViewById(R.id.cat_name);
			name.setText(data.name);
			name.setTextColor(ShopApp.getContext().getResources().getColor(
					isExpanded ? R.color.orange : R.color.text_black));

			TextView des = (TextView) convertView.findViewById(R.id.cat_des);
			// The description stays hidden but is still filled; its colour is reused as the icon
			// background while the image loads.
			des.setVisibility(View.GONE);
			des.setText(data.des);
			int color = ShopApp.getContext().getResources()
					.getColor(isExpanded ? R.color.orange : R.color.grey9);
			des.setTextColor(color);
			ImageView icon = (ImageView) convertView.findViewById(R.id.cat_img);
			icon.setBackgroundColor(color);
			ImageLoader.getInstance().loadImage(icon,
					data.icon, R.drawable.default_cat);

			View top = convertView.findViewById(R.id.top);
			View bottom = convertView.findViewById(R.id.bottom);

			// The top divider shows only on the first group, and the bottom one only on the last
			// group while collapsed. With 5 groups, group 4 shows a bottom divider when collapsed;
			// once it is expanded its children follow it, so the divider is hidden.
			top.setVisibility(groupPosition == 0 ? View.VISIBLE : View.GONE);
			bottom.setVisibility((!isExpanded && groupPosition == getGroupCount() - 1) ? View.VISIBLE : View.GONE);

			return convertView;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true consumes the click, so the list's default non-animated toggle does
			// not also run. Expanding a group collapses every other expanded group, leaving at
			// most one open.
			if (categoryExpandableListView.isGroupExpanded(groupPosition)) {
				categoryExpandableListView
						.collapseGroupWithAnimation(groupPosition);
			} else {
				categoryExpandableListView
						.expandGroupWithAnimation(groupPosition);
				categoryExpandableListView.setSelectedGroup(groupPosition);
				for (int i = 0; i < getGroupCount(); i++) {
					if (i != groupPosition) {
						if (categoryExpandableListView.isGroupExpanded(i)) {
							categoryExpandableListView
									.collapseGroupWithAnimation(i);
						}
					}
				}
			}
			return true;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The menu closes first. A native link with a productId opens the detail screen; a
			// native link without one opens the product list; any other link opens its URL.
			categoryView.toggle();
			Category c = getChild(groupPosition, childPosition);
			if (c.urlLink.isOpenNative()) {
				if (!TextUtils.isEmpty(c.productId)) {
					DetailActivity.launch(BaseNavBarActivity.this, c.productId);
				} else {
					ProductsActivity.launch(BaseNavBarActivity.this, c.id,
							c.name,c.adaptCode,c.adaptName);
				}
			} else {
				c.urlLink.openUrlLink(BaseNavBarActivity.this);
			}
			return true;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BaseNavBarActivity.this).inflate(
						R.layout.category_child_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.cat_name);
			name.setText(getChild(groupPosition, childPosition).name);

			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return mData.get(groupPosition).categories.size();
		}
	}

	private LoaderManager.LoaderCallbacks<MainInfoLoader.Result> mMainInfoLoaderCallbacks = new LoaderManager.LoaderCallbacks<MainInfoLoader.Result>() {

		@Override
		public Loader<MainInfoLoader.Result> onCreateLoader(int id, Bundle arg1) {
			if (id == LOADER_MAININFO) {
				return new MainInfoLoader(BaseNavBarActivity.this);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<MainInfoLoader.Result> arg0, MainInfoLoader.Result result) {
			// Hot links are processed only when topCategories is non-null. An empty category list
			// keeps the old adapter data, and an empty hot-link list leaves the strip unchanged.
			// Otherwise the strip is cleared, categoryLink goes first, then each link follows in
			// order.
			if (result.topCategories != null) {
				if (!result.topCategories.isEmpty()) {
					categoryAdapter.updateData(result.topCategories);
				}
				if (!result.hotLinks.isEmpty()) {
					hotLinkContainer.removeAllViews();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					hotLinkContainer.addView(categoryLink, lp);
					for (HotLink l : result.hotLinks) {
						addHotLink(l);
					}
					
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<MainInfoLoader.Result> arg0) {
			
		}
	};
	
	/**
	 * Sets the clamp range of the scroll observer; override it when a subclass's bar height
	 * differs from the dimension.
	 */
	protected int getNavBarHeight() {
		return (int) ShopApp.getContext().getResources()
				.getDimension(R.dimen.nav_bar_height);
	}
	
	public static class MyScrollObserver implements ScrollObserver {
		private View mTopBar;
		private int mBarHeight;
		private int mLastY;

		public MyScrollObserver(View topBar,int barHeight) {
			// MAX_VALUE marks that there is no previous position, so the first callback only
			// records y.
			mLastY = Integer.MAX_VALUE;
			mTopBar = topBar;
			mBarHeight = barHeight;
		}

		@Override
		public void onScrollTo(int y) {
			// While the bar is not visible, positions are not recorded.
			if (mTopBar != null && mTopBar.getVisibility() == View.VISIBLE) {
				if (mLastY != Integer.MAX_VALUE) {
					// dis is negative when content scrolls down (y grows), which lifts the bar.
					// The margin is clamped to [-mBarHeight, 0]. With a bar height of 100 and a
					// margin of -30, moving y from 200 to 250 gives -80; moving on to 300 would
					// give -130, so it clamps to -100.
					int dis = mLastY - y;
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTopBar.getLayoutParams();
					if (lp.topMargin + dis < -mBarHeight) {
						lp.topMargin = -mBarHeight;
					} else if (lp.topMargin + dis > 0) {
						lp.topMargin = 0;
					} else {
						lp.topMargin += dis;
					}
					mTopBar.setLayoutParams(lp);
				}
				mLastY = y;
			}
		}

		@Override
		public void onScollStop() {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTopBar.getLayoutParams();
			// currH is the visible part of the bar. With a height of 100, currH 30 animates to
			// hidden, currH 60 animates to fully shown, and 0 or 100 is left as is.
			int currH = mBarHeight + lp.topMargin;
			if (currH < mBarHeight / 2 && currH > 0) {
				ObjectAnimator a = ObjectAnimator.ofInt(new MyMarginObject(mTopBar),
						"margin", new int[] { lp.topMargin, -mBarHeight });
				a.start();
			} else if (currH >= mBarHeight / 2 && currH < mBarHeight) {
				ObjectAnimator a = ObjectAnimator.ofInt(new MyMarginObject(mTopBar),
						"margin", new int[] { lp.topMargin, 0 });
				a.start();
			}
		}

		/**
		 * Target for the ObjectAnimator "margin" property, which is reached through setMargin and
		 * getMargin by name, so renaming them breaks the snap animation.
		 */
		public static class MyMarginObject {
			private View mTopBar;

			public MyMarginObject(View topBar) {
				mTopBar = topBar;
			}

			public void setMargin(int margin) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTopBar.getLayoutParams();
				lp.topMargin = margin;
				mTopBar.setLayoutParams(lp);
			}

			public int getMargin() {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTopBar.getLayoutParams();
				return lp.topMargin;
			}
		}
	}
}

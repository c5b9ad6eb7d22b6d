/*
 * Builds the shop's user-center screen: a list whose header shows the account avatar, name and
 * order shortcut tiles with badge counters, and whose rows come from sections in a user-center
 * JSON response. createContentView inflates the layout, wires the header and adapter through
 * setupViews and registers on the EventBus. onActivityCreated then sends the first request, whose
 * response reaches refreshUserInfoUI through the BaseUIController only while the fragment is added
 * and its list exists. Login, logout, visibility changes and counter events can trigger a new
 * request or a UI refresh. onDestroyView unregisters, cancels the last request and releases the
 * list, so later callbacks must check mListView.
 */
package com.xiaomi.shop2.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.squareup.picasso.Transformation;
import com.xiaomi.mobilestats.StatService;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.entity.HomeSection;
import com.xiaomi.shop2.entity.UserCentralContactInfo;
import com.xiaomi.shop2.entity.UserCentralCounterInfo;
import com.xiaomi.shop2.entity.UserCentralInfo;
import com.xiaomi.shop2.event.Event;
import com.xiaomi.shop2.io.http.BaseUIController;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.io.http.ShopJSONRequest;
import com.xiaomi.shop2.util.AndroidUtil;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.DeviceUtil;
import com.xiaomi.shop2.util.PicUtil;
import com.xiaomi.shop2.util.PreferenceUtil;
import com.xiaomi.shop2.widget.BadgeView;
import com.xiaomi.shop2.widget.EasyTextView;
import com.xiaomi.shop2.widget.LoadingView;
import com.xiaomi.shop2.widget.transformation.RoundedTransformationBuilder;
import com.xiaomi.shop2.widget.usercentral.UsecentralPageListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UserCentralFragment extends BasePluginFragment implements View.OnClickListener {

	private static final String TAG = "UserCentralFragment";

	private LinearLayout mUserCentralStatusBar;
	/**
	 * Last response passed to refreshUserInfoUI, or null after a logged-out reload;
	 * setUserVisibleHint compares its contact user id with the logged-in account to decide whether
	 * to reload.
	 */
	private UserCentralInfo mUser;

	private ListView mListView;
	private UsecentralPageListAdapter mListAdapter;

	private View mHeaderView;

	private ImageView mUserAvatarImageView;
	private TextView mUserNameTx;

	private View mPendingPaymentContainer;

	private View mPendingReceiptContainer;

	private View mPendingReviewContainer;

	private View mOrderContainer;

	private BadgeView mBadgeViewOrderCounter;
	private BadgeView mBadgeViewPaymentCounter;
	private BadgeView mWaitDeliveryCounter;
	private BadgeView mWaitReviewsCounter;

	private View mBadgeViewPaymentLine;
	private View mWaitDeliveryLine;
	private View mWaitReviewsLine;

	/**
	 * Holds the three pending-order badges and their divider lines, registered in setupViews; it
	 * is refreshed from counter events and reset with null on logout.
	 */
	private ShopCounterPresenter mCounterPresenter;

	private LoadingView mLoadingView;

	/**
	 * Receives the user-center response, drives mLoadingView, and forwards results to
	 * refreshUserInfoUI.
	 */
	private BaseUIController<UserCentralInfo> mBaseUIController;

	/**
	 * Most recent user-center request; each getUserCentralInfoData call overwrites it, so
	 * onDestroyView cancels only the latest one.
	 */
	private Request mBaseRequest;

	/**
	 * Built once and reused for every avatar load: an oval crop with a 1dp white border.
	 */
	private Transformation mRoundedImagetransformation = new RoundedTransformationBuilder().borderColor(Color.WHITE)
			.borderWidthDp(1).oval(true).build();

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		mTitleBar.setVisibility(View.GONE);
		View view = inflater.inflate(R.layout.usercentral_fragment, null);
		mUserCentralStatusBar = (LinearLayout) view.findViewById(R.id.usercentral_statusbar);
		setupViews(view);
		// Paired with the unregister in onDestroyView, so onEvent is delivered only while this
		// view exists.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		// Cancelling the pending request keeps its callback from refreshing views that are about
		// to be released.
		if (mBaseRequest != null) {
			mBaseRequest.cancel();
		}
		mListView.setAdapter(null);
		// The response callback and setUserVisibleHint both check for this null to skip UI work
		// after the view is gone.
		mListView = null;
		mCounterPresenter.clearXXXView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load may be served with caching enabled (true); login and logout force a
		// request with false.
		getUserCentralInfoData(true);
		ShopApp.instance.updateShopingCount();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!TextUtils.isEmpty(getStateId())) {
			if (isVisibleToUser) {
				StatService.onPageStart(getActivity(), this, "2000000210004000");
			} else {
				StatService.onPageEnd(getActivity(), this, "2000000210004000");
			}
		}
		// mListView is null before createContentView and after onDestroyView, so the account check
		// below runs only while the view is alive.
		if (isVisibleToUser && mListView != null) {
			// reload when the shown user no longer matches the logged-in account
			String s = (null != mUser && null != mUser.mContactInfo) ? mUser.mContactInfo.mUserId : "";
			String uId = LoginManager.getInstance().getAccountId();
			// If mUser or its contact info is null, s is the empty string, so any non-empty
			// account id differs and reload(0) runs.
			if (!TextUtils.equals(s, uId)) {
				reload(0);
			}
		}
	}

	/**
	 * Badges update at once from the event data, while the list adapter is notified 250 ms later
	 * through AndroidUtil.runOnUIThread.
	 */
	public void onEvent(Event.ShopCounterResponEvent event) {
		UserCentralCounterInfo data = event.mData;
		mCounterPresenter.refreshUI(data);
		AndroidUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				mListAdapter.notifyDataSetChanged();
			}
		}, 250);
	}

	@Override
	public void onClick(View v) {
		// Each tile except the avatar logs a stat event first, then opens the order or reviews
		// plugin when logged in, or sends the user to the account screen otherwise; the avatar
		// reacts only when logged out.
		int viewId = v.getId();
		if (viewId == R.id.usercentral_listheader_order_container) {
			StatService.onEvent(getActivity(), "20000000110004003", "");
			if (LoginManager.getInstance().hasLogin()) {
				Bundle bundle = new Bundle();
				bundle.putString("pluginPrevious", "m4");
				startNewPluginActivity("103", bundle,
						"com.xiaomi.shop2.plugin.order.OrderListFragment");
			} else {
				gotoAccount();
			}
		} else if (viewId == R.id.usercentral_listheader_pendingpayment_container) {
			StatService.onEvent(getActivity(), "20000000110004004", "");
			if (LoginManager.getInstance().hasLogin()) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "com.xiaomi.shop.my_order_list");
				// Pending payment and pending receipt open the same order list plugin and differ
				// only by the type string, 7 versus 8; the plain order tile passes no type.
				bundle.putString("type", "7");
				bundle.putString("pluginPrevious", "m4");
				startNewPluginActivity("103", bundle,
						"com.xiaomi.shop2.plugin.order.OrderListFragment");
			} else {
				gotoAccount();
			}
		} else if (viewId == R.id.usercentral_listheader_pendingreceipt_container) {
			StatService.onEvent(getActivity(), "20000000110004006", "");
			if (LoginManager.getInstance().hasLogin()) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "com.xiaomi.shop.my_order_list");
				bundle.putString("type", "8");
				bundle.putString("pluginPrevious", "m4");
				startNewPluginActivity("103", bundle,
						"com.xiaomi.shop2.plugin.order.OrderListFragment");
			} else {
				gotoAccount();
			}
		} else if (viewId == R.id.usercentral_listheader_pendingreviews_container) {
			StatService.onEvent(getActivity(), "20000000110004005", "");
			if (LoginManager.getInstance().hasLogin()) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "enter_reviews_list");
				bundle.putString("pluginPrevious", "m4");
				startNewPluginActivity("113", bundle,
						"com.xiaomi.shop.plugin.reviews.ui.ReviewsListFragment");
			} else {
				gotoAccount();
			}
		} else if (viewId == R.id.usercentral_listheader_imageview) {
			if (!LoginManager.getInstance().hasLogin()) {
				StatService.onEvent(getActivity(), "20000000110004002", "");
				gotoAccount();
			}
		}
	}

	@Override
	public void reload(int type) {
		// The type argument is ignored. When logged out, the header is reset to the unlogged state
		// without any network call; when logged in, a request with caching enabled is sent.
		if (!LoginManager.getInstance().hasLogin()) {
			refreshUserInfoUI(null);
		} else {
			getUserCentralInfoData(true);
		}
	}

	private void setupViews(View view) {
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListAdapter = new UsecentralPageListAdapter(getActivity());

		mLoadingView = (LoadingView) view.findViewById(com.xiaomi.shop2.R.id.loading);
		// The isAdded and list checks drop responses that arrive after detach or after
		// onDestroyView has nulled mListView.
		mBaseUIController = new BaseUIController<UserCentralInfo>(this, mLoadingView) {
			@Override
			protected void onRefreshUI(UserCentralInfo response) {
				if (UserCentralFragment.this.isAdded() && null != mListView) {
					refreshUserInfoUI(response);
				}
			};
		};

		// The header is added here, before any adapter is set; older ListView versions reject
		// addHeaderView after setAdapter. The adapter is attached right after the header.
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_usercentral_listheader, null, false);
		mUserAvatarImageView = (ImageView) mHeaderView.findViewById(R.id.usercentral_listheader_imageview);
		mUserAvatarImageView.setOnClickListener(this);
		mUserNameTx = (EasyTextView) mHeaderView.findViewById(R.id.usercentral_listheader_usertip);

		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mListAdapter);
		// setupContersView reads the badge views from mHeaderView, so it must run after the header
		// is inflated, and the presenter setup below needs those badge fields, so it must come
		// after it.
		setupContersView();

		mCounterPresenter = new ShopCounterPresenter();
		mCounterPresenter.setWaitPaymentConter(mBadgeViewPaymentCounter, mBadgeViewPaymentLine);
		mCounterPresenter.setWaitDeliveryCounter(mWaitDeliveryCounter, mWaitDeliveryLine);
		mCounterPresenter.setWaiitReviewsCounter(mWaitReviewsCounter, mWaitReviewsLine);

	}

	private View getDummyView() {
		View view = new View(getActivity());
		view.setBackgroundResource(com.xiaomi.shop2.R.color.bg_main);
		view.setMinimumHeight((int) getResources().getDimension(com.xiaomi.shop2.R.dimen.padding16));
		return view;
	}

	private void setupContersView() {

		// Only the four order tiles get this fragment as click listener here; the avatar is wired
		// in setupViews.
		mOrderContainer = mHeaderView.findViewById(R.id.usercentral_listheader_order_container);
		mPendingPaymentContainer = mHeaderView.findViewById(R.id.usercentral_listheader_pendingpayment_container);
		mPendingReceiptContainer = mHeaderView.findViewById(R.id.usercentral_listheader_pendingreceipt_container);
		mPendingReviewContainer = mHeaderView.findViewById(R.id.usercentral_listheader_pendingreviews_container);

		mOrderContainer.setOnClickListener(this);
		mBadgeViewOrderCounter = (BadgeView) mHeaderView.findViewById(R.id.usercentral_fragment_order_textview_counter);

		mBadgeViewPaymentCounter = (BadgeView) mHeaderView
				.findViewById(R.id.usercentral_listheader_pendingpayment_textview_counter);
		mWaitDeliveryCounter = (BadgeView) mHeaderView
				.findViewById(R.id.usercentral_listheader_pendingreceipt_textview_counter);
		mWaitReviewsCounter = (BadgeView) mHeaderView
				.findViewById(R.id.usercentral_listheader_pendingreviews_textview_counter);

		mBadgeViewPaymentLine = mHeaderView.findViewById(R.id.pendingpayment_line);
		mWaitDeliveryLine = mHeaderView.findViewById(R.id.pendingreceipt_line);
		mWaitReviewsLine = mHeaderView.findViewById(R.id.pendingvaluation_line);

		mPendingPaymentContainer.setOnClickListener(this);
		mPendingReceiptContainer.setOnClickListener(this);
		mPendingReviewContainer.setOnClickListener(this);
	}

	public void getUserCentralInfoData(boolean bUseCache) {
		// The response is delivered to mBaseUIController, and bUseCache is passed to
		// setShouldCache; the request is kept in mBaseRequest so onDestroyView can cancel it.
		mBaseRequest = ShopJSONRequest.builder().setUrl("https://api.store.example/v1/user/center")
				.addParams("version", "v2")
				.addParams("phone_type", Device.DEVICE)
				.addParams("phone_name", DeviceUtil.getDSid())
				.addIgnoreCacheKey("phone_name").setClass(UserCentralInfo.class)
				.setListner(mBaseUIController).setShouldCache(bUseCache).setPriority(Request.Priority.HIGH).build();
		RequestQueueManager.getInstance().addRequest(mBaseRequest);
	}

	private void clearSectionBottomLine(ArrayList<HomeSection> sections) {
	}

	private void refreshUserInfoUI(UserCentralInfo data) {
		// mUser is stored before any checks, so even a null response changes what
		// setUserVisibleHint compares against.
		mUser = data;
		if (data != null) {
			UserCentralContactInfo contactInfo = data.mContactInfo;
			ArrayList<HomeSection> sections = data.mSections;
			// Sections replace the adapter contents only when non-empty, so an empty or missing
			// list keeps the previous rows.
			if (sections != null && sections.size() > 0) {
				mListAdapter.clear();
				mListAdapter.updateAdapter(sections);
				mListView.setAdapter(mListAdapter);
			}
			if (contactInfo != null) {
				// With an avatar URL, the default head icon shows as a placeholder until the image
				// loads; without one, the default head itself is drawn with the same oval
				// transformation.
				if (!TextUtils.isEmpty(contactInfo.mAvatarUrl)) {
					PicUtil.getInstance().load(contactInfo.mAvatarUrl)
							.fit().placeholder(R.drawable.icon_usercentral_default_head)
							.fit().transform(mRoundedImagetransformation)
							.into(mUserAvatarImageView);
				} else {
					PicUtil.getInstance().load(R.drawable.icon_usercentral_default_head)
							.fit().transform(mRoundedImagetransformation)
							.into(mUserAvatarImageView);
				}
				if (!TextUtils.isEmpty(contactInfo.mUserName)) {
					if (mUserNameTx != null) {
						// A name "abc" with stored id "42" shows "abc (42)"; with an empty name
						// only the id is shown.
						mUserNameTx.setText(contactInfo.mUserName + " (" + LoginManager.getInstance().getPrefUserId()
								+ ")");
					}
				} else {
					if (mUserNameTx != null) {
						mUserNameTx.setText(LoginManager.getInstance().getPrefUserId());
					}
				}

				// The encrypted user id is written only when present, so an empty value leaves the
				// previously stored preference unchanged.
				if (!TextUtils.isEmpty(contactInfo.mEUserId)) {
					PreferenceUtil.setStringPref(getActivity(), "pref_key_user_ecryption_id",
							contactInfo.mEUserId);
				}
				mUserNameTx.setVisibility(View.VISIBLE);
			} else {
				// Missing contact info and a null response both end in the same unlogged avatar
				// and hidden name.
				PicUtil.getInstance().load(R.drawable.icon_unlogin).fit()
						.into(mUserAvatarImageView);
				refreshUserInfoUIbyNoData();
			}
		} else {
			PicUtil.getInstance().load(R.drawable.icon_unlogin).fit()
					.into(mUserAvatarImageView);
			refreshUserInfoUIbyNoData();
		}
	}

	@Override
	public void onLogin(String userId, String authToken, String security) {
		super.onLogin(userId, authToken, security);
		// Login and logout both refetch with caching off, so the header reflects the new account
		// state.
		getUserCentralInfoData(false);
	}

	@Override
	public void onLogout() {
		super.onLogout();
		getUserCentralInfoData(false);
		// Passing null resets the badges, and the list is then redrawn.
		mCounterPresenter.refreshUI(null);
		mListAdapter.notifyDataSetChanged();
	}

	private void refreshUserInfoUIbyNoData() {
		// Hides the name line, and zeroes the inherited cart badge when it exists.
		mUserNameTx.setVisibility(View.GONE);
		if (mCartCount != null) {
			mCartCount.setCount(0);
		}
	}
}

/*
 * Shows the shop's home screen: a pull-to-refresh list of theme sections with a header that holds
 * an auto-scrolling gallery pager and, when configured, a big ad block. One JSON request, built in
 * getHomeInfoData and sent on activity creation, pull-to-refresh and reload, delivers a HomeInfo
 * to mBaseUIController, whose onRefreshUI updates the list, then the big ad, then the gallery.
 * List scrolling passes through PicassoPauseScrollListener, which pauses tagged image loads while
 * the list moves and forwards events to BigAdImageScrollListener. That listener tracks the scroll
 * offset and, once the list rests past the big-ad/gallery height difference, switches the header
 * from big ad to gallery. EventBus registration in createContentView is paired with unregistration
 * in onDestroyView, which also cancels the request and detaches adapters.
 */
package com.xiaomi.shop2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;
import com.xiaomi.mobilestats.StatService;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.entity.HomeAction;
import com.xiaomi.shop2.entity.HomeInfo;
import com.xiaomi.shop2.entity.HomeSection;
import com.xiaomi.shop2.entity.UserCentralCounterInfo;
import com.xiaomi.shop2.event.Event;
import com.xiaomi.shop2.event.GoLoginEvent;
import com.xiaomi.shop2.io.http.BaseUIController;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.io.http.ShopJSONRequest;
import com.xiaomi.shop2.util.AESUtil;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.DeviceUtil;
import com.xiaomi.shop2.util.PicUtil;
import com.xiaomi.shop2.util.PreferenceUtil;
import com.xiaomi.shop2.util.ScreenInfo;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop2.utils.UIAdapter;
import com.xiaomi.shop2.widget.BadgeView;
import com.xiaomi.shop2.widget.CirclePageIndicator;
import com.xiaomi.shop2.widget.LoadingView;
import com.xiaomi.shop2.widget.home.HomeGalleryPagerAdapter;
import com.xiaomi.shop2.widget.home.HomeThemeListAdapter;
import com.xiaomi.shop2.widget.home.ListViewScrollTracker;
import com.xiaomi.shop2.widget.pulltorefresh.SimplePullToRefreshLayout;
import com.xiaomi.shop2.widget.special.AutoScrollViewPager;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

public class HomeFragment extends BasePluginFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Delay in milliseconds before the gallery resumes auto-scrolling after the big ad is hidden.
     */
    private static final int GALLERY_START_PLAY_DELAY = 4000;

    /**
     * Bundle key for the gallery pager position saved in onSaveInstanceState and read back in
     * createContentView.
     */
    private static final String VIEWPAGER_CURRENT_INDEX = "viewpager_current_index";
    /**
     * Pixel height used as the gallery header's minimum height and as the smaller term of the
     * scroll threshold that triggers the header switch.
     */
    private static final int GALLERY_PHOTO_BOX_HEIGHT = UIAdapter.getInstance()
            .getWidgetPxValue(UIAdapter.HOME_GALLERY_HEIGHT);
    /**
     * Pixel height used as the big ad's minimum height; its difference from the gallery height is
     * the scroll distance that triggers the switch.
     */
    private static final int BIGIMGAE_PHOTO_BIG_BOX_HEIGHT = UIAdapter.getInstance()
            .getWidgetPxValue(UIAdapter.HOME_BIGIMAGE_HEIGHT);
    private ListView mListView;
    private HomeThemeListAdapter mListAdapter;
    private BaseUIController<HomeInfo> mBaseUIController;
    private LoadingView mLoadingView;
    private SimplePullToRefreshLayout mRefreshLayout;
    private PicassoPauseScrollListener mPauseScrollListener;
    private ListViewScrollTracker mListViewScrollTracker;
    private BigAdImageScrollListener mBigAdImageScrollListener;
    private HomeSection mBigAdSectionItem; // 当前大广告位block数据对象
    private View mHeaderGalleryHeaderView;
    private AutoScrollViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private HomeGalleryPagerAdapter mPagerAdapter;
    /**
     * Latest home request; each fetch overwrites it, and onDestroyView cancels only this one.
     */
    private Request mBaseRequest;
    private BadgeView mCartCountView;
    private RelativeLayout mHeaderBigRootView;
    private ImageView mBigImageView;
    /**
     * Main-thread handler used only to post the delayed header switch; earlier posts are cleared
     * before each new one.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsSwitchBigImageLayout; // 大广告位布局是否已经切换
    /**
     * Pager position to restore; updateIndicator treats 0 or any value of 500 and above as unset
     * and picks a start page itself.
     */
    private int mCurrentItemIndex = 0;
    private View mUpIconView;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        mTitleBar.setVisibility(View.GONE);
        View view = inflater.inflate(R.layout.home_fragment, null, false);
        setupViews(view);
        if (savedInstanceState != null) {
            mCurrentItemIndex = savedInstanceState.getInt(VIEWPAGER_CURRENT_INDEX, 0);
        }
        // Registration lets GoLoginEvent reach onEvent; it must stay paired with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Delivered by EventBus while the fragment is registered; opens the account flow.
     */
    public void onEvent(GoLoginEvent event) {
        gotoAccount();
    }

    @Override
    protected void gotoShoppingCart() {
        // Starts the cart through an implicit intent to the plugin host, with the plugin chosen by
        // the "pluginId" extra.
        Intent intent = new Intent();
        intent.putExtra("pluginId", "102");
        intent.putExtras(new Bundle());
        intent.setAction("com.xiaomi.shop2.pluginRoot");
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mBaseUIController, the request's listener, already exists here because createContentView
        // ran setupViews earlier in the lifecycle.
        getHomeInfoData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Halts the pager's timer while stopped; hideBigAdImageLayout restarts it with a delay.
        mViewPager.stopAutoScroll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBaseRequest != null) {
            // Cancelling keeps a late response from reaching the controller after the view is
            // gone.
            mBaseRequest.cancel();
        }
        EventBus.getDefault().unregister(this);
        if (mListView != null) {
            // Adapters are detached and the references nulled; onRefreshUI returns early when
            // mListView is null, so a late response touches nothing.
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager is null after onDestroyView, so the position is saved only while views exist;
        // the field is also updated so a recreated view can reuse it.
        if (mViewPager != null) {
            mCurrentItemIndex = mViewPager.getCurrentItem();
            outState.putInt(VIEWPAGER_CURRENT_INDEX, mCurrentItemIndex);
        }
    }

    public void onEvent(Event.ShopCounterResponEvent event) {
        UserCentralCounterInfo counterInfo = event.mData;
    }

    private void getHomeInfoData() {
        // Device model and ID go as query params; the encrypted device ID and encoded city go as
        // headers. The response is parsed into HomeInfo and passed to mBaseUIController at high
        // priority.
        mBaseRequest = ShopJSONRequest.builder().setUrl("http://api.shop.example/v1/home/app").setClass(HomeInfo.class)
                              .addParams("phone_type", Device.DEVICE)
                              .addParams("phone_name", DeviceUtil.getDSid())
                              .addHeader("device", getDeviceId())
                              .addHeader("city", getCityName())
                              .addIgnoreCacheKey("phone_name")
                              .setListner(mBaseUIController)
                              .setPriority(Request.Priority.HIGH)
                              .build();
        RequestQueueManager.getInstance().addRequest(mBaseRequest);
    }

    /**
     * Uses the in-memory city first and falls back to the stored preference when it is empty; the
     * result is Base64 encoded before use as a header.
     */
    private String getCityName() {
        String cityName = ShopApp.cityName;
        if (TextUtils.isEmpty(cityName)) {
            cityName = PreferenceUtil.getStringPref(getActivity(), "cityName", "");
        }
        return cityName == null ? "" : Coder.encodeBase64(cityName);
    }

    /**
     * IMEI bytes in UTF-8 are AES-encrypted by AESUtil and then Base64 encoded; an empty IMEI or
     * an encoding failure yields an empty string.
     */
    private String getDeviceId() {
        String deviceId = "";
        try {
            deviceId = TextUtils.isEmpty(Device.IMEI) ? "" : Coder.encodeBase64(AESUtil
                    .encrypt(Device.IMEI.getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    private void setupViews(View view) {
        // Order matters: the loading view binds to the refresh layout, and the gallery header is
        // inflated before initBaseListView adds it as a list header.
        mRefreshLayout = (SimplePullToRefreshLayout) view.findViewById(R.id.home_fragment_pulltorefreshlayout);
        mRefreshLayout.setOnRefreshListener(new SimplePullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getHomeInfoData();
            }

        });

        mLoadingView = (LoadingView) view.findViewById(com.xiaomi.shop2.R.id.loading);

        mLoadingView.bindWithPullToRefreshLayout(mRefreshLayout);
        initListHeaderGalleryViewPager();
        initBaseListView(view);
        mBaseUIController = new BaseUIController<HomeInfo>(this, mLoadingView) {

            @Override
            protected void onRefreshUI(HomeInfo response) {
                // Skips responses that arrive after the fragment is detached or its view
                // destroyed.
                if (!isAdded() || mListView == null) {
                    return;
                }
                // The gallery step runs last, so when the response has gallery items the gallery
                // is shown even if the big-ad step just hid it.
                updateBaseListView(response);
                updateListHeaderBigAdImageLayout(response);
                updateListHeaderGalleryViewPager(response);
            }
        };

        // Notes of Search
        view.findViewById(R.id.home_fragment_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the search click, then opens plugin "109" with "m1" as the previous-plugin
                // marker and a custom enter/exit animation.
                StatService.onEvent(getActivity(), "20000000110001001", "");
                Bundle bundle = new Bundle();
                bundle.putString("pluginPrevious", "m1");
                startNewPluginActivity("109", bundle);
                getActivity().overridePendingTransition(R.anim.search_in, R.anim.search_out);
            }
        });

        // Notes of Cart
        mCartCountView = (BadgeView) view.findViewById(R.id.home_fragment_cartlayout_cartcount);

        view.findViewById(R.id.home_fragment_cartlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click; a signed-in user goes to the cart, anyone else sees a toast and
                // is sent to the account flow.
                StatService.onEvent(getActivity(), "20000000110001006", "");
                if (LoginManager.getInstance().hasLogin())
                    gotoShoppingCart();
                else {
                    ToastUtil.show(ShopApp.instance.getString(R.string.login_before_check_shopping_cart));
                    gotoAccount();
                }
            }
        });
    }

    @Override
    protected void updateShoppingCountView() {
        super.updateShoppingCountView();
        // The badge shows the global cart count only when it is positive and is hidden for zero or
        // negative values.
        if (ShopApp.sShoppingCount > 0) {
            mCartCountView.setVisibility(View.VISIBLE);
            mCartCountView.setCount(ShopApp.sShoppingCount);
        } else {
            mCartCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reload(int type) {
        getHomeInfoData();
    }

    private void updateBaseListView(HomeInfo data) {
        // A null response or null section list leaves the current list untouched; otherwise the
        // adapter is cleared, refilled and set again.
        if (data != null && data.mHomeSections != null) {
            mListAdapter.clear();
            mListAdapter.updateAdapter(data.mHomeSections);
            mListView.setAdapter(mListAdapter);
        }
    }

    /**
     * A big ad in the response is shown unless the header was already switched for the same ad;
     * without one, the big ad is hidden and gallery auto-scroll restarts.
     */
    private void updateListHeaderBigAdImageLayout(HomeInfo data) {
        if (data != null && data.mHeaderBigAd != null) {
            if (mBigAdSectionItem != null) {
                HomeAction newAction = data.mHeaderBigAd.mAction;
                HomeAction oldAction = mBigAdSectionItem.mAction;
                // action发生变化时或者image地址发生改变时，需要回到初始状态
                if (oldAction != null ? !oldAction.equals(newAction) : newAction != null) {
                    mIsSwitchBigImageLayout = false;
                }
                // image 地址变化了, 重新加载图片
                if (data.mHeaderBigAd.mBody != null && (mBigAdSectionItem.mBody == null
                        || !TextUtils.equals(data.mHeaderBigAd.mBody.mImageUrl, mBigAdSectionItem.mBody.mImageUrl))) {
                    mIsSwitchBigImageLayout = false;
                }
                mBigAdSectionItem = data.mHeaderBigAd;
                if (!mIsSwitchBigImageLayout) {
                    showBigAdImageLayout();
                }
            } else {
                // First big ad seen: store it and show it without checking the switched flag.
                mBigAdSectionItem = data.mHeaderBigAd;
                showBigAdImageLayout();
            }
        } else {
            hideBigAdImageLayout();
        }
    }

    private void updateListHeaderGalleryViewPager(HomeInfo data) {
        if (data.mHeaderGallery == null || data.mHeaderGallery.mBody == null
                || data.mHeaderGallery.mBody.mItems == null) {
            hideGalleryHeaderView();
        } else {
            showGalleryHeaderView();
            mPagerAdapter.updateData(data.mHeaderGallery.mBody.mItems);
            // With one item the indicator is hidden; two or more get a configured, visible
            // indicator.
            if (data.mHeaderGallery.mBody.mItems.size() > 1) {
                updateIndicator();
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void updateIndicator() {
        // The pager appears to use a large virtual page count, and the indicator is told the real
        // item count so its dots map onto it.
        int count = mPagerAdapter.getReallyCount();
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setRealCount(count);
        mIndicator.setSnap(true);
        mIndicator.setCentered(false);
        mIndicator.setRighted(true);
        // Radius of 4 dp converted to pixels with the screen density.
        mIndicator.setRadius(4.0f * ScreenInfo.getInstance().getScreenDensity());
        mIndicator.setPageColor(0x90FFFFFF);
        mIndicator.setFillColor(0xFFFFFFFF);
        mIndicator.setStrokeColor(0xFFFFFFFF);
        mIndicator.setStrokeWidth(5.0f);
        // Starts on a multiple of the real count near 250, so page 0 is shown; e.g. count 3 gives
        // 250 - 1 = 249. A saved index between 1 and 499 is reused instead.
        if (mCurrentItemIndex == 0 || mCurrentItemIndex >= 500) {
            mViewPager.setCurrentItem(250 - 250 % count);
        } else {
            mViewPager.setCurrentItem(mCurrentItemIndex);
        }
    }

    private void initBaseListView(View view) {
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListViewScrollTracker = new ListViewScrollTracker(mListView);
        mListAdapter = new HomeThemeListAdapter(getActivity());
        // Scroll events reach the pause listener first, which forwards them to the big-ad listener
        // until switchBigImageLayout removes that delegate.
        mPauseScrollListener = new PicassoPauseScrollListener();
        mBigAdImageScrollListener = new BigAdImageScrollListener();
        mPauseScrollListener.setDelegateListener(mBigAdImageScrollListener);
        mListView.setOnScrollListener(mPauseScrollListener);
        // 添加headerView
        mListView.addHeaderView(mHeaderGalleryHeaderView);
    }

    /**
     * 初始化gallery viewpager。
     */
    private void initListHeaderGalleryViewPager() {
        // Inflated with no parent so it can be added later as a list header.
        mHeaderGalleryHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_gallery_pager,
                null, false);
        mViewPager = (AutoScrollViewPager) mHeaderGalleryHeaderView.findViewById(R.id.home_gallery_viewpager);
        mViewPager.setStopScrollWhenTouch(true);
        mViewPager.setStopScrollWhenTouched(true);
        mPagerAdapter = new HomeGalleryPagerAdapter(getActivity());
        mViewPager.setAdapter(mPagerAdapter);
        mIndicator = (CirclePageIndicator) mHeaderGalleryHeaderView.findViewById(R.id.home_gallery_indicator);
        // Auto-scroll starts as soon as the pager is built, before any data arrives.
        mViewPager.startAutoScroll();
    }

    /**
     * 隐藏listview的头部视图大广告位
     */
    private void hideBigAdImageLayout() {
        // Restarts the gallery timer with a delay, so a switch from the big ad does not flip pages
        // at once.
        mViewPager.startAutoScroll(GALLERY_START_PLAY_DELAY);
        showGalleryHeaderView();
        if (mHeaderBigRootView != null) {
            mHeaderBigRootView.setVisibility(View.GONE);
            // Minimum height reset to 0 so the hidden block reserves no space.
            mHeaderBigRootView.setMinimumHeight(0);
        }
    }

    /**
     * 显示listview的头部视图gallery滚动广告位
     */
    private void showGalleryHeaderView() {
        if (mHeaderGalleryHeaderView != null) {
            // Restores the indicator height that hideGalleryHeaderView set to 0.
            mIndicator.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            mHeaderGalleryHeaderView.setVisibility(View.VISIBLE);
            mHeaderGalleryHeaderView.setMinimumHeight(GALLERY_PHOTO_BOX_HEIGHT);
        }
    }

    /**
     * 显示listview的头部视图大广告位
     */
    private void showBigAdImageLayout() {
        if (mHeaderBigRootView != null) {
            mHeaderBigRootView.setVisibility(View.VISIBLE);
            mHeaderBigRootView.setMinimumHeight(BIGIMGAE_PHOTO_BIG_BOX_HEIGHT);
        }
        hideGalleryHeaderView();
    }

    /**
     * 隐藏listview的头部视图gallery滚动广告位
     */
    private void hideGalleryHeaderView() {
        if (mHeaderGalleryHeaderView != null) {
            // Indicator height 0 removes it from the layout along with the hidden header.
            mIndicator.getLayoutParams().height = 0;
            mHeaderGalleryHeaderView.setVisibility(View.GONE);
            mHeaderGalleryHeaderView.setMinimumHeight(0);
        }
    }

    /**
     * 收起大广告位
     */
    private void collapseBigImageLayout() {
        mListView.smoothScrollBy(BIGIMGAE_PHOTO_BIG_BOX_HEIGHT - GALLERY_PHOTO_BOX_HEIGHT + 1
                - mListViewScrollTracker.getScrollY(), 1000);
    }

    /**
     * 切换大广告位
     */
    public void switchBigImageLayout() {
        // The flag is set first so later responses with an unchanged ad do not show the big ad
        // again; removing the delegate stops BigAdImageScrollListener from receiving scroll
        // events.
        mIsSwitchBigImageLayout = true;
        if (mListView != null) {
            mPauseScrollListener.setDelegateListener(null);
        }
        hideBigAdImageLayout();
    }

    /**
     * Static, so it holds no fragment reference; it only toggles image loads tagged
     * "home_theme_image_group" and forwards events.
     */
    private static class PicassoPauseScrollListener implements AbsListView.OnScrollListener {
        private AbsListView.OnScrollListener mDelegateListener;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Picasso picasso = PicUtil.getInstance().getPicasso();
            // Loads resume only when the list is idle; touch scrolling and fling both pause them.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                picasso.resumeTag("home_theme_image_group");
            } else {
                picasso.pauseTag("home_theme_image_group");
            }
            if (mDelegateListener != null) {
                mDelegateListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateListener != null) {
                mDelegateListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        public void setDelegateListener(AbsListView.OnScrollListener onScrollListener) {
            mDelegateListener = onScrollListener;
        }
    };

    /**
     * Inner class because it reads the fragment's tracker, handler, list and switched flag.
     */
    private class BigAdImageScrollListener implements AbsListView.OnScrollListener {
        /**
         * List position of the header that holds the big ad.
         */
        protected static final int BIGAD_VIEW_INDEX = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // Example: with big ad 400 px and gallery 200 px the threshold is 200, so
                    // resting at a scroll of 250 posts the switch and 150 does not.
                    int totalScrollY = mListViewScrollTracker.getScrollY();
                    if (Math.abs(totalScrollY) > BIGIMGAE_PHOTO_BIG_BOX_HEIGHT - GALLERY_PHOTO_BOX_HEIGHT) {
                        // Clearing earlier callbacks leaves at most one pending switch.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Checked again inside the runnable because a switch may have
                                // happened during the 100 ms delay.
                                if (!mIsSwitchBigImageLayout) {
                                    switchBigImageLayout();
                                    // When the header is still the first visible row, the list is
                                    // shifted by minus the height difference at zero duration.
                                    if (mListViewScrollTracker.getFirstVisiblePosition() == BIGAD_VIEW_INDEX) {
                                        mListView.smoothScrollBy(-(BIGIMGAE_PHOTO_BIG_BOX_HEIGHT - GALLERY_PHOTO_BOX_HEIGHT),
                                                0);
                                    }
                                }
                            }
                        }, 100);
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case SCROLL_STATE_FLING:
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Keeps the tracker's scroll offset current for the idle check in
            // onScrollStateChanged.
            mListViewScrollTracker.calculateScrollY(firstVisibleItem, visibleItemCount);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page start and end stats are sent only when a state ID is set, using the visibility hint
        // to choose which one.
        if (!TextUtils.isEmpty(getStateId())) {
            if (isVisibleToUser) {
                StatService.onPageStart(getActivity(), this, "20000000210001000");
            } else {
                StatService.onPageEnd(getActivity(), this, "20000000210001000");
            }
        }
    }

}

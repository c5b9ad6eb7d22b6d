/*
 * Shows a pull-to-refresh list of home recommendation sections fetched from a JSON endpoint, with
 * a search entry and a cart button that carries a count badge. createContentView builds the views
 * and registers with EventBus, onActivityCreated sends the first request, and pull-to-refresh and
 * reload send the same request again. Responses pass through a BaseUIController that drives the
 * LoadingView and refills the list adapter only while the fragment is attached and the list still
 * exists. A scroll listener pauses one Picasso image tag while the list moves, and onDestroyView
 * cancels the latest request, unregisters from EventBus and detaches the adapter.
 */
package com.xiaomi.shop2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;
import com.xiaomi.mobilestats.StatService;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.entity.HomeInfo;
import com.xiaomi.shop2.entity.UserCentralCounterInfo;
import com.xiaomi.shop2.event.Event;
import com.xiaomi.shop2.io.http.BaseUIController;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.io.http.ShopJSONRequest;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.DeviceUtil;
import com.xiaomi.shop2.util.PicUtil;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop2.widget.BadgeView;
import com.xiaomi.shop2.widget.LoadingView;
import com.xiaomi.shop2.widget.home.HomeThemeListAdapter;
import com.xiaomi.shop2.widget.pulltorefresh.SimplePullToRefreshLayout;

import de.greenrobot.event.EventBus;

public class HomeRecommendFragment extends BasePluginFragment{
    private static final String TAG = HomeRecommendFragment.class.getSimpleName();

    private SimplePullToRefreshLayout mRefreshLayout;

    private LoadingView mLoadingView;

    private HomeThemeListAdapter mListAdapter;
    private ListView mListView;
    private Request mBaseRequest;
    private BaseUIController<HomeInfo> mBaseUIController;
    private PicassoPauseScrollListener mPauseScrollListener;
    private BadgeView mCartCountView;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle bundle) {
        // Hides the inherited title bar; the inflated layout carries its own search and cart
        // controls.
        mTitleBar.setVisibility(View.GONE);
        View view = inflater.inflate(R.layout.home_fragment, null, false);
        setupViews(view);
        // Paired with the unregister call in onDestroyView, so registration lasts exactly one view
        // lifetime.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void gotoShoppingCart(){
        Intent intent = new Intent();
        intent.putExtra("pluginId", "102");
        intent.putExtras(new Bundle());
        intent.setAction("com.xiaomi.shop2.pluginRoot");
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after setupViews has created mBaseUIController, so the
        // request never gets a null listener.
        getHomeRecommendInfoData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mBaseRequest holds only the most recent request, because each load overwrites it.
        if (mBaseRequest != null) {
            mBaseRequest.cancel();
        }
        EventBus.getDefault().unregister(this);

        // Nulling mListView makes any late onRefreshUI call return early instead of touching a
        // destroyed view.
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
    }


    public void onEvent(Event.ShopCounterResponEvent event){
        UserCentralCounterInfo mData = event.mData;
    }
    private void getHomeRecommendInfoData() {
        // Each call replaces mBaseRequest with a new high-priority request whose JSON is parsed
        // into HomeInfo and delivered to mBaseUIController.
        mBaseRequest = ShopJSONRequest.builder().setUrl(getPageUrl()).setClass(HomeInfo.class)
                .addParams("version","2")
                .addParams("phone_type",Device.DEVICE)
                .addParams("phone_name",DeviceUtil.getDSid())
                .addIgnoreCacheKey("phone_name")
                .setListner(mBaseUIController)
                .setPriority(Request.Priority.HIGH)
                .build();
        RequestQueueManager.getInstance().addRequest(mBaseRequest);
    }

    /**
     * Read on every load, so a subclass that overrides it changes the endpoint for the first load,
     * pull-to-refresh and reload alike.
     */
    protected String getPageUrl() {
        return "http://api.shop.example/v1/home/recommend";
    }
    private void setupViews(View view) {
        mRefreshLayout = (SimplePullToRefreshLayout) view.findViewById(R.id.home_fragment_pulltorefreshlayout);
        // A pull gesture simply reissues the same request as the initial load.
        mRefreshLayout.setOnRefreshListener(new SimplePullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeRecommendInfoData();
            }
        });
        mLoadingView = (LoadingView)view.findViewById(com.xiaomi.shop2.R.id.loading);
        mLoadingView.bindWithPullToRefreshLayout(mRefreshLayout);
        initBaseListView(view);

        // Created after initBaseListView, so onRefreshUI can rely on mListAdapter being set;
        // loading state is reported through mLoadingView.
        mBaseUIController = new BaseUIController<HomeInfo>(this, mLoadingView){
            @Override
            protected void onRefreshUI(HomeInfo response) {
                // Drops responses that arrive after the fragment was detached or after
                // onDestroyView cleared mListView.
                if (!isAdded() || mListView == null) {
                    return;
                }
                updateBaseListView(response);
            }
        };

        view.findViewById(R.id.home_fragment_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the stat event, then opens plugin "109" with "m1" as the previous-page
                // marker; overridePendingTransition follows the start call so the search
                // animations apply to it.
                StatService.onEvent(getActivity(), "20000000110001001", "");
                Bundle bundle = new Bundle();
                bundle.putString("pluginPrevious", "m1");
                startNewPluginActivity("109", bundle);
                getActivity().overridePendingTransition(R.anim.search_in, R.anim.search_out);

            }
        });
        mCartCountView = (BadgeView)view.findViewById(R.id.home_fragment_cartlayout_cartcount);
        view.findViewById(R.id.home_fragment_cartlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "20000000110001006", "");
                // Logged-in users go straight to the cart; anyone else gets a toast and is sent to
                // the account screen.
                if (LoginManager.getInstance().hasLogin()) {
                    gotoShoppingCart();
                } else {
                    ToastUtil.show(ShopApp.instance.getString(R.string.login_before_check_shopping_cart));
                    gotoAccount();
                }
            }
        });
    }
    @Override
    protected void updateShoppingCountView() {
        super.updateShoppingCountView();
        // The badge shows only for positive counts, e.g. 3 shows "3" while 0 hides it;
        // mCartCountView comes from setupViews, so this needs the view to exist.
        if (ShopApp.sShoppingCount > 0) {
            mCartCountView.setVisibility(View.VISIBLE);
            mCartCountView.setCount(ShopApp.sShoppingCount);
        } else {
            mCartCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reload(int type) {
        getHomeRecommendInfoData();
    }

    private void updateBaseListView(HomeInfo data) {
        // A null response or null section list leaves the current list untouched; otherwise the
        // adapter is cleared, refilled and set on the list again.
        if(data != null&&data.mHomeSections!=null){
            mListAdapter.clear();
            mListAdapter.updateAdapter(data.mHomeSections);
            mListView.setAdapter(mListAdapter);
        }
    }

    private void initBaseListView( View view) {
        mListView = (ListView)view.findViewById(android.R.id.list);
        mListAdapter = new HomeThemeListAdapter(getActivity());
        mPauseScrollListener = new PicassoPauseScrollListener();
        mListView.setOnScrollListener(mPauseScrollListener);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Page timing is reported only when getStateId is non-empty, and start and end use the
        // same page id so each pair matches.
        if (!TextUtils.isEmpty(getStateId())) {
            if (isVisibleToUser) {
                StatService.onPageStart(getActivity(), this, "20000000210005000");
            } else {
                StatService.onPageEnd(getActivity(), this, "20000000210005000");
            }
        }
    }

    /**
     * Pauses Picasso loads tagged "home_theme_image_group" whenever the list is not idle and
     * resumes them on idle, then forwards both scroll callbacks to an optional delegate; only
     * images loaded with that tag are affected.
     */
    private static class PicassoPauseScrollListener implements AbsListView.OnScrollListener {
        private AbsListView.OnScrollListener mDelegateListener;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Picasso picasso = PicUtil.getInstance().getPicasso();
            if (scrollState == SCROLL_STATE_IDLE) {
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

        public void setDelegateListener(AbsListView.OnScrollListener delegateListener) {
            mDelegateListener = delegateListener;
        }
    }
}

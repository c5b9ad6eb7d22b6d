/*
 * Category tab screen that downloads a list of HomeSection groups and shows them in a ListView,
 * with a search entry, a cart badge and page statistics. The view is built in createContentView,
 * which also registers with EventBus. onActivityCreated then fires the request, whose result
 * reaches mBaseUIController and fills the adapter. onDestroyView cancels the pending request,
 * detaches the adapter and unregisters, undoing that setup. reload reissues the same request when
 * the base class asks for a retry.
 */
package com.xiaomi.shop2.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.xiaomi.mobilestats.StatService;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.entity.HomeSection;
import com.xiaomi.shop2.entity.UserCentralCounterInfo;
import com.xiaomi.shop2.event.Event;
import com.xiaomi.shop2.io.http.BaseUIController;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.io.http.ShopJSONRequest;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.DeviceUtil;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop2.widget.BadgeView;
import com.xiaomi.shop2.widget.LoadingView;
import com.xiaomi.shop2.widget.category.CategoryListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CategoryFragment extends BasePluginFragment {
    private ListView mListView;
    private CategoryListAdapter mListAdapter;
    private LoadingView mLoadingView;
    private BaseUIController<ArrayList<HomeSection>> mBaseUIController;
    /**
     * Kept so an in-flight request can be cancelled when the view is destroyed.
     */
    private Request mBaseRequest;
    private BadgeView mCartCountView;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The fragment's own layout supplies the search and cart controls, so the base title bar
        // is hidden.
        mTitleBar.setVisibility(View.GONE);
        View v = inflater.inflate(R.layout.category_fragment, null);
        setupViews(v);
        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Depends on setupViews having built mBaseUIController, which the request uses as its
        // listener.
        getCategoryData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBaseRequest != null) {
            // Stops the response from reaching a controller whose views are being torn down.
            mBaseRequest.cancel();
        }
        mListView.setAdapter(null);
        mListView = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void updateShoppingCountView() {
        super.updateShoppingCountView();
        // The badge appears only for a positive count: a count of 3 shows the badge reading 3, and
        // 0 hides it.
        if (ShopApp.sShoppingCount > 0) {
            mCartCountView.setVisibility(View.VISIBLE);
            mCartCountView.setCount(ShopApp.sShoppingCount);
        } else {
            mCartCountView.setVisibility(View.GONE);
        }
    }

    private void setupViews(View root) {
        mListView = (ListView) root.findViewById(android.R.id.list);
        mListAdapter = new CategoryListAdapter(getActivity());

        mLoadingView = (LoadingView) root.findViewById(com.xiaomi.shop2.R.id.loading);
        mBaseUIController = new BaseUIController<ArrayList<HomeSection>>(this, mLoadingView) {
            @Override
            protected void onRefreshUI(ArrayList<HomeSection> data) {
                // An empty result or a detached fragment leaves the current list untouched, so a
                // failed or empty reload keeps the previous content.
                if (null != CategoryFragment.this.getActivity() && data.size() > 0) {
                    mListAdapter.clear();
                    mListAdapter.updateAdapter(data);
                    mListView.setAdapter(mListAdapter);
                }
            }
        };
        root.findViewById(R.id.home_fragment_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "20000000110001001", "");
                Bundle data = new Bundle();
                data.putString("pluginPrevious", "m2");
                startNewPluginActivity("109", data);
                // Called right after starting the activity so the custom animation applies to that
                // transition.
                getActivity().overridePendingTransition(R.anim.search_in, R.anim.search_out);
            }
        });

        
        mCartCountView = (BadgeView) root
                .findViewById(R.id.home_fragment_cartlayout_cartcount);
        root.findViewById(R.id.home_fragment_cartlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "20000000110001006", "");
                // Without a login the user gets a toast and is sent to the account screen instead
                // of the cart.
                if (LoginManager.getInstance().hasLogin()) {
                    gotoShoppingCart();
                } else {
                    ToastUtil.show(ShopApp.instance
                            .getString(R.string.login_before_check_shopping_cart));
                    gotoAccount();
                }
            }
        });
    }

    private void getCategoryData() {
        String url = "https://api.m.mi.com/v1/category/app";
        // The anonymous subclass keeps the generic ArrayList<HomeSection> type at runtime for
        // deserialization.
        TypeReference<ArrayList<HomeSection>> typeReference = new TypeReference<ArrayList<HomeSection>>() {
        };
        ShopJSONRequest.Builder<ArrayList<HomeSection>> requestBuilder;

        requestBuilder = ShopJSONRequest.builder();

        mBaseRequest = requestBuilder.setUrl(url)
                .setTypeToken(typeReference)
                .addParams("phone_type", Device.DEVICE)
                .addParams("phone_name", DeviceUtil.getDSid()).addIgnoreCacheKey("phone_name")
                .setListner(mBaseUIController).build();
        // The built request is stored before queueing so onDestroyView can cancel it.
        RequestQueueManager.getInstance().addRequest(mBaseRequest);
    }

    @Override
    public void reload(int errorType) {
        getCategoryData();
    }

    /**
     * EventBus routes ShopCounterResponEvent here by the onEvent method name while the fragment is
     * registered.
     */
    public void onEvent(Event.ShopCounterResponEvent event) {
        UserCentralCounterInfo info = event.mData;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Statistics are reported only when a state id exists. Start and end use the same id so
        // each visible span is paired.
        if (!TextUtils.isEmpty(getStateId())) {
            if (isVisibleToUser) {
                StatService.onPageStart(getActivity(), this, "20000000210002000");
            } else {
                StatService.onPageEnd(getActivity(), this, "20000000210002000");
            }
        }
    }
}

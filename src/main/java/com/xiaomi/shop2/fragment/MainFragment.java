/*
 * Hosts the main screen: a ViewPager of tab fragments under a bottom tab bar, plus prompts shown
 * at startup. The tabs are built on a background stage queue from MainFragmentConfigHelper when a
 * remote config exists, and from four fixed fragments otherwise. A user-counter request feeds the
 * tab bar's user-center badge and reposts each result on EventBus as ShopCounterResponEvent; the
 * request is sent after login and whenever a local broadcast asks for it. During view creation the
 * fragment may offer system-account auto-login in a dialog and, from an ad record cached in
 * preferences, load an ad image and show it once per ad id. onStop clears mShowAdFlag so an ad
 * that finishes loading later stays hidden, and onDestroyView unregisters the receiver and cancels
 * the last counter request.
 */
package com.xiaomi.shop2.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.account.lib.SubProcessLoginManager;
import com.xiaomi.shop2.activity.BaseActivity;
import com.xiaomi.shop2.entity.AdInfo;
import com.xiaomi.shop2.entity.UserCentralCounterInfo;
import com.xiaomi.shop2.event.Event;
import com.xiaomi.shop2.io.http.BaseUIController;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.io.http.ShopJSONRequest;
import com.xiaomi.shop2.util.AndroidUtil;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop2.util.PicUtil;
import com.xiaomi.shop2.util.PreferenceUtil;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop2.widget.CommonAlertDialog;
import com.xiaomi.shop2.widget.LoadingView;
import com.xiaomi.shop2.widget.tablayout.FragmentPagerItem;
import com.xiaomi.shop2.widget.tablayout.FragmentPagerItemAdapter;
import com.xiaomi.shop2.widget.tablayout.FragmentPagerItems;
import com.xiaomi.shop2.widget.tablayout.MainBottomTabLayout;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Fragment
 */
public class MainFragment extends BasePluginFragment {
    private static final String TAG = "MainFragment";

    /**
     * Local broadcast action that asks for a counter refresh; senders may add a "type" string
     * array to name the counters wanted.
     */
    private static final String ACTION_UPDATE_COUNTERINFO = "Event.ShopCounterUpdateEvent";
    private LoadingView mLoadingView;

    private MainBottomTabLayout mTabLayout;
    private ViewPager mViewPager;

    private ShopJSONRequest mBaseRequest;
    private FragmentPagerItemAdapter mPagerAdapter;
    private ImageView mTabBg;
    private CommonAlertDialog mMainLoginDialog;

    // 首页启动弹出广告对话框标志位.
    private boolean mShowAdFlag = true;

    private BaseUIController<UserCentralCounterInfo> mCounterInfoController;

    /**
     * Joins the non-empty "type" entries with commas into counter_list, e.g. {"a", "", "b"} gives
     * "a,b"; an array of only empty entries still puts an empty counter_list, and without the
     * extra no params are added. The refresh always bypasses the cache.
     */
    private BroadcastReceiver mUpdateConterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, String> vParams = new HashMap<String, String>();
            if (intent.hasExtra("type")) {
                String[] vTypes = intent.getStringArrayExtra("type");
                if (vTypes != null) {
                    String counterlist = "";
                    for (int i = 0; i < vTypes.length; i++) {
                        if (!TextUtils.isEmpty(vTypes[i])) {
                            counterlist = counterlist + (counterlist.length() == 0 ? "" : ",") + vTypes[i];
                        }
                    }
                    vParams.put("counter_list", counterlist);
                }
            }
            getCounterInfo(false, vParams);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, null);
        mTitleBar.setVisibility(View.GONE);

        mTabLayout = (MainBottomTabLayout) view.findViewById(R.id.main_bottom_tab);
        mViewPager = (ViewPager) view.findViewById(R.id.tab_pager);
        mLoadingView = (LoadingView) view.findViewById(com.xiaomi.shop2.R.id.loading);
        mTabBg = (ImageView)view.findViewById(R.id.main_bottom_tab_bg);

        // The indicator keeps running until the delayed tab setup calls stopLoading.
        mLoadingView.startLoading(true, true);

        setUpTabAndFragments();

        // The controller gets a fresh LoadingView that is not added to this layout, so counter
        // requests show no loading state on screen; each response updates the badge and is
        // reposted for other subscribers such as HomeRecommendFragment.
        mCounterInfoController = new BaseUIController<UserCentralCounterInfo>(this, new LoadingView(getActivity())) {
            @Override
            protected void onRefreshUI(UserCentralCounterInfo response) {
                MainFragment.this.refreshUI(response);
                EventBus.getDefault().post(new Event.ShopCounterResponEvent(response));
            }
        };
        // Registered here and unregistered in onDestroyView, tying the receiver to the view
        // lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateConterReceiver, new IntentFilter(ACTION_UPDATE_COUNTERINFO));

        checkSystemAccount();
        handleAdInfo();
        return view;
    }

    private void refreshUI(UserCentralCounterInfo response) {
        if (mTabLayout != null) {
            // Assumes a non-null response; mTabLayout is checked because it may not be set.
            mTabLayout.setUserCenterCount(response.mTotalCount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return, closes the auto-login prompt if the user logged in somewhere else in the
        // meantime.
        if (mMainLoginDialog != null && LoginManager.getInstance().hasLogin()) {
            mMainLoginDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateConterReceiver);
        if (mBaseRequest != null) {
            mBaseRequest.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From the first stop onward this instance shows no ad dialog, even if the bitmap load
        // finishes afterwards.
        mShowAdFlag = false;
    }

    private void getCounterInfo(boolean useCache, HashMap<String, String> vParams) {
        // Overwrites mBaseRequest, so only the newest counter request can be cancelled; every
        // current caller passes false for useCache.
        mBaseRequest = ShopJSONRequest.builder()
                .setUrl("http://api.shop.example/v1/user/counter")
                .addParams(vParams)
                .setListner(mCounterInfoController)
                .setClass(UserCentralCounterInfo.class)
                .setShouldCache(useCache)
                .build();
        RequestQueueManager.getInstance().addRequest(mBaseRequest);
    }

    @Override
    public void onLogin(String userId, String authToken, String security) {
        // After login, refreshes counters without a counter_list filter.
        getCounterInfo(false, null);
    }

    @Override
    public void onLogout() {
        // Logout only zeroes the badge locally; no request is sent.
        mTabLayout.setUserCenterCount(0);
    }

    private void setUpTabAndFragments() {
        // The config helper is read on the stage queue after a delay, and the pages are built back
        // on the UI thread; the isAdded check covers a fragment detached in the meantime.
        AndroidUtil.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                final MainFragmentConfigHelper config = MainFragmentConfigHelper.getInstance();
                AndroidUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        mLoadingView.stopLoading();
                        FragmentPagerItems pages = new FragmentPagerItems(getActivity());

                        // With a config, tabs follow the sparse array's key order, and an
                        // offscreen limit of pagerCount - 1 keeps every page alive, e.g. 5 pages
                        // gives a limit of 4; the tab background comes from the config URL with a
                        // white placeholder, or from the default drawable.
                        if (config.hasConfig()) {
                            final int pagerCount = config.getPagerCount();
                            SparseArrayCompat<MainTabConfigFragmentInfo> fragments = config.getFragments();
                            for (int i = 0; i < fragments.size(); i++) {
                                int key = fragments.keyAt(i);
                                MainTabConfigFragmentInfo fragmentInfo = fragments.get(key);
                                pages.add(FragmentPagerItem.of(fragmentInfo.mName, fragmentInfo.mFragmentClz));
                            }
                            mViewPager.setOffscreenPageLimit(pagerCount - 1);
                            if (!TextUtils.isEmpty(config.getBgUrl())) {
                                PicUtil.getInstance().load(config.getBgUrl()).placeholder(new ColorDrawable(Color.WHITE)).into(mTabBg);
                            } else {
                                mTabBg.setBackgroundResource(R.drawable.bg_main_tab_bottom);
                            }
                        } else {
                            // Fallback of four fixed tabs; an offscreen limit of 3 keeps all four
                            // alive.
                            pages.add(FragmentPagerItem.of(getString(R.string.main_title_home), HomeFragment.class));
                            pages.add(FragmentPagerItem.of(getString(R.string.main_title_category), CategoryFragment.class));
                            pages.add(FragmentPagerItem.of(getActivity().getString(R.string.main_title_recommand), HomeRecommendFragment.class));
                            pages.add(FragmentPagerItem.of(getString(R.string.main_title_service), UserCentralFragment.class));
                            mViewPager.setOffscreenPageLimit(3);
                            mTabBg.setBackgroundResource(R.drawable.bg_main_tab_bottom);
                        }

                        // the fragment manager may be unavailable here
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        if (fragmentManager != null) {
                            mPagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
                        }
                        mViewPager.setAdapter(mPagerAdapter);

                        // The config helper is passed to the tab layout even when hasConfig is
                        // false.
                        mTabLayout.setup(mViewPager, config);
                    }
                });
            }
        }, 50);
    }

    /**
     * 获取首页Tab的配置信息
     */
    private void getConfigData() {
        // Fetches the tab config as a raw string; only network responses, not cached ones, are
        // stored through updateConfig, so a new config takes effect the next time
        // setUpTabAndFragments reads the helper.
        ShopJSONRequest request = ShopJSONRequest.builder()
                .setUrl("http://api.shop.example/v1/app/tabCfg")
                .setClass(String.class)
                .setListner(new Response.SimpleListener<String>() {

                    @Override
                    public void onSuccess(String response, boolean fromCache) {
                        if (!fromCache) {
                            MainFragmentConfigHelper.getInstance().updateConfig(response);
                        }
                    }
                }).build();
        RequestQueueManager.getInstance().addRequest(request);
    }

    // mViewPager控件显示到首页
    public void setHomeFragmentShow() {
        // Does nothing before the pager has child views; otherwise it jumps without animation to
        // the configured home index, or to position 0.
        if (mViewPager != null && mViewPager.getChildCount() > 0) {
            if (MainFragmentConfigHelper.getInstance().hasConfig()) {
                mViewPager.setCurrentItem(MainFragmentConfigHelper.getInstance().getHomeIndex(), false);
            } else {
                mViewPager.setCurrentItem(0, false);
            }
        }
    }

    @Override
    public void reload(int type) {
    }

    /**
     * 检测系统账号登录态
     */
    private void checkSystemAccount() {
        // Prompts only when nobody is logged in, system-account use is allowed and a system
        // account exists; setUseSystem runs before the dialog shows, whatever the user answers.
        if (!LoginManager.getInstance().hasLogin()
                && LoginManager.iShopAccountManager.canUseSystem()
                && LoginManager.getInstance().hasSystemAccount()
                ) {
            LoginManager.iShopAccountManager.setUseSystem();
            mMainLoginDialog = new CommonAlertDialog(getActivity());
            mMainLoginDialog.setTitle(R.string.autologin_title);
            mMainLoginDialog.setMessage(getResources().getString(R.string.autologin_summary,
                    LoginManager.getInstance().getAccountId()));
            mMainLoginDialog.setPositiveButton(R.string.autologin_ask_ok,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            // Clearing the dismiss listener here keeps onDialogDismiss from
                            // running when the dialog closes after this choice; only other
                            // dismissals reach it.
                            mMainLoginDialog.setOnDismissListener(null);
                            AndroidUtil.sStageQueue.postRunnable(new Runnable(){
                                @Override
                                public void run() {
                                    // The token is fetched on the stage queue and applied on the
                                    // UI thread only if the fragment is still added; an empty
                                    // token notifies the web view listener with 0 and shows a
                                    // failure toast.
                                    final String authToken = LoginManager.getInstance()
                                            .getAccountAuthToken("eshopmobile");
                                    AndroidUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                if (!TextUtils.isEmpty(authToken)) {
                                                    LoginManager manager = LoginManager.getInstance();
                                                    // On success the fragment logs in with the token,
                                                    // refreshes the host activity's cart and account
                                                    // views, and broadcasts the login with token, user
                                                    // id and account id to other processes.
                                                    manager.loginSystem(authToken);
                                                    ((BaseActivity) getActivity()).updateCartAndAccount();
                                                    SubProcessLoginManager.getInstance().broadcastLogin(true, authToken, manager.getPrefUserId(), manager.getAccountId());
                                                } else {
                                                    if (BaseFragment.mListener != null) {
                                                        BaseFragment.mListener.noticeWebView(0);
                                                    }
                                                    ToastUtil.show(ShopApp.instance.getString(R.string.login_system_failed));
                                                }
                                            }
                                        }
                                    });

                                }
                            }
                            );
                        }
                    });
            mMainLoginDialog.setNegativeButton(com.xiaomi.shop2.R.string.autologin_no_login,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            mMainLoginDialog.setOnDismissListener(null);
                        }
                    });
            mMainLoginDialog.setOnDismissListener(onDialogDismiss);
            mMainLoginDialog.show();
        }
    }

    private void handleAdInfo() {
        // The ad needs a non-empty url, and it is shown only if its id is empty or differs from
        // the last shown id in pref_key_ad_info_id; that id is saved only when the dialog actually
        // appears, so an ad that was skipped is tried again on the next launch.
        String adInfoJson = PreferenceUtil.getStringPref(ShopApp.instance, "pref_key_ad_info", "");
        if (!TextUtils.isEmpty(adInfoJson)) {
            final AdInfo adInfo = JSON.parseObject(adInfoJson, AdInfo.class);
            if (adInfo != null && !TextUtils.isEmpty(adInfo.url)) {
                if (TextUtils.isEmpty(adInfo.id) || !TextUtils.equals(adInfo.id,
                        PreferenceUtil.getStringPref(ShopApp.instance, "pref_key_ad_info_id", ""))) {
                    AndroidUtil.sStageQueue.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final Bitmap bm;
                                // The image is resized to the pixel size of its dp dimensions only
                                // when both are positive, and loaded at its own size otherwise;
                                // get() blocks, which is why it runs on the stage queue, and an
                                // IOException just means no ad.
                                if (adInfo.widthInDp > 0 && adInfo.heightInDp > 0) {
                                    bm = PicUtil.getInstance().load(adInfo.url)
                                            .resize(Coder.dip2px(adInfo.widthInDp), Coder.dip2px(adInfo.heightInDp))
                                            .get();
                                } else {
                                    bm = PicUtil.getInstance().load(adInfo.url)
                                            .get();
                                }
                                AndroidUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        displayAdImage(bm, adInfo.jump_info, adInfo.id);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    private void displayAdImage(final Bitmap bm, final String jumpInfo, final String id) {
        // A null bitmap, or a call after onStop, shows nothing.
        if (bm != null && mShowAdFlag) {
            ImageView adView = new ImageView(getActivity());
            adView.setAdjustViewBounds(true);
            adView.setImageBitmap(bm);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setCancelable(true).setView(adView);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(null);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // jump_info is parsed as JSON and opened as a plugin with "m0" as the
                    // previous-page marker; invalid JSON is ignored, but the dialog still closes
                    // and the bitmap is recycled.
                    if (!TextUtils.isEmpty(jumpInfo)) {
                        try {
                            JSONObject json = new JSONObject(jumpInfo);
                            Bundle bundle = new Bundle();
                            bundle.putString("pluginPrevious", "m0");
                            startNewPlugin(getActivity(), json, bundle);
                        } catch (JSONException e) {
                        }
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                }
            });
            // Shown only while the pager is on the home tab; otherwise the dialog is built but
            // never shown, and the ad id is not stored.
            if (mShowAdFlag && mViewPager.getCurrentItem() == MainFragmentConfigHelper.getInstance().getHomeIndex()) {
                dialog.show();
                PreferenceUtil.setStringPref(ShopApp.instance, "pref_key_ad_info_id", id);
            }
        }
    }
}

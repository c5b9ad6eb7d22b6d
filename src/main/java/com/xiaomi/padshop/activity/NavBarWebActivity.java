/*
 * Hosts a web fragment below the navigation bar and loads the campaign URL carried in the intent
 * extras. launch builds its intent through getIntentToMe, and onCreate then wires the fragment's
 * web view to the inherited scroll container. When no network is active, onCreate shows an error
 * view that jumps to system settings, then loads the URL through handleIntent. onNewIntent reuses
 * the same fragment for a new URL and re-marks the hot-link TextView whose text matches the title.
 * Both paths close the activity when the URL extra is empty.
 */
package com.xiaomi.padshop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.ui.BaseWebFragment;
import com.xiaomi.shop.util.AndroidBug5497Workaround;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.scroll.WebViewContainerFrameLayout;

public class NavBarWebActivity extends BaseNavBarActivity {
    protected BaseWebFragment webFragment;

    /** 拉伸键盘输入时，显示内容的高度，建议在有WebView的Activity中使用  */
    private AndroidBug5497Workaround mBug5497Workaround;

    private EmptyLoadingView mLoading;

    /**
	 * 该Activity启动函数
	 * @param activity
	 */
    public static void launch(BaseActivity activity,String url,String hotLinkTitle) {
        activity.startActivity(NavBarWebActivity.getIntentToMe(activity, url, hotLinkTitle));
    }

    /**
     * 获取启动该Activity的Intent
     * @param context
     * @return
     */
    public static Intent getIntentToMe(Context context, String url, String hotLinkTitle) {
        Intent intent = new Intent(context, NavBarWebActivity.class);
        // handleIntent and onNewIntent read the URL back under this key, and the hotLinkTitle
        // extra below becomes curHotLinkTitle.
        intent.putExtra("com.xiaomi.shop.extra_compaign_url", url);
        intent.putExtra("hotLinkTitle", hotLinkTitle);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mBug5497Workaround = new AndroidBug5497Workaround(this);
    	webFragment = (BaseWebFragment) getFragmentManager().findFragmentById(R.id.webFragment);
    	// The cast requires the base class's scrollView to be a WebViewContainerFrameLayout,
    	// otherwise a ClassCastException is thrown here.
    	webFragment.mWebView.setContainer((WebViewContainerFrameLayout) scrollView);
    	
    	mLoading = (EmptyLoadingView) findViewById(R.id.loading);
    	// Connectivity is checked only once, at creation; when it is present the loading view is
    	// hidden and nothing here shows it again.
    	if (!isOpenNetwork()) {
    		mLoading.setVisibility(View.VISIBLE);
    		mLoading.onError(false, BaseResult.ResultStatus.NETWROK_ERROR, new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message arg0) {
					// Tapping the error view opens the system Settings screen; NEW_TASK lets it be
					// started as its own task.
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(intent);
					return false;
				}
			});
    	} else {
    		mLoading.setVisibility(View.GONE);
    	}
    	
    	ProgressBar progressBar = (ProgressBar)findViewById(R.id.browser_progress_bar);
    	// The progress bar is handed over before handleIntent, so it is already set when the first
    	// load starts.
    	webFragment.mProgressBar = progressBar;
    	handleIntent(getIntent());
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        // The title must be refreshed before the loop below, which compares each hot-link text
        // against it.
        curHotLinkTitle = getIntent().getStringExtra("hotLinkTitle");

        String url = intent.getStringExtra("com.xiaomi.shop.extra_compaign_url");
        if (!TextUtils.isEmpty(url)) {
            webFragment.refreshWebView(url);
            // The container is attached again after the refresh, so the web view stays bound to
            // the scroll container.
            webFragment.mWebView.setContainer((WebViewContainerFrameLayout) scrollView);
        } else {
            // finish() does not return early, so the hot-link selection below still runs for an
            // empty URL.
            this.finish();
        }
        // 设置TextView的点击显示
        final int childCount = hotLinkContainer.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            // Every child is assumed to be a TextView. With texts "A" and "B" and a title of "B",
            // only the second child is selected; a null title selects none, because
            // TextUtils.equals gives false for null against a non-null string.
            TextView currentChild = (TextView) hotLinkContainer.getChildAt(i);
            if (TextUtils.equals(currentChild.getText().toString(), curHotLinkTitle)) {
                currentChild.setSelected(true);
            }else{
                currentChild.setSelected(false);
            }
        }
    }

    private void handleIntent(Intent intent) {
        // In onCreate getIntent() is the same intent as the parameter, so the title and URL come
        // from one source.
        curHotLinkTitle = getIntent().getStringExtra("hotLinkTitle");
        String url = intent.getStringExtra("com.xiaomi.shop.extra_compaign_url");
        if (!TextUtils.isEmpty(url)) {
            webFragment.loadUrl(url);
        } else {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes Back first, for example to step back in web history; the activity
        // only handles it when the fragment returns false.
        if (!webFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nav_bar_web_activity;
    }

    @Override
    protected int getContentLayout() {
        return 0;
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 // Configuration changes are forwarded to the keyboard-height workaround created in
		 // onCreate, so it can recompute the visible content height.
		 mBug5497Workaround.onConfigurationChanged(newConfig, getApplicationContext());
	}
    
    private boolean isOpenNetwork() {

        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null and the method returns false; otherwise the
        // result is whatever isAvailable reports.
        if (conManager.getActiveNetworkInfo() != null) {
            return conManager.getActiveNetworkInfo().isAvailable();
        }

        return false;
    }

}

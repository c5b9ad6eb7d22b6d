/*
 * Shows the same web content as BaseWebFragment with the nav_bar_web_view layout. onCreateView
 * builds the web view itself and sets no progress bar or loading view, so mProgressBar stays null
 * and the chrome client skips its progress updates.
 */
package com.xiaomi.shop.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.widget.BaseWebView;

public class NavBarWebFragment extends BaseWebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nav_bar_web_view, container, false);
        mWebParenLayout = (FrameLayout) rootView.findViewById(R.id.browser_parent_layout);
        
        mWebView = new BaseWebView(getActivity());
        initWebViewSettings();

        mWebParenLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        return rootView;
    }
    
}

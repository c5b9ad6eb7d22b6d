/*
 * Shows a web page in a WebView that fills the content area, taking the address and an optional
 * title from the fragment arguments "url" and "title".
 */
package com.xiaomi.shop2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

public class MapFragment extends BaseFragment  {

    private WebView mWebView;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String url = bundle.getString("url");
        String title = bundle.getString("title");
        mWebView = new WebView(getActivity());
        mWebView.loadUrl(url);
        // The title is set only when given; otherwise mTitle keeps whatever BaseFragment put
        // there.
        if (title != null) {
            mTitle.setText(title);
        }
        return mWebView;
    }

    /**
     * The position argument is ignored; the current page is simply reloaded.
     */
    @Override
    public void reload(int position) {
        mWebView.reload();
    }
}

package com.xiaomi.shop.widget;

import android.content.Context;
import android.webkit.WebView;

import com.xiaomi.shop.widget.scroll.WebViewContainerFrameLayout;

/**
 * The app's WebView. Inside a WebViewContainerFrameLayout it reports its scroll position to the
 * container's observer, so the screen can move its nav bar with the page.
 */
public class BaseWebView extends WebView {

    private WebViewContainerFrameLayout mContainer;

    public BaseWebView(Context context) {
        super(context);
    }

    public void setContainer(WebViewContainerFrameLayout container) {
        mContainer = container;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mContainer != null && mContainer.ob != null) {
            mContainer.ob.onScrollTo(t);
        }
    }
}

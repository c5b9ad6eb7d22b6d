package com.xiaomi.shop2.widget.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull to refresh around one list: pulling the list down past its top calls the
 * {@link SwipeRefreshLayout.OnRefreshListener} given to setOnRefreshListener, and the spinner
 * turns until setRefreshing(false) (the bound LoadingView does this when the load ends).
 */
public class SimplePullToRefreshLayout extends SwipeRefreshLayout {

    public SimplePullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

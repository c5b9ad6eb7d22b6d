package com.xiaomi.shop.widget;

import android.widget.AbsListView;

/**
 * Runs a task (typically "load the next page") whenever a list shows one of its last rows.
 */
public class PageScrollListener implements AbsListView.OnScrollListener {

    /** How many rows before the end count as near it. */
    private static final int THRESHOLD = 2;

    private final Runnable mLoadNext;

    public PageScrollListener(Runnable loadNext) {
        mLoadNext = loadNext;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - THRESHOLD) {
            mLoadNext.run();
        }
    }
}

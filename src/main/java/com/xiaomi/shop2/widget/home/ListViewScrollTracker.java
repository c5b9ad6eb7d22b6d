package com.xiaomi.shop2.widget.home;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * Works out how far a list has scrolled from its top in pixels, from the heights of the rows seen
 * so far; the list's scroll listener feeds it from onScroll.
 */
public class ListViewScrollTracker {
    private final AbsListView mListView;
    private final SparseIntArray mRowHeights = new SparseIntArray();
    private int mFirstVisiblePosition;
    private int mScrollY;

    public ListViewScrollTracker(AbsListView listView) {
        mListView = listView;
    }

    public int calculateScrollY(int firstVisibleItem, int visibleItemCount) {
        mFirstVisiblePosition = firstVisibleItem;
        int count = Math.min(visibleItemCount, mListView.getChildCount());
        for (int i = 0; i < count; i++) {
            mRowHeights.put(firstVisibleItem + i, mListView.getChildAt(i).getHeight());
        }
        View first = mListView.getChildAt(0);
        int scrollY = first == null ? 0 : -first.getTop();
        for (int position = 0; first != null && position < firstVisibleItem; position++) {
            scrollY += mRowHeights.get(position);
        }
        mScrollY = scrollY;
        return scrollY;
    }

    public int getScrollY() {
        return mScrollY;
    }

    public int getFirstVisiblePosition() {
        return mFirstVisiblePosition;
    }
}

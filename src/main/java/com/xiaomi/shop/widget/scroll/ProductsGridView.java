package com.xiaomi.shop.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The products list (rows of product cells under a header of the given height). It reports its
 * scroll position to its ScrollObserver, and the stop when scrolling settles; a scroll listener
 * set on it is still called.
 */
public class ProductsGridView extends ListView implements ScrollObservable {

    private ScrollObserver mObserver;

    private OnScrollListener mClientListener;

    private int mHeaderHeight;

    /** Heights of the rows seen so far, to turn list positions into a scroll offset. */
    private final SparseIntArray mRowHeights = new SparseIntArray();

    public ProductsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mObserver != null) {
                    mObserver.onScollStop();
                }
                if (mClientListener != null) {
                    mClientListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (mObserver != null && getChildCount() > 0) {
                    mObserver.onScrollTo(computeScrollY());
                }
                if (mClientListener != null) {
                    mClientListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
    }

    @Override
    public void setScrollObserver(ScrollObserver observer) {
        mObserver = observer;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mClientListener = l;
    }

    /** Height of the header placeholder at the top of the list, the nav bar's room. */
    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    private int computeScrollY() {
        View first = getChildAt(0);
        int pos = getFirstVisiblePosition();
        mRowHeights.put(pos, first.getHeight());
        int y = -first.getTop();
        for (int i = 0; i < pos; i++) {
            y += i == 0 ? mHeaderHeight : mRowHeights.get(i, first.getHeight());
        }
        return y;
    }
}

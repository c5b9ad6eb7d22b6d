package com.xiaomi.shop.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll position to its ScrollObserver, and the stop once the
 * scroll has settled after the finger lifts. It also tells a listener when it is first laid out.
 */
public class ObservableScrollView extends ScrollView implements ScrollObservable {

    /** Interval at which the position is sampled after a touch ends. */
    private static final int STOP_CHECK_DELAY = 50;

    private ScrollObserver mObserver;

    private OnFirstLayoutListener mOnFirstLayoutListener;

    private boolean mLaidOut;

    private int mLastCheckedY;

    private final Runnable mStopCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y == mLastCheckedY) {
                if (mObserver != null) {
                    mObserver.onScollStop();
                }
            } else {
                mLastCheckedY = y;
                postDelayed(this, STOP_CHECK_DELAY);
            }
        }
    };

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrollObserver(ScrollObserver observer) {
        mObserver = observer;
    }

    public void setOnFirstLayoutListener(OnFirstLayoutListener listener) {
        mOnFirstLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!mLaidOut) {
            mLaidOut = true;
            if (mOnFirstLayoutListener != null) {
                mOnFirstLayoutListener.onLyaout();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mObserver != null) {
            mObserver.onScrollTo(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mStopCheck);
            mLastCheckedY = getScrollY();
            postDelayed(mStopCheck, STOP_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    /** Told once, after the view's first layout. */
    public interface OnFirstLayoutListener {
        void onLyaout();
    }
}

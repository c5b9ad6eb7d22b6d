/*
 * Draws the adapter's items in rows of one measured height around the middle, shifted by a pixel
 * offset that touch input changes. Drags feed their distance straight into doScroll, while flings,
 * taps and settling start the Scroller, whose per-frame steps the mAnimation runnable passes to
 * doScroll. doScroll turns the offset into current-item changes and clamps at both ends. When
 * input or animation stops with a non-zero offset, a short scroll brings it back to zero before
 * finishScrolling runs. Item height is measured lazily from one adapter view, and the views drawn
 * each frame are kept to be handed back as convertViews on the next draw.
 */
package com.xiaomi.shop.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.xiaomi.shop.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: shows its adapter's items with the current one in the middle, is
 * dragged or flung to another item (settling on the nearest one) and moves to an item tapped.
 * Changing listeners hear every change of the current item, scrolling listeners the start and
 * end of each drag, fling or move.
 */
public class WheelView extends View {

    /**
     * Milliseconds that settling and tap scrolls take through Scroller.startScroll.
     */
    private static final int SCROLL_DURATION = 400;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    /**
     * Zero means not yet measured: resetItems sets it back to zero so the next measureItemHeight
     * call measures it again.
     */
    private int mItemHeight;

    /** How far the items are drawn below their rest position, in pixels. */
    private int mOffset;

    /**
     * Set by startScrolling and cleared by finishScrolling, so listeners hear one start and one
     * finish however many steps a gesture takes.
     */
    private boolean mScrolling;
    /**
     * The Scroller's Y at the previous frame, so doScroll gets only the change. It must be zeroed
     * before each fling or startScroll, since both begin at Y 0.
     */
    private int mLastScrollerY;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    /** Item views drawn last time, handed back to the adapter as convertViews. */
    private final ArrayList<View> mRecycled = new ArrayList<View>();

    private final List<OnWheelChangedListener> mChangingListeners =
            new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners =
            new ArrayList<OnWheelScrollListener>();

    /**
     * Any data change drops recycled views, forces a remeasure and clamps the current item to the
     * new count.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    private final Runnable mAnimation = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollerY);
            mLastScrollerY = y;
            // When the fling runs out with, say, offset 30 and item height 80, a -30 settle scroll
            // starts. That scroll ends with offset 0, which reaches finishScrolling.
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mOffset != 0) {
                scrollItemsBy(-mOffset);
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // A new touch halts any fling or settle in progress and leaves the items
                        // where they are.
                        stopAnimation();
                        if (getParent() != null) {
                            // Keeps an enclosing parent from taking over the vertical drag.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        startScrolling();
                        // distanceY is the previous position minus the new one, so it is negated
                        // to make a downward finger move a positive offset.
                        doScroll((int) -distanceY);
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                        startScrolling();
                        mLastScrollerY = 0;
                        // Bounds are wide enough never to stop the fling; doScroll does the
                        // clamping at the ends instead.
                        mScroller.fling(0, 0, 0, (int) velocityY, 0, 0,
                                -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                        postOnAnimation(mAnimation);
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        measureItemHeight();
                        if (mItemHeight <= 0) {
                            return false;
                        }
                        // Counts rows from the middle: with view height 400, item 80, offset 0 and
                        // a tap at y 290, (290 - 200) / 80 = 1.125 rounds to 1, the next item.
                        int index = mCurrentItem + Math.round(
                                (e.getY() - getHeight() / 2f - mOffset) / mItemHeight);
                        if (index < 0 || index >= getItemsCount()) {
                            return false;
                        }
                        // For the next item with offset 0 this is -80. doScroll then reaches
                        // round(-1) = -1, so the target is current + 1 and the offset returns to
                        // 0.
                        scrollItemsBy((mCurrentItem - index) * mItemHeight - mOffset);
                        return true;
                    }
                });
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    /** Sets the adapter; setting the same one again rebuilds every item view. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        resetItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Moves to the item at once (clamped to the adapter's range); ignored while empty. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Stopping and finishing first zeroes the offset, so the new item sits exactly in the
        // middle and scroll listeners hear the end of any scroll.
        stopAnimation();
        finishScrolling();
        changeCurrentItem(Math.max(0, Math.min(index, count - 1)));
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void resetItems() {
        mRecycled.clear();
        mItemHeight = 0;
        // With no items, min gives -1 and max lifts it to 0, so an empty adapter leaves the
        // current item at 0.
        changeCurrentItem(Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1)));
        requestLayout();
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // Listeners are called only on a real change.
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        // Iterates over a copy so a listener may add listeners while being called.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        mOffset = 0;
        invalidate();
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }

    private void stopAnimation() {
        // The queued runnable is removed as well, or a pending frame would still move the items.
        removeCallbacks(mAnimation);
        mScroller.forceFinished(true);
    }

    /** Animates the items by dy pixels, then finishes the scroll. */
    private void scrollItemsBy(int dy) {
        startScrolling();
        stopAnimation();
        mLastScrollerY = 0;
        mScroller.startScroll(0, 0, 0, dy, SCROLL_DURATION);
        postOnAnimation(mAnimation);
    }

    /**
     * Moves the items by delta pixels; once they pass half an item the current item changes.
     * The first and last items don't move past the middle.
     */
    private void doScroll(int delta) {
        measureItemHeight();
        int count = getItemsCount();
        if (count == 0 || mItemHeight <= 0) {
            mOffset = 0;
            return;
        }
        mOffset += delta;
        // With item height 80, current 3 and offset reaching +50: round(0.625) = 1 gives target 2.
        // The offset becomes 50 - 80 = -30, so item 2 is drawn 30 px above the middle.
        int target = mCurrentItem - Math.round((float) mOffset / mItemHeight);
        target = Math.max(0, Math.min(target, count - 1));
        mOffset -= (mCurrentItem - target) * mItemHeight;
        // Past the first or last item the offset is zeroed, so the wheel stops there rather than
        // showing blank space.
        if ((target == 0 && mOffset > 0) || (target == count - 1 && mOffset < 0)) {
            mOffset = 0;
        }
        changeCurrentItem(target);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false while disabled or empty so touches pass on to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // An up or cancel the detector didn't take as a fling or tap ends a drag: the wheel
        // settles if it is off centre, else the scroll finishes.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            if (mOffset != 0) {
                scrollItemsBy(-mOffset);
            } else {
                finishScrolling();
            }
        }
        return true;
    }

    private View obtainItem(int index) {
        // Hands the adapter the last recycled view; the adapter may reuse it or return a new one.
        View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
        return mAdapter.getItem(index, convert, null);
    }

    private void measureItemHeight() {
        if (mItemHeight > 0 || getItemsCount() == 0) {
            return;
        }
        // Falls back to item 0 when the current index is outside the adapter's range.
        View v = obtainItem(mCurrentItem < getItemsCount() ? mCurrentItem : 0);
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemHeight = v.getMeasuredHeight();
        // The measured view joins the recycle list so the next obtainItem can reuse it.
        mRecycled.add(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureItemHeight();
        // With no measured height (zero) this is only the padding.
        int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureItemHeight();
        int count = getItemsCount();
        if (count == 0 || mItemHeight <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the middle row, moved by the scroll offset.
        int centerTop = (getHeight() - mItemHeight) / 2 + mOffset;
        // Rows drawn on each side of the middle: height 400 and item 80 give 400 / 80 / 2 + 1 = 3,
        // seven rows in all. The extra row covers the partial ones that show while the offset
        // shifts the items.
        int half = getHeight() / mItemHeight / 2 + 1;
        ArrayList<View> drawn = new ArrayList<View>();
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            // Rows outside the range are filled with the adapter's empty item, which is never kept
            // for recycling.
            View v = i >= 0 && i < count ? obtainItem(i) : mAdapter.getEmptyItem(null, null);
            if (v == null) {
                continue;
            }
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            v.layout(0, 0, width, mItemHeight);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + (i - mCurrentItem) * mItemHeight);
            v.draw(canvas);
            canvas.restore();
            if (i >= 0 && i < count) {
                drawn.add(v);
            }
        }
        // Only views of real items drawn this frame are kept for reuse; recycled views not taken
        // this frame are dropped.
        mRecycled.clear();
        mRecycled.addAll(drawn);
    }
}

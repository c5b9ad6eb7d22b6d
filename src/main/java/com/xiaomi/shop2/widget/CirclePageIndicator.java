/*
 * Draws one dot per real page beside a ViewPager and listens to it for the highlighted dot.
 * setViewPager registers the listener. setRealCount gives the dot count that measuring and drawing
 * use. In snap mode onPageSelected moves the highlight; otherwise onPageScrolled moves it with the
 * swipe. Pager positions may exceed the dot count and are reduced modulo it when drawn.
 */
package com.xiaomi.shop2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per real page (the pager may wrap its pages many times):
 * the current page's dot is drawn in the fill colour with a stroke ring, the others in the page
 * colour. With snap the dot jumps when a page is selected, otherwise it follows the swipe.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    /**
     * Dots to draw; 0 draws nothing and measures only the stroke and padding.
     */
    private int mRealCount;
    /**
     * Raw pager position, which can be far beyond mRealCount when the pager wraps its pages.
     */
    private int mCurrentPage;
    /**
     * Fraction from 0 to 1 of the swipe from mCurrentPage towards the next page, used only without
     * snap.
     */
    private float mPageOffset;
    /**
     * In pixels; each dot is spaced four radii from the next, centre to centre.
     */
    private float mRadius = 3f;
    private boolean mSnap;
    private boolean mCentered;
    private boolean mRighted;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPagePaint.setStyle(Paint.Style.FILL);
        mFillPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Detaches from any previous pager first, so only one pager ever moves the dots.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    /**
     * The measured width depends on the count, so a new layout is requested as well as a redraw.
     */
    public void setRealCount(int count) {
        mRealCount = count;
        requestLayout();
        invalidate();
    }

    /**
     * No redraw: the mode takes effect at the next page event.
     */
    public void setSnap(boolean snap) {
        mSnap = snap;
    }

    public void setCentered(boolean centered) {
        mCentered = centered;
        invalidate();
    }

    public void setRighted(boolean righted) {
        mRighted = righted;
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        mStrokePaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits one dot plus its ring, e.g. radius 3 and stroke 1 give ceil(7) = 7 plus
        // padding.
        int height = (int) Math.ceil(2 * mRadius + mStrokePaint.getStrokeWidth()) + getPaddingTop()
                + getPaddingBottom();
        // Reserves four radii per dot, e.g. 3 dots of radius 3 and stroke 1 ask for 37 pixels plus
        // padding.
        int width = (int) Math.ceil(mRealCount * 4 * mRadius + mStrokePaint.getStrokeWidth()) + getPaddingLeft()
                + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRealCount <= 0) {
            return;
        }
        float spacing = 4 * mRadius;
        // Span from the first dot's left edge to the last dot's right edge, e.g. 3 dots of radius
        // 3: 2 * 12 + 6 = 30.
        float dotsWidth = (mRealCount - 1) * spacing + 2 * mRadius;
        float left = getPaddingLeft() + mStrokePaint.getStrokeWidth() / 2;
        // Right alignment wins when both righted and centered are set; without either the row
        // starts at the left padding.
        if (mRighted) {
            left = getWidth() - getPaddingRight() - mStrokePaint.getStrokeWidth() / 2 - dotsWidth;
        } else if (mCentered) {
            // Centring uses the whole view width and ignores padding.
            left = (getWidth() - dotsWidth) / 2;
        }
        float cy = getPaddingTop() + mStrokePaint.getStrokeWidth() / 2 + mRadius;
        for (int i = 0; i < mRealCount; i++) {
            canvas.drawCircle(left + mRadius + i * spacing, cy, mRadius, mPagePaint);
        }
        // Maps a wrapped position onto a dot, e.g. position 7 with 3 dots highlights dot 1.
        int current = mCurrentPage % mRealCount;
        // Following the swipe stops at the last dot rather than sliding past the row.
        float offset = mSnap || current == mRealCount - 1 ? 0 : mPageOffset;
        // E.g. position 4 with offset 0.5 and 3 dots puts the highlight halfway between dots 1 and
        // 2.
        float cx = left + mRadius + (current + offset) * spacing;
        canvas.drawCircle(cx, cy, mRadius, mFillPaint);
        // A stroke width of 0 would still paint a one-pixel hairline, so the ring is drawn only
        // for a positive width.
        if (mStrokePaint.getStrokeWidth() > 0) {
            canvas.drawCircle(cx, cy, mRadius, mStrokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Follow mode takes every scroll step; snap mode ignores them and waits for a selection.
        if (!mSnap) {
            mCurrentPage = position;
            mPageOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // In snap mode the highlight jumps straight to the selected page.
        if (mSnap) {
            mCurrentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

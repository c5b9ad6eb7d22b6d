package com.xiaomi.shop.widget.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A menu that lies behind an activity's content: the content slides right (by toggle, or by
 * dragging it sideways) to show the menu at the left edge, with a shadow along the content's edge.
 * Drags don't start on ignored views. While the menu shows, a tap on the content closes it.
 */
public class SlidingMenu extends FrameLayout {

    /** attachToActivity style: the menu slides the activity's content view. */
    public static final int SLIDING_CONTENT = 1;

    /** Mode: the menu is at the left edge, the one mode there is. */
    public static final int LEFT = 0;

    /** Touch mode of the content, the one there is: a drag anywhere on it moves the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int ANIMATION_DURATION = 250;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final ArrayList<View> mIgnoredViews = new ArrayList<View>();
    private final int mTouchSlop;

    private int mBehindWidth;
    private int mShadowWidth;
    private Drawable mShadowDrawable;

    private boolean mMenuShowing;
    private float mDownX, mDownY, mDownTranslation;
    private boolean mDragging;
    private boolean mTouchIgnored;

    public SlidingMenu(Activity activity) {
        super(activity);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mBehind = new FrameLayout(activity);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mAbove = new FrameLayout(activity);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /**
     * Moves the activity's content view into this menu and puts the menu in its place.
     *
     * @param slideStyle SLIDING_CONTENT, the one style there is
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    /** @param mode LEFT, the one mode there is */
    public void setMode(int mode) {
    }

    /** @param touchMode TOUCHMODE_FULLSCREEN, the one touch mode there is */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        mBehind.getLayoutParams().width = width;
        mBehind.requestLayout();
        showMenu(mMenuShowing, false);
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /** Touches that start on this view never drag the menu. */
    public void addIgnoredView(View v) {
        if (!mIgnoredViews.contains(v)) {
            mIgnoredViews.add(v);
        }
    }

    public void removeIgnoredView(View v) {
        mIgnoredViews.remove(v);
    }

    /** Opens the menu if it is closed, closes it otherwise. */
    public void toggle() {
        showMenu(!mMenuShowing, true);
    }

    private void showMenu(boolean show, boolean animate) {
        mMenuShowing = show;
        float target = show ? mBehindWidth : 0;
        if (show) {
            mBehind.setVisibility(VISIBLE);
        }
        mAbove.animate().cancel();
        if (animate) {
            mAbove.animate().translationX(target).setDuration(ANIMATION_DURATION)
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Redraws the shadow that follows the content's edge.
                            invalidate();
                        }
                    }).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            afterMove();
                        }
                    });
        } else {
            mAbove.setTranslationX(target);
            afterMove();
        }
    }

    private void afterMove() {
        if (!mMenuShowing) {
            mBehind.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        int x = (int) ev.getX() + loc[0];
        int y = (int) ev.getY() + loc[1];
        for (View v : mIgnoredViews) {
            if (v.isShown()) {
                v.getLocationOnScreen(loc);
                if (new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight())
                        .contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isOnContent(MotionEvent ev) {
        float left = mAbove.getLeft() + mAbove.getTranslationX();
        return ev.getX() >= left && ev.getX() < left + mAbove.getWidth();
    }

    /**
     * Whether the gesture so far starts a drag: sideways past the touch slop, not from an ignored
     * view, towards closing (left) when open or towards opening (right) when closed.
     */
    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mTouchIgnored || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        return mMenuShowing ? dx < 0 : dx > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownTranslation = mAbove.getTranslationX();
                mDragging = false;
                mTouchIgnored = isInIgnoredView(ev);
                // While the menu shows, the content takes no touches: they close the menu.
                return mMenuShowing && isOnContent(ev);
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    mDragging = true;
                    mBehind.setVisibility(VISIBLE);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch: keep it if it may become a drag.
                return mMenuShowing || !mTouchIgnored;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    mBehind.setVisibility(VISIBLE);
                }
                if (mDragging) {
                    float t = mDownTranslation + ev.getX() - mDownX;
                    mAbove.setTranslationX(Math.max(0, Math.min(t, mBehindWidth)));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Settles open when the content moved more than half the menu's width.
                    showMenu(mAbove.getTranslationX() > mBehindWidth / 2f, true);
                } else if (mMenuShowing) {
                    showMenu(false, true);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float t = mAbove.getTranslationX();
        if (mShadowDrawable != null && mShadowWidth > 0 && t != 0) {
            int left = (int) (mAbove.getLeft() + t) - mShadowWidth;
            mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}

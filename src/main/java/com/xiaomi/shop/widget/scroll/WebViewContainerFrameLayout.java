/*
 * Detects when a frame layout's vertical scroll settles after a finger lifts, and reports it to an
 * observer. Each ACTION_UP seen in onInterceptTouchEvent posts a message to a handler. The handler
 * compares getScrollY with the last recorded offset every 5 ms. When two readings match, it calls
 * onScollStop; otherwise it stores the new offset and polls again. The handler is created only by
 * setScrollObserver, so touches before that call start no polling.
 */
package com.xiaomi.shop.widget.scroll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class WebViewContainerFrameLayout extends FrameLayout implements
        ScrollObservable {

    public ScrollObserver ob;

    private Handler mHandler;

    /**
     * Offset from the previous poll. It starts at 0, so a view still at 0 on the first poll
     * reports a stop after one 5 ms check. It is not reset between touches, so an unchanged offset
     * ends the next chain at once.
     */
    private int mLastScollY;

    public WebViewContainerFrameLayout(Context context) {
        super(context);
    }

    public WebViewContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewContainerFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScrollObserver(ScrollObserver ob) {
        this.ob = ob;
        // Each call builds a fresh handler; messages already queued on an earlier handler keep
        // polling and notify whichever observer is current.
        mHandler = new MyHandler(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHandler != null) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Every ACTION_UP starts its own chain, so several releases in quick succession
                // can leave overlapping chains running.
                mHandler.sendEmptyMessageDelayed(0, 5);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Polls the scroll position after a touch is released and notifies the
     * observer once it no longer changes.
     */
    private static class MyHandler extends Handler {

        /**
         * Held weakly so pending delayed messages do not keep the layout alive; once it is
         * collected, handleMessage does nothing and the chain ends.
         */
        private WeakReference<WebViewContainerFrameLayout> ref;

        public MyHandler(WebViewContainerFrameLayout v) {
            ref = new WeakReference<WebViewContainerFrameLayout>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            WebViewContainerFrameLayout v = ref.get();
            if (v != null) {
                int y = v.getScrollY();
                // For example, readings of 120 then 120 report a stop, while 120 then 180 store
                // 180 and poll again in 5 ms.
                if (v.mLastScollY == y) {
                    if (v.ob != null) {
                        v.ob.onScollStop();
                    }
                } else {
                    v.mLastScollY = y;
                    sendEmptyMessageDelayed(0, 5);
                }
            }
        }

    }
}

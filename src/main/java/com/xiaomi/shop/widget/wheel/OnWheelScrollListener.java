package com.xiaomi.shop.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * <p> The onScrollingStarted() and onScrollingFinished() method is called
 * when the wheel picker's scrolling is started/finished.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling finished.
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}

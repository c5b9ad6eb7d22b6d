/*
 * Callbacks for a view's scroll stopping or reaching a vertical offset.
 */
package com.xiaomi.shop.widget.scroll;

public interface ScrollObserver {

    public void onScollStop();

    public void onScrollTo(int y);

}

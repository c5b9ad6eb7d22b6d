/*
 * Lets a view accept one observer that is told about its scrolling.
 */
package com.xiaomi.shop.widget.scroll;

public interface ScrollObservable {
    public void setScrollObserver(ScrollObserver observer);
}

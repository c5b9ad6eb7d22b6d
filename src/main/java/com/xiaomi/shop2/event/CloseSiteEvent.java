/*
 * Event object holding a close URL, set once at construction.
 */
package com.xiaomi.shop2.event;

public class CloseSiteEvent {
    public String mCloseUrl;

    public CloseSiteEvent(String closeUrl) {
        mCloseUrl = closeUrl;
    }
}

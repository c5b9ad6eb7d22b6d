/*
 * Event carrying one long time value, set at construction.
 */
package com.xiaomi.shop2.event;

public class RelogoutEvent {
    public long time;

    public RelogoutEvent(long time) {
        this.time = time;
    }
}

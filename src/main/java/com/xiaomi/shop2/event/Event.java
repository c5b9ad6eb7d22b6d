/*
 * Holds shared event types as nested classes, each wrapping one payload object that a subscriber
 * reads.
 */
package com.xiaomi.shop2.event;

import com.xiaomi.shop2.entity.UserCentralCounterInfo;

/**
 * 统一的Event
 */
public class Event {
    public static final class ShopCounterResponEvent {
        public UserCentralCounterInfo mData;

        public ShopCounterResponEvent(UserCentralCounterInfo data) {
            mData = data;
        }
    }
}

/*
 * Empty marker event without payload, matched by its class.
 */
package com.xiaomi.shop2.event;

public class UpdateCountEvent {
}

/*
 * Empty marker event: subscribers match it by class alone.
 */
package com.xiaomi.shop2.event;

public class GoLoginEvent {

}

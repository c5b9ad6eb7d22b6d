/*
 * Holds a single compile-time debug switch, set to false.
 */
package com.xiaomi.shop2.alive;

public class AliveConstans {
    public static final boolean DEBUG = false;
}

/*
 * Holds the app's one custom permission name as a compile-time constant.
 */
package com.xiaomi.padshop;

public final class Manifest { 
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.xiaomi.padshop.permission.MIPUSH_RECEIVE";
    }
}

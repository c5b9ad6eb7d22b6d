package com.xiaomi.padshop;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

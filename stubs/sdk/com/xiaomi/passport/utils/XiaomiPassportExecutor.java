package com.xiaomi.passport.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the sign-in SDK's XiaomiPassportExecutor: the one thread pool its screens run
 * their network tasks on.
 */
public class XiaomiPassportExecutor {
    private static final Executor sExecutor = Executors.newCachedThreadPool();

    public static Executor getSingleton() {
        return sExecutor;
    }
}

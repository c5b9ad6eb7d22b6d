package com.xiaomi.shop.xmsf.account.utils;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Fragment transactions that may run after the activity saved its state (then the state loss is
 * accepted rather than thrown).
 */
public class FriendlyFragmentUtils {

    public static void addFragment(FragmentManager manager, int containerId, Fragment fragment) {
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }
}

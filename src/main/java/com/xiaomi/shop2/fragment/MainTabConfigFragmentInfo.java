package com.xiaomi.shop2.fragment;

import android.support.v4.app.Fragment;

/**
 * A bottom tab of the main screen as the server's configuration sets it: its title and the
 * fragment class of its page.
 */
public class MainTabConfigFragmentInfo {
    public final String mName;
    public final Class<? extends Fragment> mFragmentClz;

    public MainTabConfigFragmentInfo(String name, Class<? extends Fragment> fragmentClz) {
        mName = name;
        mFragmentClz = fragmentClz;
    }
}

package com.xiaomi.shop2.widget.tablayout;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * One page of a fragment pager: its title and the fragment class made for it.
 */
public class FragmentPagerItem {
    private final CharSequence mTitle;
    private final String mClassName;

    private FragmentPagerItem(CharSequence title, String className) {
        mTitle = title;
        mClassName = className;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
        return new FragmentPagerItem(title, clazz.getName());
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public Fragment instantiate(Context context) {
        return Fragment.instantiate(context, mClassName);
    }
}

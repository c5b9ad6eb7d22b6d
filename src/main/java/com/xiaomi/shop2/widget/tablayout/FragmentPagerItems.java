package com.xiaomi.shop2.widget.tablayout;

import android.content.Context;

import java.util.ArrayList;

/**
 * The pages of a fragment pager, with the context their fragments are made in.
 */
public class FragmentPagerItems extends ArrayList<FragmentPagerItem> {
    private final Context mContext;

    public FragmentPagerItems(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}

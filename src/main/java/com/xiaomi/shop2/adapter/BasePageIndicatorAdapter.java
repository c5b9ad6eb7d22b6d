/*
 * Page adapter that makes a list of two or more items look endless by reporting 500 pages and
 * mapping each page back onto the real list with a modulus. An empty list shows no pages, and a
 * single item shows exactly one.
 */
package com.xiaomi.shop2.adapter;

import android.content.Context;
import android.view.View;

public abstract class BasePageIndicatorAdapter<T> extends BasePageAdapter<T> {
    public static final int MAX_GALLERY_COUNT = 500;

    public BasePageIndicatorAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return mData.size() != 1 ? (mData.size() == 0 ? 0 : MAX_GALLERY_COUNT) : 1;
    }

    /**
     * 根据position获取对应的数据
     */
    @Override
    public T getData(int position) {
        // Positions inside the list are used directly, and larger ones wrap: with 3 items, page 7
        // gives 7 % 3 = 1.
        return position >= 0 && position < getReallyCount() ? mData.get(position) : mData.get(position % getReallyCount());
    }

    /**
     * 获取真实数量
     */
    public int getReallyCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // A page is kept while its view's tag is still an item in the data; otherwise
        // POSITION_NONE makes the pager rebuild it. With no data the base class decides.
        if (getReallyCount() > 0) {
            View view = (View) object;
            return mData.contains(view.getTag()) ? POSITION_UNCHANGED : POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}

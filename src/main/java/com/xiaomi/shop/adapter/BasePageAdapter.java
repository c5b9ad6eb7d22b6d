package com.xiaomi.shop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over an ArrayList: each page is made by newView and filled by bindView.
 */
public abstract class BasePageAdapter<T> extends PagerAdapter {

    protected Context mContext;

    protected ArrayList<T> mData;

    public BasePageAdapter(Context context) {
        mContext = context;
    }

    public void updateData(ArrayList<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T data = mData.get(position);
        View v = newView(mContext, data, container);
        bindView(v, position, data);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt after updateData instead of keeping views of the old list. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public abstract View newView(Context context, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);
}

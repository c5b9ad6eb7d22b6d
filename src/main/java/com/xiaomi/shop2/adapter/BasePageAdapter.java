/*
 * The adapter keeps its own copy of the list, which updateData replaces before notifying the
 * pager. Because getItemPosition answers POSITION_NONE, every page on screen is destroyed and
 * built again through newView and bindView.
 */
package com.xiaomi.shop2.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a list of data: each page is made by newView and filled by bindView, and
 * carries its data as the view's tag.
 */
public abstract class BasePageAdapter<T> extends PagerAdapter {
    protected Context mContext;
    protected ArrayList<T> mData = new ArrayList<T>();

    public BasePageAdapter(Context context) {
        mContext = context;
    }

    public void updateData(ArrayList<T> data) {
        mData.clear();
        // Null data leaves the list empty, so the pager shows no pages.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public T getData(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T data = getData(position);
        View view = newView(mContext, data, container);
        bindView(view, position, data);
        view.setTag(data);
        // The view is both added to the container and returned. destroyItem removes that same
        // object, and isViewFromObject compares against it by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt after the data changes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public abstract View newView(Context context, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);
}

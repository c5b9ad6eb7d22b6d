/*
 * Keeps the caller's list itself, not a copy. updateData swaps it and tells the view either to
 * redraw or to drop its rows, and getCount and getItem read the list only while it is valid.
 * getView reuses the recycled row or asks newView for one, then calls bindView and bindBackground
 * in that order.
 */
package com.xiaomi.shop.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.padshop.R;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList: subclasses create a row in newView and fill it in bindView; the
 * base gives each row the grouped-list background for its place (top, middle, bottom, single).
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

    /**
     * Passed to newView and used to load the background drawables.
     */
    protected Context mContext;

    protected ArrayList<T> mData;

    /** False until data arrives, and again after null data: the list then shows nothing. */
    protected boolean mDataValid;

    public BaseDataAdapter(Context context) {
        mContext = context;
    }

    /**
     * Later changes made to the same list object show only after another notify call.
     */
    public void updateData(ArrayList<T> data) {
        mData = data;
        mDataValid = data != null;
        if (mDataValid) {
            notifyDataSetChanged();
        } else {
            // Invalidated, rather than changed, tells the ListView the data is gone so that it
            // discards its rows.
            notifyDataSetInvalidated();
        }
    }

    @Override
    public int getCount() {
        // Zero when no data is held, so a null list shows no rows.
        return mDataValid && mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataValid && mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the data is valid");
        }
        // Rejects positions outside 0..count-1 before indexing the list.
        if (position < 0 || position >= getCount()) {
            throw new IllegalStateException("couldn't get view at this position " + position);
        }
        T data = mData.get(position);
        // A recycled row is reused as is and newView runs only when there is none, so bindView
        // must reset everything it sets.
        View v = convertView != null ? convertView : newView(mContext, data, parent);
        bindView(v, position, data);
        // Runs after bindView, so the background chosen by position replaces any background
        // bindView set.
        bindBackground(v, position);
        return v;
    }

    /** Sets the row background by its place in the list, pressed state included. */
    protected void bindBackground(View view, int position) {
        int count = getCount();
        int normal, pressed;
        // A lone row gets the single shape even though it is also first and last; with count 3,
        // positions 0, 1 and 2 get top, middle and bottom.
        if (count == 1) {
            normal = R.drawable.list_item_single_bg_n;
            pressed = R.drawable.list_item_single_bg_p;
        } else if (position == 0) {
            normal = R.drawable.list_item_top_bg_n;
            pressed = R.drawable.list_item_top_bg_p;
        } else if (position == count - 1) {
            normal = R.drawable.list_item_bottom_bg_n;
            pressed = R.drawable.list_item_bottom_bg_p;
        } else {
            normal = R.drawable.list_item_middle_bg_n;
            pressed = R.drawable.list_item_middle_bg_p;
        }
        StateListDrawable bg = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty state set matches every state.
        bg.addState(new int[] { android.R.attr.state_pressed },
                mContext.getResources().getDrawable(pressed));
        bg.addState(new int[0], mContext.getResources().getDrawable(normal));
        view.setBackgroundDrawable(bg);
    }

    public abstract View newView(Context context, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);
}

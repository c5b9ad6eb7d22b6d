package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows items as a grid inside a ListView: each list row holds numColumns cells made by
 * getItemView. Cells past the last item stay invisible; a tap on a cell goes to the
 * GridItemClickListener with the item's position.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {

    private final Context mRowContext;

    private int mNumColumns = 1;

    private GridItemClickListener mGridClickListener;

    public ListAsGridBaseAdapter(Context context) {
        mRowContext = context;
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        notifyDataSetChanged();
    }

    public void setOnGridClickListener(GridItemClickListener listener) {
        mGridClickListener = listener;
    }

    /** Number of items (cells), not rows. */
    public abstract int getItemCount();

    /** The cell for the item at position; convertView is an earlier cell of this slot. */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return (getItemCount() + mNumColumns - 1) / mNumColumns;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        boolean reuse = rowView != null && rowView.getChildCount() == mNumColumns;
        if (!reuse) {
            rowView = new LinearLayout(mRowContext);
        }
        int itemCount = getItemCount();
        for (int col = 0; col < mNumColumns; col++) {
            final int position = row * mNumColumns + col;
            View old = reuse ? rowView.getChildAt(col) : null;
            final View cell = getItemView(position, old, rowView);
            if (cell != old) {
                if (old != null) {
                    rowView.removeViewAt(col);
                }
                rowView.addView(cell, col, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (position < itemCount) {
                cell.setVisibility(View.VISIBLE);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mGridClickListener != null) {
                            mGridClickListener.onGridItemClicked(v, position,
                                    getItemId(position));
                        }
                    }
                });
            } else {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
            }
        }
        return rowView;
    }
}

/*
 * Callback for a tap on a grid cell, given its view, position and id.
 */
package com.xiaomi.padshop.adapter;

import android.view.View;

public interface GridItemClickListener {
    public void onGridItemClicked(View view, int position, long id);
}

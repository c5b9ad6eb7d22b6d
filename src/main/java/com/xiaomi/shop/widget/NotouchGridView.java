package com.xiaomi.shop.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid for use inside a list row: it shows all its rows at full height and takes no touches,
 * so taps and scrolls go to the list around it.
 */
public class NotouchGridView extends GridView {

    public NotouchGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}

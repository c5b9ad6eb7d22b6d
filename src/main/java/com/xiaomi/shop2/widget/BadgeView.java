/*
 * A TextView that paints its own pill background and recolours it on each count.
 */
package com.xiaomi.shop2.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small round count badge laid over an icon: white digits on a coloured pill, "99+" above 99,
 * hidden when the count is zero or less.
 */
public class BadgeView extends TextView {
    /**
     * setCount rewrites the colour, the text and the visibility together, so each call fully
     * replaces the badge's previous state.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#ff6700");
    private final GradientDrawable mBackground = new GradientDrawable();

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // With a minimum width of 16dp and 4dp side padding, the 10dp corners keep short counts
        // round and longer ones pill-shaped.
        mBackground.setCornerRadius(10 * density);
        mBackground.setColor(DEFAULT_COLOR);
        setBackgroundDrawable(mBackground);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * density));
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
    }

    public void setCount(int count) {
        // The default colour is set again on every call, so a colour from the two-argument form
        // does not persist.
        setCount(count, DEFAULT_COLOR);
    }

    public void setCount(int count, int color) {
        mBackground.setColor(color);
        // For example 150 shows "99+", and 0 or a negative count still sets its text but hides the
        // view.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}

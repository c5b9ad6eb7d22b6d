package com.xiaomi.passport.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the sign-in SDK's PassportGroupEditText: a text field whose frame depends on its
 * place in a group of fields; a single item has all its corners rounded.
 */
public class PassportGroupEditText extends EditText {
    public enum Style {
        SingleItem
    }

    public PassportGroupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(Style style) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(Math.max(1, (int) density), Color.LTGRAY);
        frame.setCornerRadius(6 * density);
        setBackground(frame);
    }
}

package com.xiaomi.shop2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The plain text view the phone screens' layouts use for short labels.
 */
public class EasyTextView extends TextView {

    public EasyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

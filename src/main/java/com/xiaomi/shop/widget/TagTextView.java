package com.xiaomi.shop.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.xiaomi.padshop.R;

/**
 * One comment tag of a TagRowLayout: a single-line label on the tag background.
 */
public class TagTextView extends TextView {

    public TagTextView(Context context) {
        super(context);
        setSingleLine();
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.selector_comment_summary_tagtext);
        setTextColor(getResources().getColor(R.color.comment_summary_tagtext_color));
    }
}

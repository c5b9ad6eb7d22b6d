package com.xiaomi.padshop.sns;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.util.Coder;

/**
 * The share menu: a popup listing Weibo, WeChat and WeChat Moments, in that order; a tap reports
 * the entry's index (0, 1 or 2). The popup takes no focus and outside touches pass through, so the
 * caller decides when it closes.
 */
public class SnsAlert {

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    private static final int[] ICONS = {R.drawable.sina, R.drawable.wx, R.drawable.wx_timeline};
    private static final int[] NAMES = {R.string.weibo, R.string.wx, R.string.wx_timeline};

    public static PopupWindow getPopupWindow(Context context, final OnAlertSelectId listener) {
        LinearLayout list = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sns_dialog, null);
        int padding = Coder.dip2px(12);
        for (int i = 0; i < ICONS.length; i++) {
            final int which = i;
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setCompoundDrawablesWithIntrinsicBounds(ICONS[i], 0, 0, 0);
            item.setCompoundDrawablePadding(padding);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(which);
                }
            });
            list.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new PopupWindow(list, context.getResources().getDimensionPixelSize(R.dimen.share_window_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

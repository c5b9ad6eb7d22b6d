/*
 * Extends the home-theme adapter's row building. Each section row is made by the superclass first.
 * Rows for a service entry whose action is a plugin with a path then get extra views appended,
 * looked up by that path in the shared ShopCounterPresenter maps. Tip and count are read at the
 * moment the row is built.
 */
package com.xiaomi.shop2.widget.usercentral;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.xiaomi.shop2.constant.HomeThemeConstant;
import com.xiaomi.shop2.entity.HomeSection;
import com.xiaomi.shop2.fragment.ShopCounterPresenter;
import com.xiaomi.shop2.widget.BadgeView;
import com.xiaomi.shop2.widget.home.HomeThemeListAdapter;

/**
 * The rows of the user centre: its sections drawn as the home page draws them, and on each service
 * entry that opens a plugin, the plugin's tip and unread count from the latest counters.
 */
public class UsecentralPageListAdapter extends HomeThemeListAdapter {

    public UsecentralPageListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newSectionView(HomeSection section) {
        // The casts below rely on the superclass building service-entry rows as LinearLayouts.
        View row = super.newSectionView(section);
        // Null action and null path are ruled out before the path is used as a map key.
        if (HomeThemeConstant.HOME_THEME_DRAWTYPE_SERVICE_ENTER_ITEM.equals(section.mViewType)
                && section.mAction != null && ACTION_TYPE_PLUGIN.equals(section.mAction.mType)
                && section.mAction.mPath != null) {
            ShopCounterPresenter counters = ShopCounterPresenter.getInstance();
            String tip = counters.getTipMap().get(section.mAction.mPath);
            // isEmpty skips both a missing and an empty tip.
            if (!TextUtils.isEmpty(tip)) {
                ((LinearLayout) row).addView(newText(tip, 12, Color.GRAY));
            }
            // A path with no count gives null, which is shown as 0 below.
            Integer count = counters.getUnreadCountMap().get(section.mAction.mPath);
            BadgeView badge = new BadgeView(mContext, null);
            badge.setCount(count == null ? 0 : count);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Half of the adapter's padding separates the badge from the view before it.
            lp.leftMargin = mPadding / 2;
            ((LinearLayout) row).addView(badge, lp);
        }
        return row;
    }
}

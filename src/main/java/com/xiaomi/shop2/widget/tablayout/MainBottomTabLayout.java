/*
 * Builds a row of equal-width tabs from a ViewPager's adapter and keeps their highlight in step
 * with the pager by listening for page changes. setup clears any earlier tabs and its own listener
 * registration before rebuilding, so it can be called again without stacking tabs or listeners.
 * The count given to setUserCenterCount is kept in a field, so it survives a rebuild and is put on
 * the badge when one is made. onPageSelected relies on each child being a FrameLayout whose first
 * child is the title TextView, which setup builds.
 */
package com.xiaomi.shop2.widget.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.shop2.fragment.MainFragmentConfigHelper;
import com.xiaomi.shop2.widget.BadgeView;

/**
 * The main screen's bottom tabs: one tab per page of the pager, titled with the page title; the
 * current page's tab is highlighted and a tap on a tab shows its page. The user-centre tab carries
 * a badge with the user's count.
 */
public class MainBottomTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = Color.parseColor("#ff6700");
    private static final int COLOR_NORMAL = Color.GRAY;
    private BadgeView mUserCenterBadge;
    /**
     * Kept even while no badge exists, so that a later setup shows the latest count.
     */
    private int mUserCenterCount;

    public MainBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Makes the tabs for the pager's pages. The user-centre page is where the configuration puts it,
     * or the last page (the fixed tabs end with it).
     */
    public void setup(final ViewPager viewPager, MainFragmentConfigHelper config) {
        // Undoing a previous setup first means a second call neither duplicates tabs nor registers
        // this listener twice.
        removeAllViews();
        mUserCenterBadge = null;
        viewPager.removeOnPageChangeListener(this);
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the bar stays empty and unregistered.
        if (adapter == null) {
            return;
        }
        // With no configuration and 5 pages, index 4 gets the badge; an index outside 0..count-1
        // leaves every tab without one.
        int userCenterIndex = config.hasConfig() ? config.getUserCentralIndex() : adapter.getCount() - 1;
        // 8 dp in pixels, e.g. 24 px at density 3.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, padding, 0, padding);
            tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            if (i == userCenterIndex) {
                mUserCenterBadge = new BadgeView(getContext(), null);
                mUserCenterBadge.setCount(mUserCenterCount);
                tab.addView(mUserCenterBadge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            // A final copy so that each anonymous click listener captures its own tab index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false switches pages at once, without the smooth-scroll animation.
                    viewPager.setCurrentItem(position, false);
                }
            });
            // Zero width with weight 1 splits the bar's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(this);
        // Applies the pager's current page straight away, so the first highlight is right before
        // any page change arrives.
        onPageSelected(viewPager.getCurrentItem());
    }

    public void setUserCenterCount(int count) {
        mUserCenterCount = count;
        // Before setup, or when no tab got a badge, only the stored count changes.
        if (mUserCenterBadge != null) {
            mUserCenterBadge.setCount(count);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The casts below hold only for children built by setup.
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            ((TextView) ((FrameLayout) tab).getChildAt(0)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * Scroll progress is ignored; the highlight changes only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

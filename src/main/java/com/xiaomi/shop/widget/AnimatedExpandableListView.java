/*
 * Expanding records the group in mExpandingGroup, and the next layoutChildren pass, when the
 * group's child rows first exist, starts their in-animation and clears the mark. Collapsing runs
 * the other way: the child rows on screen play the out-animation first, and the real collapseGroup
 * is posted for when it ends. visibleChildren finds those rows by turning each on-screen flat
 * position into its group and child position.
 */
package com.xiaomi.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * An ExpandableListView whose groups can open and close with an animation: the children of an
 * opened group slide and fade in, those of a closing group fade and slide out before the group
 * closes. Its adapter extends AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 250;

    /** Group whose children animate in at the next layout, or -1. */
    private int mExpandingGroup = -1;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        boolean expanded = expandGroup(groupPos);
        if (expanded) {
            // The child rows don't exist until the next layout pass, so their animation waits for
            // layoutChildren.
            mExpandingGroup = groupPos;
        }
        return expanded;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mExpandingGroup >= 0) {
            for (View child : visibleChildren(mExpandingGroup)) {
                child.startAnimation(childAnimation(true));
            }
            // Reset so that later layouts, such as those while scrolling, don't animate the same
            // rows again.
            mExpandingGroup = -1;
        }
    }

    public boolean collapseGroupWithAnimation(final int groupPos) {
        if (!isGroupExpanded(groupPos)) {
            // A closed group has nothing to animate, and false tells the caller nothing changed.
            return false;
        }
        final View[] children = visibleChildren(groupPos);
        if (children.length == 0) {
            // With no child row on screen, because the group has no children or they are scrolled
            // off, the group closes at once.
            return collapseGroup(groupPos);
        }
        for (View child : children) {
            child.startAnimation(childAnimation(false));
        }
        // The group stays open for the animation's 250 ms so its rows can fade out; fill-after
        // keeps them hidden until collapseGroup runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPos);
                // The faded-out views will be reused for other rows.
                for (View child : children) {
                    child.clearAnimation();
                }
            }
        }, ANIMATION_DURATION);
        return true;
    }

    /** The on-screen views of the given group's children. */
    private View[] visibleChildren(int groupPos) {
        ArrayList<View> list = new ArrayList<View>();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // View i is at flat position first + i: with the first visible row at 5, the third
            // view is flat position 7, and the packed value gives its group and child position.
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPos) {
                list.add(getChildAt(i));
            }
        }
        return list.toArray(new View[list.size()]);
    }

    private static Animation childAnimation(boolean in) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, in ? -0.5f : 0f,
                Animation.RELATIVE_TO_SELF, in ? 0f : -0.5f));
        set.setDuration(ANIMATION_DURATION);
        // Only the out-animation keeps its end state, so collapsing rows stay invisible until
        // removed; an in-animation ends on the normal view.
        set.setFillAfter(!in);
        return set;
    }

    /**
     * Adapter for an AnimatedExpandableListView: subclasses give the children through
     * getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Both methods are final and only forward to the abstract ones, so a subclass must supply
         * the real views and counts.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView,
                    parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        public abstract View getRealChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);
    }
}

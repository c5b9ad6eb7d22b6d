/*
 * Flows children left to right in rows, wrapping when the next child plus horizontal spacing would
 * pass the available width, with vertical spacing between rows. onMeasure measures every child and
 * records each row's width, height and child count in mRows. It sizes the layout from the widest
 * row and the summed row heights plus padding. onLayout then places children in index order from
 * those records, so it relies on the preceding measure pass. addItem appends a tag text view with
 * a shared wrap-content params object.
 */
package com.xiaomi.shop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.padshop.R;

import java.util.ArrayList;

public class TagRowLayout extends ViewGroup {
    public static final String TAG = "TagRowLayout";
    private int mVerticalSpacing = 0;
    private int mHorizontalSpacing = 0;
    
    /**
     * Rebuilt by every onMeasure and read by onLayout and getRowInfo; children cut off by the
     * height check belong to no row and are never laid out.
     */
    protected ArrayList<RowInfo> mRows = new ArrayList<RowInfo>();
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
        
        public LayoutParams(int w, int h) {
            super(w, h);
        }
        
        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
        
        public LayoutParams(ViewGroup.MarginLayoutParams lp) {
            super(lp);
        }
        
        public LayoutParams(TagRowLayout.LayoutParams lp) {
            super(lp);
        }
    }
    
    /**
     * One static instance is shared by every tag that addItem adds.
     */
    public static LayoutParams sItemTagLayoutParams = new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    private int mTagItemCount;
    
    /**
     * width runs from the row's left edge to the right edge of its last child, with spacing
     * included and padding excluded; height is that of the row's tallest child.
     */
    public static class RowInfo {
        int width;
        int height;
        int childCount;
    }
    
    /**
     * This constructor skips init, so both spacings stay 0 until the setters are called.
     */
    public TagRowLayout(Context context) {
        super(context);
    }
    
    public TagRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }
    
    public TagRowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.TagRowLayout, defStyle, 0);
        
        // Indexes 0 and 1 of the styleable array are read as vertical and horizontal spacing; an
        // absent attribute gives 0.
        setVerticalSpacing(a.getDimensionPixelSize(0, 0));
        setHorizontalSpacing(a.getDimensionPixelSize(1, 0));
        a.recycle();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    
    private void initViews() {
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    public int getRowCount() {
        return mRows.size();
    }
    
    public RowInfo getRowInfo(int index) {
        return mRows.get(index);
    }
    
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
    
    public void setVerticalSpacing(int sh) {
        mVerticalSpacing = sh;
        requestLayout();
    }
    
    public void setHorizontalSpacing(int sw) {
        mHorizontalSpacing = sw;
        requestLayout();
    }
    
    @Override
    protected void onMeasure(int widthMS, int heightMS) {
        int widthMode = MeasureSpec.getMode(widthMS);
        int widthSize = MeasureSpec.getSize(widthMS);
        int heightMode = MeasureSpec.getMode(heightMS);
        int heightSize = MeasureSpec.getSize(heightMS);
        int count = getChildCount();
        int rowWidth = 0;
        int xpos = 0;
        int ypos = 0;
        mRows.clear();
        RowInfo currentRow = new TagRowLayout.RowInfo();
        for (int row = 0; row < count; row++) {
            View childView = getChildAt(row);
            // ypos is passed as the height already used, so under an AT_MOST or EXACTLY spec later
            // rows are measured with less height left.
            measureChildWithMargins(childView, widthMS, 0, heightMS,
                    ypos);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            // Wraps when row width plus spacing plus child width exceeds the spec size: with width
            // 300, spacing 10, a row at 250 and a child of 50, 250+10+50 = 310 > 300, so the child
            // starts a new row. An UNSPECIFIED width never wraps, which gives a single row.
            if (currentRow.width + childWidth
                    + (currentRow.childCount > 0 ? mHorizontalSpacing : 0) > widthSize
                    && widthMode != MeasureSpec.UNSPECIFIED) {
                // next row
                if (heightMode == MeasureSpec.UNSPECIFIED || ypos < heightSize) {
                    // Spacing goes only between rows, never above the first one.
                    if (mRows.size() > 0) {
                        ypos += mVerticalSpacing;
                    }
                    ypos += currentRow.height;
                    mRows.add(currentRow);
                    
                    currentRow = new TagRowLayout.RowInfo();
                    xpos = 0;
                }
                else {
                    break;
                }
            }
            
            // xpos and currentRow.width track the same right edge; spacing is added only before
            // the second and later children in a row.
            xpos += (currentRow.childCount > 0 ? mHorizontalSpacing : 0);
            currentRow.width = xpos + childWidth;
            currentRow.childCount++;
            rowWidth = Math.max(rowWidth, currentRow.width);
            currentRow.height = Math.max(currentRow.height, childHeight);
            xpos += childWidth;
        }
        
        // The last row is still open after the loop and is committed here if it has any children;
        // with no children at all the height is just the padding.
        if (currentRow.childCount > 0) {
            if (mRows.size() > 0) {
                ypos += mVerticalSpacing;
            }
            ypos += currentRow.height;
            mRows.add(currentRow);
        }
        rowWidth += getPaddingLeft() + getPaddingRight();
        ypos += getPaddingTop() + getPaddingBottom();
        // resolveSize caps the size at an AT_MOST limit and replaces it with an EXACTLY size.
        rowWidth = resolveSize(rowWidth, widthMS);
        ypos = resolveSize(ypos, heightMS);
        setMeasuredDimension(rowWidth, ypos);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childIndex = 0;
        int ypos = getPaddingTop();
        for (int row = 0; row < mRows.size(); row++) {
            int xpos = getPaddingLeft();
            for (int childs = 0; childs < mRows.get(row).childCount; childs++) {
                View child = getChildAt(childIndex);
                int cw = child.getMeasuredWidth();
                int ch = child.getMeasuredHeight();
                child.layout(xpos, ypos, xpos + cw, ypos + ch);
                // Advances by child width plus spacing, matching onMeasure; child margins play no
                // part in positions.
                xpos += cw + mHorizontalSpacing;
                childIndex++;
            }
            // Each row is as tall as its tallest child, and shorter children stay top-aligned
            // within it.
            ypos += mRows.get(row).height + mVerticalSpacing;
        }
    }

    public void addItem(String title) {
        TagTextView text = new TagTextView(getContext());
        text.setText(title);
        mTagItemCount++;
        // Appended at the end, so on the next measure it joins the last row or wraps to a new one.
        addView(text, getChildCount(), sItemTagLayoutParams);
    }
}

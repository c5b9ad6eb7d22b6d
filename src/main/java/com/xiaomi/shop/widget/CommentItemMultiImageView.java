/*
 * Builds one grid for a comment's images in init and adds it as this layout's only child. The
 * column count follows the screen orientation, 3 in portrait and 4 otherwise, both at construction
 * and after configuration changes. updateData passes a non-empty list to an adapter that inflates
 * one item layout per image and has ImageLoader load each image into that item's ImageView. Item
 * clicks are only logged.
 */
package com.xiaomi.shop.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Image;

import java.util.ArrayList;

/**
 * <code>CommentItemMultiImageView</code> shows the multiple images of a comment in a grid.
 * 
 */

public class CommentItemMultiImageView extends RelativeLayout {

    private static final String TAG = "CommentItemMultiImageView";
    private NotouchGridView mGridView;
    /**
     * Despite its name, this holds the grid's column count: 3 in portrait and 4 for any other
     * orientation value.
     */
    private int mImageRowCount;
    private BaseDataAdapter mMultiImageAdapter;
    
    public CommentItemMultiImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CommentItemMultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CommentItemMultiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Update comment item data of comment images
     * 
     * @param data The new data in an ArrayList.
     */
    public void updateData(ArrayList<Image> data) {
        // Null or empty lists are ignored, so the grid keeps showing the previous images rather
        // than being cleared.
        if (data != null && data.size() > 0) {
            mMultiImageAdapter.updateData(data);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Read once from the current resources here; later orientation changes arrive through
        // onConfigurationChanged.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mImageRowCount = 3;
        }
        else{
            mImageRowCount = 4;
        }
        // Spacing is 10 dp, converted by density: at density 2.0 that is 20 px between cells both
        // ways.
        float density = getResources().getDisplayMetrics().density;
        mGridView = new NotouchGridView(context);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setHorizontalSpacing((int)(density * 10));
        mGridView.setVerticalSpacing((int)(density * 10));
        // A transparent selector means touched cells show no highlight.
        mGridView.setSelector(android.R.color.transparent);
        mGridView.setNumColumns(mImageRowCount);
        mGridView.setScrollbarFadingEnabled(false);
        mGridView.setVerticalScrollBarEnabled(false);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "position:"+position);
            }
        });
        mMultiImageAdapter = new BaseDataAdapter<Image>(context) {

            @Override
            public View newView(Context context, Image data, ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.comment_multiimageview_item, parent, false);
                return view;
            }

            @Override
            public void bindView(View view, int position, Image data) {
                ImageView imageView = (ImageView)view.findViewById(R.id.comment_multiimage_layout_imageview);
                // Each bind asks the loader to fill this item's ImageView with the Image at this
                // position; the null third argument is passed as is.
                ImageLoader.getInstance().loadImage(imageView, data, null);
            }
        };
        mGridView.setAdapter(mMultiImageAdapter);
        addView(mGridView);
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the column count is recomputed here; spacing and the adapter keep the values set in
        // init.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mImageRowCount = 3;
        }
        else{
            mImageRowCount = 4;
        }
        mGridView.setNumColumns(mImageRowCount);
    }

}

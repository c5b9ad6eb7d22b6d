/*
 * Supplies the gallery pages to the wrapping pager adapter: newView makes a centre-cropped image
 * view, and bindView loads the item's image into it and wires its tap. Image loads share the home
 * page's Picasso tag, so they can be paused or cancelled as one group.
 */
package com.xiaomi.shop2.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.shop2.adapter.BasePageIndicatorAdapter;
import com.xiaomi.shop2.constant.HomeThemeConstant;
import com.xiaomi.shop2.entity.HomeSectionItem;
import com.xiaomi.shop2.util.PicUtil;

/**
 * The pages of the home gallery: each item's image, filling the page, and a tap runs the item's
 * action. The pages wrap round (see BasePageIndicatorAdapter).
 */
public class HomeGalleryPagerAdapter extends BasePageIndicatorAdapter<HomeSectionItem> {

    public HomeGalleryPagerAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, HomeSectionItem data, ViewGroup parent) {
        ImageView image = new ImageView(context);
        // Crops the image to fill the page whatever its shape.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    @Override
    public void bindView(View view, int position, final HomeSectionItem data) {
        // With no URL nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(data.mImageUrl)) {
            PicUtil.getInstance().load(data.mImageUrl).tag(HomeThemeConstant.HOME_THEME_PICASSO_CONTROL_TAG)
                    .into((ImageView) view);
        }
        // Items without an action get no tap handler.
        if (data.mAction != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same runAction the list rows use, so a gallery tap opens a plugin or a
                    // web page just as a row tap does.
                    HomeThemeListAdapter.runAction(mContext, data.mAction);
                }
            });
        }
    }
}

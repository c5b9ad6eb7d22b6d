package com.xiaomi.shop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView told when its image has been loaded: every bitmap set on it (directly or as a
 * BitmapDrawable, as image loaders do) goes to onLoaded, which subclasses override to size or
 * show it their own way.
 */
public class LoadingImageView extends ImageView {

    public LoadingImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            onLoaded(((BitmapDrawable) drawable).getBitmap());
        } else {
            super.setImageDrawable(drawable);
        }
    }

    /** Shows the loaded bitmap. */
    public void onLoaded(Bitmap bmp) {
        super.setImageDrawable(new BitmapDrawable(getResources(), bmp));
    }
}

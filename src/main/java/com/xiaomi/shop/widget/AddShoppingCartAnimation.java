package com.xiaomi.shop.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The "added to cart" effect: a picture of the start view flies to the end view (the cart),
 * shrinking and fading, then disappears.
 */
public class AddShoppingCartAnimation {

    private static final int DURATION = 600;

    private final Activity mActivity;
    private final View mStart;
    private final View mEnd;

    public AddShoppingCartAnimation(Activity activity, View start, View end) {
        mActivity = activity;
        mStart = start;
        mEnd = end;
    }

    /** Starts the flight; does nothing while the start view has no size yet. */
    public void setAnim() {
        int w = mStart.getWidth();
        int h = mStart.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mStart.draw(new Canvas(bmp));

        final ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        final ImageView flyer = new ImageView(mActivity);
        flyer.setImageBitmap(bmp);
        root.addView(flyer, new FrameLayout.LayoutParams(w, h));

        int[] rootPos = new int[2];
        int[] startPos = new int[2];
        int[] endPos = new int[2];
        root.getLocationInWindow(rootPos);
        mStart.getLocationInWindow(startPos);
        mEnd.getLocationInWindow(endPos);
        flyer.setTranslationX(startPos[0] - rootPos[0]);
        flyer.setTranslationY(startPos[1] - rootPos[1]);
        // Centre of the flyer lands on the centre of the end view.
        float endX = endPos[0] - rootPos[0] + (mEnd.getWidth() - w) / 2f;
        float endY = endPos[1] - rootPos[1] + (mEnd.getHeight() - h) / 2f;
        flyer.animate().translationX(endX).translationY(endY).scaleX(0.2f).scaleY(0.2f)
                .alpha(0.3f).setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(flyer);
                    }
                });
    }
}

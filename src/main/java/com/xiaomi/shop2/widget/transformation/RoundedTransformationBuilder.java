/*
 * Collects a border colour, a border width and a shape. build copies them into final locals, so
 * later builder calls don't change a Transformation already built. transform paints the source
 * through a bitmap shader into a new ARGB bitmap of the same size, then strokes the border inside
 * the edges. key encodes all three settings, so Picasso's cache keeps apart images transformed
 * with different settings.
 */
package com.xiaomi.shop2.widget.transformation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that draws the image as an oval (or keeps its rectangle) with
 * a border of the given colour and width, as for round avatars.
 */
public class RoundedTransformationBuilder {
    private int mBorderColor = Color.BLACK;
    private float mBorderWidth;
    private boolean mOval;

    public RoundedTransformationBuilder borderColor(int color) {
        mBorderColor = color;
        return this;
    }

    public RoundedTransformationBuilder borderWidthDp(float width) {
        // Converted from dp with the system display density, e.g. 2 dp at density 2 gives 4 px.
        mBorderWidth = width * Resources.getSystem().getDisplayMetrics().density;
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        mOval = oval;
        return this;
    }

    public Transformation build() {
        // A snapshot of the builder's state at build time.
        final int borderColor = mBorderColor;
        final float borderWidth = mBorderWidth;
        final boolean oval = mOval;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The shader maps the source pixel for pixel onto a canvas of the same size, so
                // drawing the oval or rect just masks the image.
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                border.setStyle(Paint.Style.STROKE);
                border.setColor(borderColor);
                border.setStrokeWidth(borderWidth);
                RectF borderBounds = new RectF(bounds);
                // A stroke is centred on its path; insetting by half the width keeps the whole
                // border inside the bitmap, e.g. a 4 px border on 100x100 strokes the rect 2..98.
                borderBounds.inset(borderWidth / 2, borderWidth / 2);
                if (oval) {
                    canvas.drawOval(bounds, paint);
                    // Android draws a zero stroke width as a hairline, so a zero width is skipped
                    // to draw no border at all.
                    if (borderWidth > 0) {
                        canvas.drawOval(borderBounds, border);
                    }
                } else {
                    canvas.drawRect(bounds, paint);
                    if (borderWidth > 0) {
                        canvas.drawRect(borderBounds, border);
                    }
                }
                // Picasso's contract: a transform that returns a new bitmap recycles the source.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                return "rounded(color=" + borderColor + ",width=" + borderWidth + ",oval=" + oval + ")";
            }
        };
    }
}

package com.xiaomi.shop.zxing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it.
 * 
 */
public final class ViewfinderView extends View {

	private final Paint mPaint;
	private Bitmap mResultBitmap;
	private final int mMaskColor;
	private Bitmap mFramingRectBmp;
	private Collection<ResultPoint> mPossibleResultPoints;
	private FramingRectLayoutDefinedListener mListener;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		Resources resources = getResources();
		mFramingRectBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.framing_rect);
		mMaskColor = resources.getColor(R.color.viewfinder_mask);
		mPossibleResultPoints = new HashSet<ResultPoint>(5);
	}

	/**
	 * 设置监听器
	 * 
	 * @param lis
	 */
	public void setFramingRectLayoutDefinedListener(FramingRectLayoutDefinedListener lis) {
		this.mListener = lis;
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		// Until the camera reports a framing rect, nothing is drawn and the listener is not
		// called.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		mPaint.setColor(mMaskColor);
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		// The +1 keeps frame.bottom and frame.right inside the clear area. For a frame spanning
		// 100..500, the right strip starts at 501.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, mPaint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				mPaint);
		canvas.drawRect(0, frame.bottom + 1, width, height, mPaint);
		int borderWidth = (int) getResources().getDimension(R.dimen.framingRectCornerPatternWidth);
		// The border grows by borderWidth on each side, so the nine-patch corners sit outside the
		// framing rect.
		Rect bdr = new Rect(frame.left - borderWidth, frame.top - borderWidth, frame.right + borderWidth,
				frame.bottom + borderWidth);
		// framing_rect must decode as a nine-patch so its chunk is present.
		NinePatch np = new NinePatch(mFramingRectBmp, mFramingRectBmp.getNinePatchChunk(), null);
		np.draw(canvas, bdr);
		// This fires on every draw while a listener is set.
		if (mListener != null) {
			mListener.onFramingRectLayoutDefined(frame);
		}
	}

	public void drawViewFinder() {
		mResultBitmap = null;
		invalidate();
	}

	/**
	 * Stores the decoded barcode image and redraws the view.
	 * 
	 * @param barcode
	 *            An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		mResultBitmap = barcode;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		mPossibleResultPoints.clear();
		mPossibleResultPoints.add(point);
	}

	public interface FramingRectLayoutDefinedListener {
		public void onFramingRectLayoutDefined(Rect mFramingRect);
	}

}

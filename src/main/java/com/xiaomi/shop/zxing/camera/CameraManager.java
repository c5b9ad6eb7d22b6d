package com.xiaomi.shop.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.xiaomi.padshop.R;

import java.io.IOException;
import java.util.List;

/**
 * The back camera the scanner previews from, and the framing rectangle: a square framingRectWidth
 * wide in the middle of the screen, the part of each preview frame that is decoded.
 */
public final class CameraManager {
    private static CameraManager sInstance;

    private final Context mContext;
    private Camera mCamera;

    private CameraManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return sInstance;
    }

    /** Opens the camera if it isn't open and shows its preview on the surface. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
        }
        mCamera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void startPreview() {
        mCamera.startPreview();
    }

    public void stopPreview() {
        mCamera.setOneShotPreviewCallback(null);
        mCamera.stopPreview();
    }

    /** Lights the flash as a torch where the camera has one. */
    public void turnOnFlash() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Asks for the next preview frame. It reaches the handler as a message {@code what} holding the
     * frame's bytes, with its width in arg1 and height in arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /** The framing rectangle in screen pixels; null while the camera is closed. */
    public Rect getFramingRect() {
        if (mCamera == null) {
            return null;
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int side = mContext.getResources().getDimensionPixelSize(R.dimen.framingRectWidth);
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** The framing rectangle's part of a preview frame (luminance plane first), scaled from screen to frame. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRect();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int left = rect.left * width / metrics.widthPixels;
        int top = rect.top * height / metrics.heightPixels;
        return new PlanarYUVLuminanceSource(data, width, height, left, top,
                rect.width() * width / metrics.widthPixels, rect.height() * height / metrics.heightPixels, false);
    }
}

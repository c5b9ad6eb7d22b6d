/*
 * Runs the decode loop across two threads. The constructor builds one MultiFormatReader, starts a
 * decode HandlerThread and asks the camera for a single frame addressed to that thread. A frame
 * that fails to decode posts decode_failed to this handler, on the thread that created it, and
 * that handler asks for the next frame. A success posts decode_succeeded, which goes to the
 * activity and asks for no further frame, so the loop stops there. quitSynchronously ends the loop
 * from outside.
 */
package com.xiaomi.shop.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.zxing.CaptureActivity;
import com.xiaomi.shop.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a scan for CaptureActivity: starts the preview, asks the camera for one frame at a time,
 * decodes each on a decode thread with a MultiFormatReader over the framing rectangle, and hands
 * the first result (with a picture of the decoded area) to {@link CaptureActivity#handleDecode}.
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * Key of the thumbnail in the success message's data bundle.
     */
    private static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivity mActivity;
    private final HandlerThread mDecodeThread;
    private final Handler mDecodeHandler;

    public CaptureActivityHandler(final CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        mActivity = activity;
        // A null format list or character set leaves that hint unset, so the reader uses its own
        // default.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Called on the decode thread while a frame is being decoded.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            public void foundPossibleResultPoint(ResultPoint point) {
                activity.getViewfinderView().addPossibleResultPoint(point);
            }
        });
        // The reader is used only inside the decode handler, so frames are decoded one at a time
        // on one thread.
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // The preview callback is one-shot, so this requests exactly one frame; later frames are
        // requested only after decode_failed.
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
        activity.drawViewfinder();
    }

    /** On the decode thread: answers decode_succeeded with the result, or decode_failed. */
    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        try {
            // A ReaderException means no code was found in the frame. reset in the finally block
            // clears the reader's state before the next frame, whether decoding succeeded or
            // failed.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Bundle bundle = new Bundle();
            bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            // obtainMessage targets this handler, so the result is handled on its thread, not the
            // decode thread.
            Message message = obtainMessage(R.id.decode_succeeded, result);
            message.setData(bundle);
            message.sendToTarget();
        } catch (ReaderException e) {
            sendEmptyMessage(R.id.decode_failed);
        } finally {
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            mActivity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable(BARCODE_BITMAP));
        } else if (message.what == R.id.decode_failed) {
            CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
        }
    }

    /** Stops the preview and the decode thread; no result arrives after this. */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        mDecodeThread.quit();
        try {
            // Waits at most half a second for the decode thread to end. An interrupt is passed on
            // by setting the flag again.
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it quit.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}

package com.xiaomi.shop2.utils;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Records a screen's touches for a touch decoder to read. No decoder ships with this app, so
 * {@link #checkDecoderValid()} is false and screens make no recorder.
 */
public class TouchRecorder {

    public TouchRecorder(Activity activity) {
    }

    /** Whether a decoder is there to read the recordings. */
    public static boolean checkDecoderValid() {
        return false;
    }

    public void onTouchEvent(MotionEvent event) {
    }
}

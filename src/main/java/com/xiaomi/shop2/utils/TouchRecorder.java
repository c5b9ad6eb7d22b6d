package com.xiaomi.shop2.utils;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.ArrayDeque;

/**
 * Keeps the trail of a screen's touches (the last {@value #MAX_POINTS} points: action, position
 * and time) for a touch decoder to read. No decoder ships with this app, so
 * {@link #checkDecoderValid()} is false and screens record nothing.
 */
public class TouchRecorder {
    private static final int MAX_POINTS = 100;

    private final ArrayDeque<float[]> mPoints = new ArrayDeque<float[]>();

    /** Records the touches the activity dispatches to it. */
    public TouchRecorder(Activity activity) {
    }

    /** Whether a decoder is there to read the recordings. */
    public static boolean checkDecoderValid() {
        return false;
    }

    public void onTouchEvent(MotionEvent event) {
        if (mPoints.size() == MAX_POINTS) {
            mPoints.removeFirst();
        }
        mPoints.addLast(new float[] {event.getActionMasked(), event.getRawX(), event.getRawY(), event.getEventTime()});
    }
}

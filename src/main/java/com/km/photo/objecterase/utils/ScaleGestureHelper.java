/*
 * Turns two-finger pinch motion into a running scale factor that starts at 1 and never drops below
 * 0.3, and reports each update to an OnScaleListener. handleTouch must receive every event of a
 * gesture in order. ACTION_DOWN fixes the primary pointer, and ACTION_POINTER_DOWN fixes the
 * secondary pointer and the starting span. Only ACTION_MOVE events with both pointers set and more
 * than one pointer down change the scale.
 */
package com.km.photo.objecterase.utils;

import android.view.MotionEvent;

public class ScaleGestureHelper {
    private float scale;
    /**
     * Lower clamp applied after every update; there is no upper bound.
     */
    private float minScale = 0.3f;
    private int primaryPointerId;
    private int secondaryPointerId;
    private int pointerCount;
    private float scaleRatio;
    private float firstX, firstY;
    private float secondX, secondY;
    /**
     * Distance in pixels between the two tracked pointers; prevSpan is the distance at the last
     * scale change, and both are 0 while no pinch is active.
     */
    private float span, prevSpan;
    private OnScaleListener listener;

    public ScaleGestureHelper(OnScaleListener listener) {
        scale = 1f;
        prevSpan = 0f;
        span = 0f;
        pointerCount = 0;
        this.listener = listener;
        primaryPointerId = -1;
        secondaryPointerId = -1;
    }

    public float getScale() {
        return scale;
    }


    public boolean handleTouch(MotionEvent event) {
        pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                primaryPointerId = event.getPointerId(event.getActionIndex());
                break;
            // Each new finger becomes the secondary pointer, replacing any earlier one; both spans
            // are set to the starting distance, so the first move is compared against it.
            case MotionEvent.ACTION_POINTER_DOWN:
                secondaryPointerId = event.getPointerId(event.getActionIndex());
                firstX = event.getX(event.findPointerIndex(primaryPointerId));
                firstY = event.getY(event.findPointerIndex(primaryPointerId));
                secondX = event.getX(event.findPointerIndex(secondaryPointerId));
                secondY = event.getY(event.findPointerIndex(secondaryPointerId));
                span = (float) Math.sqrt(Math.pow(Math.abs(firstX - secondX), 2) + Math.pow(Math.abs(firstY - secondY), 2));
                prevSpan = (float) Math.sqrt(Math.pow(Math.abs(firstX - secondX), 2) + Math.pow(Math.abs(firstY - secondY), 2));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger clears the secondary, which stops scaling until another finger
                // lands; when the primary is lifted, the finger still down becomes the primary.
                if (event.getPointerId(event.getActionIndex()) == primaryPointerId) primaryPointerId = secondaryPointerId;
                secondaryPointerId = -1;
                prevSpan = 0f;
                span = 0f;
                break;
            case MotionEvent.ACTION_UP:
                // With the last finger up the secondary is already -1, so the next gesture starts
                // clean.
                primaryPointerId = -1;
                prevSpan = 0f;
                span = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (primaryPointerId != -1 && secondaryPointerId != -1) {

                    if (pointerCount > 1) {
                        // get points
                        float x1 = event.getX(event.findPointerIndex(primaryPointerId));
                        float y1 = event.getY(event.findPointerIndex(primaryPointerId));
                        float x2 = event.getX(event.findPointerIndex(secondaryPointerId));
                        float y2 = event.getY(event.findPointerIndex(secondaryPointerId));

                        // now find the span
                        span = (float) Math.sqrt(Math.pow(Math.abs(x1 - x2), 2) + Math.pow(Math.abs(y1 - y2), 2));

                        // The scale changes additively by the span ratio minus one: spans of 100
                        // then 120 give a ratio of 1.2 and add 0.2, while 120 then 100 also give
                        // 1.2 and subtract 0.2. Equal spans leave the scale unchanged.
                        if (prevSpan < span) {
                            scaleRatio = span / prevSpan;
                            scale = scale + (scaleRatio - 1);
                            prevSpan = span;
                        } else if (prevSpan > span) {
                            scaleRatio = prevSpan / span;
                            scale = scale - (scaleRatio - 1);
                            prevSpan = span;
                        }

                        scale = scale >= minScale ? scale : minScale;

                        // Called on every two-pointer move, even when the scale did not change.
                        if (listener != null) {
                            listener.onScale(this);
                        }
                    }
                }
                break;

        }

        // Every event is reported as consumed, whatever its action.
        return true;
    }

    public interface OnScaleListener {
        void onScale(ScaleGestureHelper helper);
    }
}

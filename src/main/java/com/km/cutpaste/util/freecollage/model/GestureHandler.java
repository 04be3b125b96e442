package com.km.cutpaste.util.freecollage.model;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns touch events into moves, scales and rotations of the item under the finger. One finger
 * drags the item; two fingers move it with their midpoint, scale it with their spread and turn it
 * with their angle, as far as the transform read from the callback allows. A double tap reports
 * the item under the finger to the callback.
 */
public class GestureHandler {

    /**
     * Implemented by the view that owns the items. Items are plain objects to the handler.
     */
    public static interface CollageCallback {
        /**
         * May return null; then nothing is selected and moves do nothing until the next
         * ACTION_DOWN hits an item.
         */
        Object findItemAt(StickerCallback touch);

        /**
         * Receives null on every ACTION_UP and ACTION_CANCEL, and also on an ACTION_DOWN that hits
         * no item.
         */
        void bringToFront(Object item, StickerCallback touch);

        void onItemChanged(Object item, StickerCallback touch);

        void fillTransform(Object item, CollageShape.ItemTransformSink sink);

        /**
         * The result is ignored, so a rejected transform leaves the item where it was.
         */
        boolean applyTransform(Object item, CollageShape.ItemTransformSink sink, StickerCallback touch);
    }

    /**
     * Touch state: the points of the fingers that are down, their pressures and whether any finger
     * is still down. set copies another state, so a view can keep its own snapshot.
     */
    public static class StickerCallback {
        /**
         * Pointers beyond this count are dropped by update.
         */
        private static final int MAX_POINTS = 20;

        private float[] xs = new float[MAX_POINTS];
        private float[] ys = new float[MAX_POINTS];
        private float[] pressures = new float[MAX_POINTS];
        private int pointCount;
        private boolean down;

        public StickerCallback() {
        }

        /**
         * Reads the pointers of the event. The pointer that goes up with ACTION_POINTER_UP is left
         * out, and after ACTION_UP or ACTION_CANCEL no finger counts as down.
         */
        void update(MotionEvent event) {
            int action = event.getActionMasked();
            // An index of -1 matches no pointer, so only ACTION_POINTER_UP leaves one out.
            int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            int n = 0;
            for (int i = 0; i < event.getPointerCount() && n < MAX_POINTS; i++) {
                if (i == skip) {
                    continue;
                }
                xs[n] = event.getX(i);
                ys[n] = event.getY(i);
                pressures[n] = event.getPressure(i);
                n++;
            }
            pointCount = n;
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public void set(StickerCallback other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
            pointCount = other.pointCount;
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointCount() {
            return pointCount;
        }

        /**
         * Slot 0 is the first counted finger. It keeps a stale value when pointCount is 0.
         */
        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }
    }

    /**
     * Spans shorter than this (in pixels) are too short to scale or rotate from.
     */
    private static final float MIN_SPAN = 10f;

    private final CollageCallback callback;
    private final StickerCallback touch = new StickerCallback();
    // the item's transform when the current fingers were anchored, and the one being applied
    private final CollageShape.ItemTransformSink start = new CollageShape.ItemTransformSink();
    private final CollageShape.ItemTransformSink sink = new CollageShape.ItemTransformSink();
    private Object selected;
    private int anchorCount;
    private float anchorX;
    private float anchorY;
    private float anchorSpan;
    private float anchorSpanX;
    private float anchorSpanY;
    private float anchorAngle;

    /**
     * The detector is fed after the switch below, so touch already holds this event's points when
     * onDoubleTap runs.
     */
    private final GestureDetector doubleTapDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Reports whatever findItemAt returns, including null.
                    callback.onItemChanged(callback.findItemAt(touch), touch);
                    return true;
                }
            });

    /**
     * Only stores the callback; it is not called until touch events arrive.
     */
    public GestureHandler(CollageCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        touch.update(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = callback.findItemAt(touch);
                if (selected != null) {
                    anchor();
                }
                // This is called even when nothing was hit, so the callback sees null.
                callback.bringToFront(selected, touch);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Re-anchoring on each added or lifted finger makes the item continue from where
                // it is, instead of jumping to the new midpoint or spread.
                if (selected != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without this, later moves would still reach the old item before a new
                // ACTION_DOWN.
                selected = null;
                callback.bringToFront(null, touch);
                break;
        }
        doubleTapDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Takes the item's current transform and the fingers now down as the start of the gesture, so
     * the item does not jump when a finger is added or lifted.
     */
    private void anchor() {
        callback.fillTransform(selected, start);
        // A third or further finger is ignored. Only the first two points shape the gesture.
        anchorCount = Math.min(touch.getPointCount(), 2);
        float[] xs = touch.getXs();
        float[] ys = touch.getYs();
        if (anchorCount == 2) {
            anchorX = (xs[0] + xs[1]) / 2f;
            anchorY = (ys[0] + ys[1]) / 2f;
            anchorSpanX = Math.abs(xs[1] - xs[0]);
            anchorSpanY = Math.abs(ys[1] - ys[0]);
            anchorSpan = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
            anchorAngle = (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        } else {
            anchorX = xs[0];
            anchorY = ys[0];
        }
    }

    private void move() {
        // Re-anchoring here makes this move a no-op. x and y equal the anchor and the scales and
        // angle equal the start values, so the item stays put.
        if (Math.min(touch.getPointCount(), 2) != anchorCount) {
            anchor();
        }
        float[] xs = touch.getXs();
        float[] ys = touch.getYs();
        float x = xs[0];
        float y = ys[0];
        float scale = start.getScale();
        float scaleX = start.getScaleX();
        float scaleY = start.getScaleY();
        float angle = start.getAngle();
        if (anchorCount == 2) {
            x = (xs[0] + xs[1]) / 2f;
            y = (ys[0] + ys[1]) / 2f;
            float span = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
            // Example: an anchored spread of 100 px, now 150 px, turns scale 2 into 3. Spans of
            // MIN_SPAN or less keep the start scale rather than divide by a near-zero span.
            if (start.isUpdateScale() && anchorSpan > MIN_SPAN) {
                scale = start.getScale() * span / anchorSpan;
            }
            if (start.isUpdateScaleXY()) {
                // Each axis is guarded on its own. Fingers level with each other have no y span
                // and so leave scaleY unchanged.
                if (anchorSpanX > MIN_SPAN) {
                    scaleX = start.getScaleX() * Math.abs(xs[1] - xs[0]) / anchorSpanX;
                }
                if (anchorSpanY > MIN_SPAN) {
                    scaleY = start.getScaleY() * Math.abs(ys[1] - ys[0]) / anchorSpanY;
                }
            }
            // Both spans must exceed MIN_SPAN, because the direction between two nearly coincident
            // points swings wildly with tiny moves.
            if (start.isUpdateAngle() && anchorSpan > MIN_SPAN && span > MIN_SPAN) {
                angle = start.getAngle()
                        + (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) - anchorAngle;
            }
        }
        // The centre moves by the anchor point's displacement. For example, start (100,100),
        // anchor (50,50) and fingers at (60,45) give (110,95).
        sink.set(start.getX() + x - anchorX, start.getY() + y - anchorY,
                start.isUpdateScale(), scale, start.isUpdateScaleXY(), scaleX, scaleY,
                start.isUpdateAngle(), angle);
        // a rejected transform changes nothing: the next move is measured from the same start
        callback.applyTransform(selected, sink, touch);
    }
}

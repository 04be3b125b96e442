package com.km.cutpaste.util.freecollage.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A filled outline laid on the collage; the path is given in the shape's own frame, around its
 * centre.
 */
public class CollageShape extends TransformableItem {

    /**
     * The nine values of an item's transform, passed between the gesture handler, the view and the
     * item: centre, uniform scale (used when updateScale), per-axis scales (used when
     * updateScaleXY) and angle in radians (used when updateAngle).
     */
    public static class ItemTransformSink {
        private float x;
        private float y;
        private boolean updateScale;
        /**
         * Scales start at 1; position, angle and the flags start at 0 or false.
         */
        private float scale = 1f;
        private boolean updateScaleXY;
        private float scaleX = 1f;
        private float scaleY = 1f;
        private boolean updateAngle;
        private float angle;

        public ItemTransformSink() {
        }

        /**
         * Overwrites all nine values, so one sink can be reused between calls without stale
         * fields.
         */
        public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
                float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isUpdateScale() {
            return updateScale;
        }

        public float getScale() {
            return scale;
        }

        public boolean isUpdateScaleXY() {
            return updateScaleXY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public boolean isUpdateAngle() {
            return updateAngle;
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * The path and paint are kept by reference, so changing them later changes what is drawn.
     */
    private final Path path;
    private final Paint paint;
    private final RectF bounds = new RectF();

    public CollageShape(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
        // The bounds are taken once here. Later edits to the path do not update them.
        path.computeBounds(bounds, true);
    }

    @Override
    protected RectF getBounds() {
        return bounds;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}

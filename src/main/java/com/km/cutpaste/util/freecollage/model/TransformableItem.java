package com.km.cutpaste.util.freecollage.model;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Centre, scale and angle (radians) shared by the collage items, with the hit test, the transform
 * from a sink and the drawing about the centre. The content is drawn in its own frame, where the
 * centre is the origin and bounds holds its unscaled extent.
 */
abstract class TransformableItem {

    protected float centerX;
    protected float centerY;
    /**
     * Scales start at 1 and angle at 0, so a new item is drawn at its bounds' size, unturned.
     */
    protected float scaleX = 1f;
    protected float scaleY = 1f;
    protected float angle;

    /**
     * The unscaled, unrotated extent of the content around the centre.
     */
    protected abstract RectF getBounds();

    protected abstract void drawContent(Canvas canvas);

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Hit test of the drawn area: the point is turned back by the angle and scaled back into the
     * content's frame; edges count as inside.
     */
    public boolean containsPoint(float x, float y) {
        // Example: with angle π/2 and both scales 2, a point 10 px below the centre maps to lx 5,
        // ly 0.
        double dx = x - centerX;
        double dy = y - centerY;
        double cos = Math.cos(-angle);
        double sin = Math.sin(-angle);
        // setTransform never stores a scale of zero or less, so these divisions stay finite for
        // any scale it set.
        double lx = (dx * cos - dy * sin) / scaleX;
        double ly = (dx * sin + dy * cos) / scaleY;
        RectF bounds = getBounds();
        return lx >= bounds.left && lx <= bounds.right && ly >= bounds.top && ly <= bounds.bottom;
    }

    /**
     * Moves the item to the sink's centre; the uniform scale wins over the per-axis scales, and the
     * angle is taken only when the sink allows it. Returns false, changing nothing, when a value
     * is not finite or a scale is not positive (such an item could not be drawn or touched).
     */
    public boolean setTransform(CollageShape.ItemTransformSink sink) {
        float newScaleX = scaleX;
        float newScaleY = scaleY;
        float newAngle = angle;
        if (sink.isUpdateScale()) {
            newScaleX = sink.getScale();
            newScaleY = sink.getScale();
        } else if (sink.isUpdateScaleXY()) {
            newScaleX = sink.getScaleX();
            newScaleY = sink.getScaleY();
        }
        if (sink.isUpdateAngle()) {
            newAngle = sink.getAngle();
        }
        // One sum catches a NaN or infinity in any of the five values. Large finite values whose
        // sum overflows to infinity are rejected too.
        float sum = sink.getX() + sink.getY() + newScaleX + newScaleY + newAngle;
        if (Float.isNaN(sum) || Float.isInfinite(sum) || newScaleX <= 0 || newScaleY <= 0) {
            return false;
        }
        centerX = sink.getX();
        centerY = sink.getY();
        scaleX = newScaleX;
        scaleY = newScaleY;
        angle = newAngle;
        return true;
    }

    /**
     * Draws the content turned by the angle and scaled about the centre.
     */
    public void draw(Canvas canvas) {
        // save and restore keep this item's translate, rotate and scale from reaching whatever is
        // drawn next.
        canvas.save();
        canvas.translate(centerX, centerY);
        // Canvas.rotate takes degrees while angle holds radians. For example, π/2 becomes 90.
        canvas.rotate((float) (angle * 180 / Math.PI));
        canvas.scale(scaleX, scaleY);
        drawContent(canvas);
        canvas.restore();
    }
}

package com.km.cutpaste.util.freecollage.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A photo laid on the collage, drawn centred on its centre. Not a CollageShape: the views draw and
 * hit-test shapes in a pass of their own.
 */
public class CollageImageItem extends TransformableItem {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Fixed at construction. getBounds returns this same instance, so callers must not change it.
     */
    private final RectF bounds;

    public CollageImageItem(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap fails here, at construction. 300 x 200 gives (-150, -100, 150, 100).
        bounds = new RectF(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f,
                bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
    }

    @Override
    protected RectF getBounds() {
        return bounds;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
    }
}

package com.km.cutpaste.util.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A sticker bitmap drawn centred on its centre. The sticker screens place it with setTransform
 * and the gesture handler moves, scales and turns it. Not a CollageShape: the views draw and
 * hit-test shapes in a pass of their own.
 */
public class BitmapSticker extends TransformableItem {

    private final Bitmap bitmap;
    /**
     * Not final: setPaint may replace it, null included.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Only stores the bitmap; it is not read here, so a null one fails later, at getWidth. The
     * sticker starts at (0, 0), unscaled and unturned, until the sticker view places it. Safe off
     * the UI thread. res is not needed here.
     */
    public BitmapSticker(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * The paint used to draw the bitmap, e.g. with a transfer mode; null draws plainly.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @Override
    protected RectF getBounds() {
        // Centred on the origin to match drawContent, so the bounds cover exactly the drawn
        // bitmap. A new rectangle is built on each call. 200 x 100 gives (-100, -50, 100, 50).
        return new RectF(-getWidth() / 2f, -getHeight() / 2f, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, -getWidth() / 2f, -getHeight() / 2f, paint);
    }
}

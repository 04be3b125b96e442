package com.km.photo.objecterase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Static helpers that hide an erased rectangle by drawing a shifted copy of the image over it.
 * Each returns a new bitmap, or null when its bounds check fails or composing throws.
 */
public class BitmapExtender {

    private static final int CANVAS_EXTEND_SIZE = 20;

    /**
     * Copies pixels from the left of eraseRect into it, by drawing the original shifted right by
     * the rect width plus CANVAS_EXTEND_SIZE. Example: a rect 50 wide gives an offset of 70 px.
     */
    public static Bitmap extendRight(Context context, Bitmap original,
                                     Bitmap fillBitmap, Rect eraseRect, boolean toCropped) {
        // The source strip starts width plus CANVAS_EXTEND_SIZE to the left of the rect, so that
        // much room is needed there, as in RoomChecker.hasRoomLeft.
        if ((eraseRect.left - eraseRect.width() - CANVAS_EXTEND_SIZE) >= 0) {

            try {
                // compose the original shifted by the erase width into the fill area
                Bitmap result = shiftCompose(original, fillBitmap, eraseRect.width()+CANVAS_EXTEND_SIZE, 0);

                if (toCropped) {
                    // The crop uses eraseRect as given, so it must lie inside the original or
                    // createBitmap throws, which the catch turns into null.
                    Bitmap cropped = Bitmap.createBitmap(result, eraseRect.left, eraseRect.top, eraseRect.width(), eraseRect.height());
                    // The full composite is recycled once the crop is taken, and only the crop is
                    // returned.
                    result.recycle();
                    return cropped;
                } else {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds a bitmap the size of original: fillBitmap as the base, the original drawn at the
     * offset, then the unshifted original. fillBitmap is drawn at 0,0 and is not scaled.
     */
    private static Bitmap shiftCompose(final Bitmap original, final Bitmap fillBitmap, final int offsetX, final int offsetY) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(result);

        // draw the filler as background
        comboImage.drawBitmap(fillBitmap, 0f, 0f, null);

        Paint paint = new Paint();
        // SRC_IN keeps the shifted original only where the destination already has alpha, that is
        // where fillBitmap is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Offsets may be negative; any part drawn outside the canvas is clipped.
        comboImage.drawBitmap(original, offsetX, offsetY, paint);

        // switch the xfermode so the original fills the rest behind the shifted part
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        // draw original without offset
        comboImage.drawBitmap(original, 0f, 0f, paint);
        // The caller owns the result; original and fillBitmap are never recycled here.
        return result;
    }

    /**
     * Mirror of extendRight: copies pixels from the right of eraseRect into it, by shifting the
     * original left.
     */
    public static Bitmap extendLeft(Context context, Bitmap original,
                                    Bitmap fillBitmap, Rect eraseRect, boolean toCropped) {
        // Requires a rect-wide strip plus CANVAS_EXTEND_SIZE to the right of the rect inside the
        // image.
        if ((original.getWidth()) >= (eraseRect.right + eraseRect.width() + CANVAS_EXTEND_SIZE)) {

            try {
                // compose the original shifted by the erase width into the fill area
                Bitmap result = shiftCompose(original, fillBitmap, -eraseRect.width()-CANVAS_EXTEND_SIZE, 0);

                if (toCropped) {
                    Bitmap cropped = Bitmap.createBitmap(result, eraseRect.left, eraseRect.top, eraseRect.width(), eraseRect.height());
                    result.recycle();
                    return cropped;
                } else {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Copies pixels from above eraseRect into it, by shifting the original down by the height plus
     * CANVAS_EXTEND_SIZE.
     */
    public static Bitmap extendDown(Context context, Bitmap original,
                                    Bitmap fillBitmap, Rect eraseRect, boolean toCropped) {
        // Requires a rect-high strip plus CANVAS_EXTEND_SIZE above the rect inside the image.
        if ((eraseRect.top - eraseRect.height() - CANVAS_EXTEND_SIZE) >= 0) {

            try {
                // compose the original shifted by the erase height into the fill area
                Bitmap result = shiftCompose(original, fillBitmap, 0, eraseRect.height()+CANVAS_EXTEND_SIZE);

                if (toCropped) {
                    Bitmap cropped = Bitmap.createBitmap(result, eraseRect.left, eraseRect.top, eraseRect.width(), eraseRect.height());
                    result.recycle();
                    return cropped;
                } else {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Copies pixels from below eraseRect into it, by shifting the original up.
     */
    public static Bitmap extendUp(Context context, Bitmap original,
                                  Bitmap fillBitmap, Rect eraseRect, boolean toCropped) {
        // Requires a rect-high strip plus CANVAS_EXTEND_SIZE below the rect inside the image.
        if ((original.getHeight()) >= (eraseRect.bottom + eraseRect.height() + CANVAS_EXTEND_SIZE)) {

            try {
                // compose the original shifted by the erase height into the fill area
                Bitmap result = shiftCompose(original, fillBitmap, 0, -eraseRect.height()-CANVAS_EXTEND_SIZE);

                if (toCropped) {
                    Bitmap cropped = Bitmap.createBitmap(result, eraseRect.left, eraseRect.top, eraseRect.width(), eraseRect.height());
                    result.recycle();
                    return cropped;
                } else {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}

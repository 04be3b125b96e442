package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a saved cut for pasting. The bitmap is sampled down by powers of two until it fits
 * within the given maximum size (the screen), so a large cut does not exhaust memory.
 */
public class PasteBitmapLoader {

    private final int maxWidth;
    private final int maxHeight;

    public PasteBitmapLoader(Context context, int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * @param filePath plain path of the image file
     * @param fitToMax true samples the image down to the maximum size, false decodes it whole
     * @return the bitmap, or null if the file cannot be decoded
     */
    public Bitmap loadBitmap(String filePath, boolean fitToMax) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // The bounds decode failed, so the file is unreadable or not an image and no second
            // decode is tried.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // A zero or negative maximum turns sampling off rather than looping without end.
            if (fitToMax && maxWidth > 0 && maxHeight > 0) {
                // Doubles until both sides fit: 4000 x 3000 into 1080 x 1920 gives 4 and decodes
                // 1000 x 750.
                while (options.outWidth / sample > maxWidth
                        || options.outHeight / sample > maxHeight) {
                    sample *= 2;
                }
            }
            // Fresh options, so inJustDecodeBounds is false again and the real pixels are decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}

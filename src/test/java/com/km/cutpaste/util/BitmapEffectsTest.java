/*
 * Runs each BitmapEffects method on a three-pixel row: opaque rgb(200,100,50), the same colour at
 * alpha 128, and transparent. check compares the first pixel's channels to the expected values
 * within 1, then checks both alphas, the transparent pixel, that the input still holds its colour
 * and that a different bitmap came back.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each effect's colour rule; all keep alpha and leave their input untouched. */
@RunWith(RobolectricTestRunner.class)
public class BitmapEffectsTest {
    private static final int C = Color.rgb(200, 100, 50);
    /**
     * Luminance weights applied to C: 42.6 + 71.5 + 3.6 = 117.7, so grey expects about 118 in each
     * channel and sepia about 117.7, 111.8 and 96.5.
     */
    private static final float LUMA = 0.213f * 200 + 0.715f * 100 + 0.072f * 50;

    private static Bitmap input() {
        Bitmap b = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, C);
        b.setPixel(1, 0, Color.argb(128, 200, 100, 50));
        return b; // (2,0) stays transparent
    }

    private static void check(Bitmap out, Bitmap in, float r, float g, float b) {
        int p = out.getPixel(0, 0);
        assertEquals(r, Color.red(p), 1);
        assertEquals(g, Color.green(p), 1);
        assertEquals(b, Color.blue(p), 1);
        assertEquals(255, Color.alpha(p));
        assertEquals(128, Color.alpha(out.getPixel(1, 0)));
        // The transparent pixel must stay all zero, colour included.
        assertEquals(0, out.getPixel(2, 0));
        assertEquals(C, in.getPixel(0, 0));
        assertTrue(out != in);
    }

    @Test
    public void blackAndWhite_isLuminanceGrey() {
        Bitmap in = input();
        check(BitmapEffects.toBlackAndWhite(in), in, LUMA, LUMA, LUMA);
    }

    @Test
    public void sepia_isGreyTintedBrown() {
        Bitmap in = input();
        check(BitmapEffects.toSepia(in), in, LUMA, LUMA * 0.95f, LUMA * 0.82f);
    }

    @Test
    public void oldPhoto_isTheWarmMatrix() {
        Bitmap in = input();
        // Red 78.6 + 76.9 + 9.45 = 164.95, green 69.8 + 68.6 + 8.4 = 146.8, blue 54.4 + 53.4 +
        // 6.55 = 114.35; all stay below 255, so no channel is clamped.
        check(BitmapEffects.toOldPhoto(in), in, .393f * 200 + .769f * 100 + .189f * 50,
                .349f * 200 + .686f * 100 + .168f * 50, .272f * 200 + .534f * 100 + .131f * 50);
    }
}

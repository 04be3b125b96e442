/*
 * Checks FlipTask.flip on a 3x2 bitmap with red at (0,0) and blue at (2,1): LEFT mirrors across
 * the vertical axis, moving red to (2,0), TOP mirrors across the horizontal axis, moving it to
 * (0,1), flipping twice the same way restores the input, the input stays unchanged and null gives
 * null.
 */
package com.km.cutpaste.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlipTaskTest {
    @Test
    public void flipMirrors_andTwiceIsIdentity() {
        Bitmap src = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, Color.RED);
        src.setPixel(2, 1, Color.BLUE);
        Bitmap h = FlipTask.flip(src, FlipDirection.LEFT);
        assertEquals(Color.RED, h.getPixel(2, 0));
        Bitmap v = FlipTask.flip(src, FlipDirection.TOP);
        assertEquals(Color.RED, v.getPixel(0, 1));
        // sameAs compares size and every pixel, so the blue pixel at (2,1) is checked as well.
        assertTrue(FlipTask.flip(h, FlipDirection.LEFT).sameAs(src));
        assertTrue(FlipTask.flip(v, FlipDirection.TOP).sameAs(src));
        assertEquals(Color.RED, src.getPixel(0, 0)); // input untouched
        assertNull(FlipTask.flip(null, FlipDirection.LEFT));
    }
}

/*
 * Checks StickerView's two geometric rules without an activity, on a view laid out at 400 x 300.
 * placeSticker scales a sticker to fit a given rectangle with its centre at that rectangle's
 * centre, or fits it to the whole view when the rectangle is empty. setBitmap fits the photo
 * centred and records where it lies, and getTextureBitmap renders only that area opaque, with
 * stickers clipped to it.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.km.cutpaste.util.freecollage.model.BitmapSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the sticker view: placement fills the given rectangle; the picture is the photo only. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    /**
     * A solid-colour ARGB bitmap, so any pixel read tells which layer drew it.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private final StickerView view = new StickerView(RuntimeEnvironment.getApplication());

    @Test
    public void placedStickerFillsTheRectangle_orTheViewWhenTheRectangleIsEmpty() {
        // The view needs a size before placing; placement with an empty rectangle uses it.
        view.layout(0, 0, 400, 300);
        BitmapSticker sticker = new BitmapSticker(solid(40, 20, Color.RED), null);
        view.addSticker(sticker);
        view.placeSticker(RuntimeEnvironment.getApplication(), false, new RectF(100, 100, 300, 200));
        assertEquals(200, sticker.getCenterX(), 0.01);
        assertEquals(150, sticker.getCenterY(), 0.01);
        // 40 x 20 into the 200 x 100 rectangle: 200 / 40 = 5 and 100 / 20 = 5, centred at (200,
        // 150).
        assertEquals(5, sticker.getScaleX(), 0.01);
        assertEquals(5, sticker.getScaleY(), 0.01);
        assertEquals(0, sticker.getAngle(), 0.0);

        BitmapSticker second = new BitmapSticker(solid(40, 20, Color.RED), null);
        view.addSticker(second);
        // An empty RectF makes the whole view the target rectangle.
        view.placeSticker(RuntimeEnvironment.getApplication(), false, new RectF());
        assertEquals(200, second.getCenterX(), 0.01);
        assertEquals(150, second.getCenterY(), 0.01);
        assertEquals(10, second.getScaleX(), 0.01); // 40 x 20 fitted into 400 x 300
    }

    @Test
    public void pictureIsTransparentOutsideThePhoto_andStickersAreClippedToIt() {
        view.layout(0, 0, 400, 300);
        view.setBitmap(solid(200, 100, Color.BLUE));
        // 200 x 100 into 400 x 300 gives min(2, 3) = 2, so 400 x 200 with (300 - 200) / 2 = 50 px
        // above and below.
        assertEquals(new Rect(0, 50, 400, 250), view.imageBounds);
        assertEquals(50, view.displayBounds.top, 0.01);
        view.addSticker(new BitmapSticker(solid(20, 10, Color.RED), null));
        // 20 x 10 into 200 x 100 scales by 10 to 200 x 100 centred at (200, 50), spanning y 0 to
        // 100, so half of it lies above the photo's top at 50.
        view.placeSticker(RuntimeEnvironment.getApplication(), false, new RectF(100, 0, 300, 100));
        Bitmap picture = view.getTextureBitmap();
        assertEquals(Color.RED, picture.getPixel(200, 75));
        // x = 20 is left of the sticker's span from 100 to 300, so the photo shows.
        assertEquals(Color.BLUE, picture.getPixel(20, 100));
        assertEquals(0, Color.alpha(picture.getPixel(200, 20))); // the sticker's part above the photo
        // y = 280 is below the photo's bottom at 250, outside the picture.
        assertEquals(0, Color.alpha(picture.getPixel(20, 280)));
    }
}

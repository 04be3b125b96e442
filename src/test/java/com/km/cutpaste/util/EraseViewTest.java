/*
 * Tests EraseView on its own and UndoHistory's limit. view() builds a 100 x 100 view showing a 100
 * x 100 image with brush size 10, so view and image pixels coincide until a zoom changes that. The
 * tests check the order in which undo and redo give back strokes, that restore mode copies from
 * the mask only along the stroke, that strokes after a pinch zoom map back to image pixels, and
 * that the loupe shows only with its setting on.
 */
package com.km.cutpaste.util;

import static com.km.cutpaste.util.TestImages.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EraseView's rules: erase/undo/redo states, restore only where stroked, zoom mapping, loupe; UndoHistory's limit. */
@RunWith(RobolectricTestRunner.class)
public class EraseViewTest {

    /** A 100 x 100 view showing a 100 x 100 image (scale 1), loaded through its OnLoadListener. */
    private static EraseView view(Bitmap work, Bitmap mask) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EraseView v = new EraseView(host);
        v.setLoadListener(() -> v.setBitmaps(work, mask));
        // Layout gives the view its 100 x 100 size, matching the image one to one.
        v.layout(0, 0, 100, 100);
        v.setBrushSize(10);
        return v;
    }

    private static int px(EraseView v, int x, int y) {
        return v.getErasedBitmap().getPixel(x, y);
    }

    @Test
    public void eraseThenUndoThenRedo_givesBackTheRightPixels() {
        EraseView v = view(halves(100, 100, Color.RED, Color.RED), null);
        // Two separate strokes, so there are two states to undo.
        stroke(v, 20, 20, 20, 30);
        stroke(v, 70, 70, 70, 80);
        // 0 is fully transparent black, the value an erased pixel reads as.
        assertEquals(0, px(v, 20, 25));
        assertEquals(0, px(v, 70, 75));
        // Undo removes the later stroke first, then the earlier one; redo replays them in the same
        // order, and a third redo returns false as nothing is left.
        assertTrue(v.undo());
        assertEquals(0, px(v, 20, 25));
        assertEquals(Color.RED, px(v, 70, 75));
        assertTrue(v.undo());
        assertEquals(Color.RED, px(v, 20, 25));
        assertTrue(v.redo());
        assertEquals(0, px(v, 20, 25));
        assertEquals(Color.RED, px(v, 70, 75));
        assertTrue(v.redo());
        assertEquals(0, px(v, 70, 75));
        assertFalse(v.redo());
    }

    @Test
    public void restoreCopiesFromMaskOnlyWhereStroked() {
        // The work image starts fully transparent; the mask is blue on the left half and green on
        // the right.
        EraseView v = view(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
                halves(100, 100, Color.BLUE, Color.GREEN));
        v.setAdderMode(true);
        // A vertical stroke at x 50 from row 40 to 60; pixels on either side of x 50 take the
        // mask's colour there, while (10, 10) and (50, 80), away from the stroke, stay clear.
        stroke(v, 50, 40, 50, 60);
        assertEquals(Color.BLUE, px(v, 48, 50));
        assertEquals(Color.GREEN, px(v, 52, 50));
        assertEquals(0, px(v, 10, 10));
        assertEquals(0, px(v, 50, 80));
    }

    /**
     * A two-pointer event at y 50 with pointer ids 0 and 1 and the given x positions, for driving
     * a pinch.
     */
    private static MotionEvent two(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pp[1].id = 1;
        pc[0].x = x0;
        pc[1].x = x1;
        pc[0].y = pc[1].y = 50;
        return MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoom_thenStrokesMapBackToImagePixels() {
        EraseView v = view(halves(100, 100, Color.RED, Color.RED), null);
        v.setZoom(true);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 50, 0));
        // The pointer-index bits mark pointer 1 as the one going down or up.
        v.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 60));
        v.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 30, 70)); // span 20 -> 40: 2x about (50,50)
        v.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 70));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 50, 0));
        // Pixel (50, 50) keeps its red, so touches in zoom mode leave the image unpainted.
        assertEquals("zoom strokes do not paint", Color.RED, px(v, 50, 50));
        v.setZoom(false);
        stroke(v, 70, 46, 70, 54); // screen x 70 -> image x 60
        assertEquals(0, px(v, 60, 50));
        // Image columns 66 and 70 stay red, so the stroke was not applied at screen x 70 unmapped.
        assertEquals(Color.RED, px(v, 66, 50));
        assertEquals(Color.RED, px(v, 70, 50));
    }

    private static int loupeCentre(EraseView v) {
        // Draws a frame while a finger is down at (80, 80), the state in which the loupe can show.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, 80, 0));
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screen));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 80, 80, 0));
        // Without a loupe, pixel (36, 36) shows the image's red left half.
        return screen.getPixel(36, 36);
    }

    @Test
    public void magnifierShowsWhileStroking_onlyWhenSettingIsOn() {
        EraseView v = view(halves(100, 100, Color.RED, Color.BLUE), null);
        assertEquals(Color.RED, loupeCentre(v));
        // With the setting on, the loupe is drawn over that pixel, so it is no longer plain red.
        FeatureGate.setMagnifyAdvEditEnabled(v.getContext(), true);
        assertNotEquals(Color.RED, loupeCentre(v));
    }

    @Test
    public void undoHistoryKeepsOnlyTheLastFourStates() {
        UndoHistory h = new UndoHistory(RuntimeEnvironment.getApplication());
        // Six 2 x 1 states whose red values run 10 to 60; only the last four (30 to 60) are kept.
        for (int i = 1; i <= 6; i++) h.save(halves(2, 1, Color.rgb(i * 10, 0, 0), 0));
        assertFalse(h.canRedo());
        // Undo from 60 gives 50, 40, then 30; a further undo still gives 30, the oldest state
        // kept.
        for (int red : new int[] {50, 40, 30, 30}) assertEquals(red, Color.red(h.undo().getPixel(0, 0)));
        assertEquals(40, Color.red(h.redo().getPixel(0, 0))); // states 1 and 2 were dropped
    }
}

/*
 * Checks the building blocks the erase job uses, each in isolation. `RoomChecker` decides whether
 * a side has room, `BitmapExtender` copies pixels from a neighbouring area into a mask,
 * `EdgeDetector` builds the mask from a stroke, `CollageSaveTask` picks a folder and crops before
 * saving, and `ScaleGestureHelper` follows pinches across changes of finger. Most inputs are small
 * bitmaps whose pixel values encode their own coordinates, so an expected value can be traced by
 * hand.
 */
package com.km.photo.objecterase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import com.km.edgedetection.EdgeDetector;
import com.km.photo.objecterase.utils.BitmapExtender;
import com.km.photo.objecterase.utils.CollageSaveTask;
import com.km.photo.objecterase.utils.RoomChecker;
import com.km.photo.objecterase.utils.ScaleGestureHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** The rules the erase job rests on. */
@RunWith(RobolectricTestRunner.class)
public class EraseRulesTest {

    @Test
    public void roomCheckerNeedsRectSizePlus20OnThatSide() {
        // Left needs left >= width + 20 (70 >= 70) and top the same. Right needs right + width +
        // 20 <= image width (120 + 50 + 20 = 190), and bottom the same. Moving the rect by -1
        // gives 69 < 70.
        Rect r = new Rect(70, 70, 120, 120); // 50 x 50
        assertTrue(RoomChecker.hasRoomLeft(r));
        assertTrue(RoomChecker.hasRoomTop(r));
        assertTrue(RoomChecker.hasRoomRight(r, 190));
        assertTrue(RoomChecker.hasRoomBottom(r, 190));
        assertFalse(RoomChecker.hasRoomRight(r, 189));
        assertFalse(RoomChecker.hasRoomBottom(r, 189));
        r.offset(-1, -1);
        assertFalse(RoomChecker.hasRoomLeft(r));
        assertFalse(RoomChecker.hasRoomTop(r));
    }

    @Test
    public void extenderShiftsPixelsIntoTheMaskOnly() {
        Bitmap original = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Each pixel is rgb(x, y, 7), so a moved pixel's value tells where it was copied from. The
        // values fit because x stays below 256.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 100; y++) original.setPixel(x, y, Color.rgb(x, y, 7));
        Bitmap mask = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(100, 40, 130, 60);
        // The mask covers only the middle 105..125 x 45..55 of the 100..130 x 40..60 rect, leaving
        // a rect border that must stay unchanged.
        for (int x = 105; x < 125; x++) for (int y = 45; y < 55; y++) mask.setPixel(x, y, Color.BLACK);

        // With false the result keeps image coordinates, so it is sampled at the same x and y as
        // the original.
        Bitmap right = BitmapExtender.extendRight(null, original, mask, rect, false);
        assertEquals(Color.rgb(110 - 50, 50, 7), right.getPixel(110, 50)); // from width + 20 to the left
        assertEquals(original.getPixel(102, 50), right.getPixel(102, 50)); // in the rect, outside the mask
        assertEquals(original.getPixel(20, 10), right.getPixel(20, 10));

        // With true only the rect area comes back, so crop point (10, 10) is image point (110,
        // 50). It is filled from 20 + 20 = 40 px below, that is, from y 90.
        Bitmap up = BitmapExtender.extendUp(null, original, mask, rect, true);
        assertEquals(30, up.getWidth());
        assertEquals(20, up.getHeight());
        assertEquals(Color.rgb(110, 50 + 40, 7), up.getPixel(10, 10)); // from height + 20 below
        assertEquals(original.getPixel(101, 41), up.getPixel(1, 1));
    }

    @Test
    public void extenderRefusesASideWithLessThanRectSizePlus20OfImage() {
        Bitmap original = Bitmap.createBitmap(128, 98, Bitmap.Config.ARGB_8888);
        // Left has 49 < 30 + 20, and right has 79 + 30 + 20 = 129 > 128. Top has 39 < 20 + 20, and
        // bottom has 59 + 20 + 20 = 99 > 98. Every side is one pixel short, so all four calls
        // return null.
        Rect rect = new Rect(49, 39, 79, 59); // 30 x 20, with size + 19 px on each side
        assertNull(BitmapExtender.extendRight(null, original, original, rect, false));
        assertNull(BitmapExtender.extendLeft(null, original, original, rect, false));
        assertNull(BitmapExtender.extendDown(null, original, original, rect, false));
        assertNull(BitmapExtender.extendUp(null, original, original, rect, false));
    }

    @Test
    public void detectEdgesMasksTheClosedStrokeAndItsBand() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.RGB_565);
        Path path = new Path();
        path.addRect(50, 30, 100, 70, Path.Direction.CW);

        // The mask is a new bitmap the size of the source. It is opaque inside the stroked
        // rectangle and in a band along the stroke, and transparent elsewhere. Point (45, 50) lies
        // 5 px outside the line at x 50.
        Bitmap mask = EdgeDetector.detectEdges(source, path, new Rect(0, 100, 200, 200));
        assertNotSame(source, mask);
        assertEquals(200, mask.getWidth());
        assertEquals(100, mask.getHeight());
        assertEquals(255, Color.alpha(mask.getPixel(75, 50))); // inside
        assertEquals(255, Color.alpha(mask.getPixel(45, 50))); // brush band outside the line
        assertEquals(0, Color.alpha(mask.getPixel(10, 10)));
        assertEquals(0, Color.alpha(mask.getPixel(150, 50)));
    }

    @Test
    public void saveCropsToContentAndPicksCameraThenFullestDcimFolderThenPictures() throws Exception {
        // The activity is only constructed, not set up, which is enough for it to serve as the
        // task's context.
        EditingScreen activity = Robolectric.buildActivity(EditingScreen.class).get();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        Bitmap content = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        for (int x = 10; x < 40; x++) for (int y = 20; y < 50; y++) content.setPixel(x, y, Color.RED);
        CollageSaveTask task = new CollageSaveTask(activity, content);

        // An existing DCIM with no subfolders still falls back to Pictures.
        dcim.mkdirs();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), task.getSaveDirectory());
        // Few holds 1 file, Many 2 and .thumbnails 3. Many is chosen, so the dot folder does not
        // count even though it is fullest.
        for (String f : new String[]{"Few/a", "Many/a", "Many/b", ".thumbnails/a", ".thumbnails/b", ".thumbnails/c"}) {
            new File(dcim, f).getParentFile().mkdirs();
            new File(dcim, f).createNewFile();
        }
        File many = new File(dcim, "Many");
        assertEquals(many, task.getSaveDirectory());
        // An empty Camera folder beats Many, so Camera is preferred before any file count.
        File camera = new File(dcim, "Camera");
        camera.mkdirs();
        assertEquals(camera, task.getSaveDirectory());

        // Runs the save's background work inline, and the idle delivers its completion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
        byte[] bytes = java.nio.file.Files.readAllBytes(camera.listFiles()[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // the transparent margin is gone, the whole content stays
        assertEquals(30, saved.getWidth());
        assertEquals(30, saved.getHeight());
        assertTrue(Color.red(saved.getPixel(15, 15)) > 200);
    }

    @Test
    public void pinchGoesOnWhenItsFirstFingerIsLiftedAndAnotherLands() {
        ScaleGestureHelper pinch = new ScaleGestureHelper(null);
        // Pointer 0 at x 100 and pointer 1 at x 200 start a span of 100. Pointer 0 then lifts and
        // pointer 2 lands at x 300, so the pair becomes pointers 1 and 2 with a new span of 100.
        // Moving pointer 2 to x 400 makes the span 200.
        pinch.handleTouch(touch(MotionEvent.ACTION_DOWN, 0, new int[]{0}, 100));
        pinch.handleTouch(touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[]{0, 1}, 100, 200));
        pinch.handleTouch(touch(MotionEvent.ACTION_POINTER_UP, 0, new int[]{0, 1}, 100, 200));
        pinch.handleTouch(touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[]{1, 2}, 200, 300));
        pinch.handleTouch(touch(MotionEvent.ACTION_MOVE, 0, new int[]{1, 2}, 200, 400));
        assertEquals(2f, pinch.getScale(), 0.001f); // span 100 -> 200 adds 1
    }

    /**
     * Builds a multi-pointer event in which the i-th id has x xs[i] and every pointer has y 50, so
     * a span is just an x difference. `xs` needs at least as many values as `ids`.
     */
    private static MotionEvent touch(int action, int index, int[] ids, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50;
        }
        // The acting pointer's index goes into the action's index bits. The remaining arguments
        // give zero meta and button state, precision 1 and zero device, edge flags, source and
        // flags.
        return MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

/*
 * Drives BlendView with synthetic one- and two-finger MotionEvents and reads back each sticker's
 * centre, scale and angle. That shows how the GestureHandler behind it drags, pinches, rotates,
 * raises and reports items. Stickers are red squares added straight to view.getImages(), whose
 * last entry is the top one. All events in a test share one down time, so they act as one gesture
 * stream and double-tap timing is measured from their offsets. The last test renders the view to
 * check that drawing uses the same centre, scale and angle.
 */
package com.km.cutpaste.util.freecollage.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.km.cutpaste.util.BlendView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture model as BlendView joins it: BlendView routes every touch to its GestureHandler and
 * draws its stickers.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureHandlerTest {

    private BlendView view;
    /**
     * Collects what the action listener gets, including null for a double tap on no item.
     */
    private final List<Object> reported = new ArrayList<Object>();
    /**
     * Shared down time for every event, so each test's offsets read as one continuous gesture
     * stream.
     */
    private long downTime;

    @Before
    public void setUp() {
        view = new BlendView(RuntimeEnvironment.getApplication());
        // Laid out at 200 x 200; the touches and the drawing below use these coordinates.
        view.layout(0, 0, 200, 200);
        view.setOnActionListener(new BlendView.OnActionListener() {
            @Override
            public void onAction(Object sticker, GestureHandler.StickerCallback callback) {
                reported.add(sticker);
            }
        });
        downTime = SystemClock.uptimeMillis();
    }

    private BitmapSticker sticker(int w, int h, float x, float y, float scale, float angle) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        BitmapSticker sticker = new BitmapSticker(bitmap, RuntimeEnvironment.getApplication().getResources());
        CollageShape.ItemTransformSink sink = new CollageShape.ItemTransformSink();
        // Sets the centre to (x, y) with uniform scale and the given angle in radians, as the
        // assertions read them back.
        sink.set(x, y, true, scale, false, scale, scale, true, angle);
        sticker.setTransform(sink);
        // Added last, so it sits above every sticker added before it.
        view.getImages().add(sticker);
        return sticker;
    }

    /** Sends an event at downTime + t with the given pointers (x0, y0, x1, y1, ...). */
    private void touch(int action, long t, float... xy) {
        // The coordinates come in x, y pairs; pointer ids are 0 to n - 1 in order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // One event with all pointers, marked as a touchscreen source so BlendView handles it as
        // finger input.
        MotionEvent ev = MotionEvent.obtain(downTime, downTime + t, action, n, props, coords, 0, 0,
                1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(ev);
        // Returns the event to the pool after dispatch, since each call obtains a new one.
        ev.recycle();
    }

    /**
     * Puts pointer index 1 into the action's index bits, so the event adds the second finger.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN
            | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * The same for lifting the second finger, pointer index 1.
     */
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP
            | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void oneFingerDragMovesCentreByTravelAndReportsNothing() {
        BitmapSticker s = sticker(40, 40, 100, 100, 1, 0);
        touch(MotionEvent.ACTION_DOWN, 0, 90, 95);
        touch(MotionEvent.ACTION_MOVE, 50, 110, 90);
        touch(MotionEvent.ACTION_MOVE, 100, 120, 85);
        touch(MotionEvent.ACTION_UP, 150, 120, 85);
        // The finger went from (90, 95) to (120, 85), a travel of (+30, -10), so the centre moves
        // from (100, 100) to (130, 90).
        assertEquals(130, s.getCenterX(), 0.01);
        assertEquals(90, s.getCenterY(), 0.01);
        assertEquals(1, s.getScaleX(), 0.001);
        assertEquals(0, s.getAngle(), 0.001);
        assertEquals(0, reported.size());
    }

    @Test
    public void twoFingerSpreadDoublesScale() {
        BitmapSticker s = sticker(40, 40, 100, 100, 1, 0);
        touch(MotionEvent.ACTION_DOWN, 0, 90, 100);
        touch(SECOND_DOWN, 20, 90, 100, 110, 100);
        touch(MotionEvent.ACTION_MOVE, 60, 85, 100, 115, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 80, 100, 120, 100);
        // The fingers went from 20 px apart to 40 px apart with the midpoint fixed at (100, 100),
        // so the scale doubles and the centre stays.
        assertEquals(2, s.getScaleX(), 0.001);
        assertEquals(2, s.getScaleY(), 0.001);
        assertEquals(100, s.getCenterX(), 0.01);
        assertEquals(100, s.getCenterY(), 0.01);
        assertEquals(0, s.getAngle(), 0.001);
        // lifting one finger re-anchors: the item stays where it is, then follows the other finger
        touch(SECOND_UP, 120, 80, 100, 120, 100);
        // Finger 0 goes from (80, 100) to (90, 110), a travel of (+10, +10), so the centre follows
        // from (100, 100) to (110, 110) with no jump from the lifted finger.
        touch(MotionEvent.ACTION_MOVE, 140, 90, 110);
        assertEquals(110, s.getCenterX(), 0.01);
        assertEquals(110, s.getCenterY(), 0.01);
        assertEquals(2, s.getScaleX(), 0.001);
    }

    @Test
    public void turningFingerPairTurnsAngle() {
        BitmapSticker s = sticker(40, 40, 100, 100, 1, 0.5f);
        touch(MotionEvent.ACTION_DOWN, 0, 90, 100);
        touch(SECOND_DOWN, 20, 90, 100, 110, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 90, 100, 110);
        // The finger pair turns from horizontal (90, 100)-(110, 100) to vertical (100, 90)-(100,
        // 110), +pi/2 with y pointing down, added to the starting 0.5.
        assertEquals(0.5 + Math.PI / 2, s.getAngle(), 0.001);
        assertEquals(1, s.getScaleX(), 0.001);
        assertEquals(100, s.getCenterX(), 0.01);
    }

    @Test
    public void touchingLowerStickerBringsItToFront() {
        BitmapSticker lower = sticker(40, 40, 100, 100, 1, 0);
        // Both are 40 wide: the lower one spans x 80 to 120 and the upper one spans x 100 to 140.
        BitmapSticker upper = sticker(40, 40, 120, 100, 1, 0);
        // (110, 100) lies on both: the upper one is hit
        touch(MotionEvent.ACTION_DOWN, 0, 110, 100);
        touch(MotionEvent.ACTION_UP, 10, 110, 100);
        // Index 1 is the front; touching the upper sticker leaves the order as it was.
        assertSame(upper, view.getImages().get(1));
        // (85, 100) lies only on the lower one, which comes to the front and now wins (110, 100)
        touch(MotionEvent.ACTION_DOWN, 500, 85, 100);
        touch(MotionEvent.ACTION_UP, 510, 85, 100);
        assertSame(lower, view.getImages().get(1));
        touch(MotionEvent.ACTION_DOWN, 1000, 110, 100);
        touch(MotionEvent.ACTION_MOVE, 1050, 110, 130);
        // Only the raised lower sticker follows the 30 px drag; the upper one stays at y = 100.
        assertEquals(130, lower.getCenterY(), 0.01);
        assertEquals(100, upper.getCenterY(), 0.01);
    }

    @Test
    public void doubleTapReportsItem() {
        BitmapSticker s = sticker(40, 40, 100, 100, 1, 0);
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_UP, 50, 100, 100);
        // 100 ms after the first lift and 2 px away, which counts as a double tap on the same
        // item.
        touch(MotionEvent.ACTION_DOWN, 150, 102, 101);
        touch(MotionEvent.ACTION_UP, 200, 102, 101);
        assertEquals(1, reported.size());
        assertSame(s, reported.get(0));
        // a double tap beside every item reports null
        touch(MotionEvent.ACTION_DOWN, 1000, 10, 10);
        touch(MotionEvent.ACTION_UP, 1050, 10, 10);
        // The report comes on the second down, with no lift needed.
        touch(MotionEvent.ACTION_DOWN, 1150, 10, 10);
        assertEquals(2, reported.size());
        assertNull(reported.get(1));
    }

    @Test
    public void stickerDrawsWhereCentreScaleAndAngleSay() {
        // 20 x 10, doubled and turned a quarter: 20 wide, 40 high around (100, 60)
        sticker(20, 10, 100, 60, 2, (float) (Math.PI / 2));
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // The sticker's drawn area spans x 90 to 110 and y 40 to 80; (100, 78) and (92, 42) lie
        // inside it.
        assertEquals(Color.RED, out.getPixel(100, 60));
        assertEquals(Color.RED, out.getPixel(100, 78));
        assertEquals(Color.RED, out.getPixel(92, 42));
        // Points just outside that area are expected to be black: (100, 83) below it, and 115 and
        // 85 to either side.
        assertEquals(Color.BLACK, out.getPixel(100, 83));
        assertEquals(Color.BLACK, out.getPixel(115, 60));
        assertEquals(Color.BLACK, out.getPixel(85, 60));
    }
}

/*
 * Tests CutView and its helpers without the cut screen around them. setUp creates the view in mode
 * true with a fixed 400 x 400 clipping rect and records the bounds of every completed cut, so the
 * tests can see when a stroke becomes a cut. The tests cover when a stroke closes, the bits of the
 * frame's handle hit test, the frame's 25 pixel minimum, image layout when images change,
 * rotateRect's mapping back to the source frame, and EdgeDetector.cutOut.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.km.cutpaste.util.freecollage.model.GestureHandler.StickerCallback;
import com.km.edgedetection.EdgeDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The rules the cut rests on. */
@RunWith(RobolectricTestRunner.class)
public class CutRulesTest {
    private CutView view;
    /**
     * Each cut's bounds are copied in, so any later change to the passed rect leaves the recorded
     * ones as they were.
     */
    private final List<RectF> cuts = new ArrayList<RectF>();

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CutView(a);
        view.setMode(true);
        // Set directly on the field, because the view is not laid out here except in the layout
        // test.
        view.clippingRect = new Rect(0, 0, 400, 400);
        view.setOnActionListener(new CutView.CutActionListener() {
            @Override
            public void onCutCompleted(RectF rect, Path path, List<Point> points) {
                cuts.add(new RectF(rect));
            }

            @Override
            public void onItemChanged(Object item, StickerCallback callback) {
            }
        });
    }

    private void touch(int action, float x, float y) {
        // Calls onTouchEvent directly, skipping dispatch; down time and event time are both 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void frame() {
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void strokeEndingNearItsStartFinishesTheCut_otherwiseSaveDoes() {
        // This stroke ends at (300, 300), far from its start at (100, 100), so no cut is reported.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 300, 100);
        touch(MotionEvent.ACTION_MOVE, 300, 300);
        touch(MotionEvent.ACTION_UP, 300, 300);
        assertTrue("open stroke: no cut yet", cuts.isEmpty());
        // The second stroke ends at (110, 110), near the first stroke's start, which closes the
        // outline; the cut's bounds cover both strokes, 100 to 300 on each axis.
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 110, 110);
        touch(MotionEvent.ACTION_UP, 110, 110);
        assertEquals(1, cuts.size());
        assertEquals(new RectF(100, 100, 300, 300), cuts.get(0));

        // After clearing, an open stroke stays open until finishCut closes it.
        view.clearSelection();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 300, 100);
        touch(MotionEvent.ACTION_UP, 300, 300);
        view.finishCut(); // the save button
        assertEquals(2, cuts.size());
    }

    @Test
    public void handleHitTest() {
        view.setCutMode(CutActivity.CutMode.SQUARE); // frame 0,0 - 400,400
        // From these asserts: 2 is the left edge, 4 right, 8 top, 16 bottom, each combined with 1;
        // 32 alone is the middle, and a point far outside gives 1 only. Points 15 px inside or 19
        // px outside an edge still count for that edge, and a corner sets both edge bits.
        assertEquals(1 | 2, view.getHandleAt(5, 200));
        assertEquals(1 | 4, view.getHandleAt(390, 200));
        assertEquals(1 | 8, view.getHandleAt(200, 15));
        assertEquals(1 | 16, view.getHandleAt(200, 419));
        assertEquals(1 | 2 | 8, view.getHandleAt(0, 0));
        assertEquals(32, view.getHandleAt(200, 200));
        assertEquals(1, view.getHandleAt(500, 500));
    }

    @Test
    public void resizingStopsAt25Pixels_andMovingKeepsTheSize() {
        view.setCutMode(CutActivity.CutMode.SQUARE);
        // Dragging the right edge 1000 pixels left and the top edge 1000 pixels down would push
        // the size below zero; it stops at 25 x 25.
        view.dragHandle(1 | 4, -1000, 0);
        view.dragHandle(1 | 8, 0, 1000);
        // Moving the middle handle shifts the frame without resizing it; the asserts put the final
        // centre 50 and 60 pixels past (200, 200).
        view.dragHandle(32, 50, 60);
        frame(); // the outline is rebuilt from the frame
        RectF r = new RectF();
        view.getEdgePath().computeBounds(r, true);
        assertEquals(25, r.width(), 1);
        assertEquals(25, r.height(), 1);
        assertEquals(250, r.centerX(), 1);
        assertEquals(260, r.centerY(), 1);
    }

    @Test
    public void wideImageAfterATallOne_isLaidOutFromTheLeftEdge() {
        Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 400, 400);
        view.setBitmap(tall);
        frame();
        // The 100 x 200 image scaled to the 400 pixel height is 200 wide, so it sits centred from
        // 100 to 300.
        assertEquals(new Rect(100, 0, 300, 400), view.getClippingRect());
        view.setBitmap(wide);
        frame();
        // The 200 x 100 image scaled to the 400 pixel width is 200 high, centred from 100 to 300
        // and starting at the left edge.
        assertEquals(new Rect(0, 100, 400, 300), view.getClippingRect());
        // With only export calls between the image changes, the clipping rect still ends up as the
        // wide image's layout.
        view.setBitmap(tall);
        view.getViewSizeImage();
        view.setBitmap(wide);
        view.getViewSizeImage(); // the export lays the image out on its own
        assertEquals(new Rect(0, 100, 400, 300), view.getClippingRect());
    }

    @Test
    public void rotateRect_mapsTheScreenRectBackToTheSourceFrame() throws Exception {
        // rotateRect is private, so it is reached by reflection.
        Method m = CutActivity.class.getDeclaredMethod("rotateRect", RectF.class, int.class, int.class, int.class);
        m.setAccessible(true);
        CutActivity a = new CutActivity();
        RectF r = new RectF(100, 50, 300, 250);
        assertEquals(r, m.invoke(a, r, 0, 1000, 800));
        // At 180 degrees, left = 1000 - 300 = 700 and top = 800 - 250 = 550.
        assertEquals(new RectF(700, 550, 900, 750), m.invoke(a, r, 180, 1000, 800));
        // At 90 degrees, the new left is the old top (50) and the new top is 1000 - 300 = 700.
        assertEquals(new RectF(50, 700, 250, 900), m.invoke(a, r, 90, 1000, 800));
        // At 270 degrees, the new left is 800 - 250 = 550 and the new top is the old left (100).
        assertEquals(new RectF(550, 100, 750, 300), m.invoke(a, r, 270, 1000, 800));
    }

    @Test
    public void cutOut_keepsThePhotoInsideTheStrokeAndClearsTheRest() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444);
        photo.eraseColor(Color.RED);
        // The path is left open; the cut still treats it as the square from 20 to 80.
        Path stroke = new Path();
        stroke.moveTo(20, 20);
        stroke.lineTo(80, 20);
        stroke.lineTo(80, 80);
        stroke.lineTo(20, 80);
        Bitmap cut = EdgeDetector.cutOut(photo, stroke, new Rect(0, 0, 100, 100));
        // The result keeps the photo's full size rather than the stroke's bounds.
        assertEquals(100, cut.getWidth());
        assertEquals(Color.RED, cut.getPixel(50, 50));
        // Pixels left of the square and below it are cleared to full transparency.
        assertEquals(0, Color.alpha(cut.getPixel(5, 50)));
        assertEquals(0, Color.alpha(cut.getPixel(50, 95)));
    }
}

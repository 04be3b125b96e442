package com.km.photo.objecterase.helpview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.km.photo.objecterase.R;
import com.km.photo.objecterase.shape.ShapeItem;
import com.km.photo.objecterase.shape.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The help demo: hint, traced cut, the three hints in turn, and again. */
@RunWith(RobolectricTestRunner.class)
public class HelpCutActivityTest {

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void demoTracesTheCutThenCyclesHintsAndStartsAgain() {
        HelpCutActivity activity = Robolectric.buildActivity(HelpCutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HelpCutView view = (HelpCutView) activity.findViewById(R.id.sticker);
        View hint0 = activity.findViewById(R.id.imageview_0);
        View hint2 = activity.findViewById(R.id.imageview_2);
        View hint3 = activity.findViewById(R.id.imageview_3);
        assertEquals(View.VISIBLE, hint0.getVisibility());
        assertNull(view.getBitmap());

        advance(1000);
        assertEquals(View.INVISIBLE, hint0.getVisibility());
        assertNotNull(view.getBitmap());
        draw(view); // first draw lays the photo out and starts the 200 ms demo steps
        int steps = 0;
        for (; steps < 40 && view.getVisibility() == View.VISIBLE; steps++) {
            advance(200);
            draw(view);
        }
        // 23 traced steps at 200 ms, then the cut hides the view
        assertTrue(String.valueOf(steps), steps >= 22 && steps <= 25);
        assertFalse(view.getEdgePath().isEmpty());
        assertEquals(View.VISIBLE, hint2.getVisibility());
        assertNull(view.getBitmap());

        advance(1500);
        assertEquals(View.VISIBLE, hint3.getVisibility());
        advance(1500);
        assertEquals(View.VISIBLE, hint0.getVisibility());
        advance(1500);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.INVISIBLE, hint0.getVisibility());
        assertNotNull(view.getBitmap());
        assertTrue(view.getEdgePath().isEmpty());
    }

    @Test
    public void laterLayoutPassesNeitherReshowTheHintNorRestartTheDemo() {
        HelpCutActivity activity = Robolectric.buildActivity(HelpCutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        advance(1000);
        View hint0 = activity.findViewById(R.id.imageview_0);
        assertEquals(View.INVISIBLE, hint0.getVisibility());
        activity.findViewById(R.id.sticker).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, hint0.getVisibility());
    }

    @Test
    public void itemsWithoutBitmapDrawNothingAndLeaveTheCanvasToTheView() {
        HelpCutActivity activity = Robolectric.buildActivity(HelpCutActivity.class).setup().get();
        advance(1000);
        HelpCutView view = (HelpCutView) activity.findViewById(R.id.sticker);
        view.getImages().add(new Sticker());
        view.getImages().add(new ShapeItem());
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        view.draw(canvas);
        canvas.drawColor(Color.RED);
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }
}

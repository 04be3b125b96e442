/*
 * Robolectric tests of the cut help screen that drive its demo by moving the main looper's clock
 * forward. One lets the demo run through and checks that the traced view hides and the two hint
 * images appear in turn; the other destroys the screen after one second and checks that the bitmap
 * is released and that no further demo step invalidates the view.
 */
package com.km.cutpaste.helpview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.km.photo.objecterase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The cut help plays its traced demo outline and stops when the screen goes. */
@RunWith(RobolectricTestRunner.class)
public class HelpCutActivityTest {

    private static HelpCutView firstFrame(ActivityController<HelpCutActivity> c) {
        HelpCutView v = c.get().findViewById(R.id.sticker);
        // the first frame starts the demo (and must not fail: the view's paths exist already)
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        return v;
    }

    private static void wait(int ms) {
        // idleFor moves the paused main looper's clock forward and runs every message due in that
        // span, so delayed demo steps run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void demoTracesTheOutlineThenShowsTheHints() {
        ActivityController<HelpCutActivity> c = Robolectric.buildActivity(HelpCutActivity.class).setup();
        HelpCutView v = firstFrame(c);
        // 5.4 seconds of looper time; by then the tracing has ended and the first hint shows.
        wait(100 * 54);
        assertEquals("the cut finished", View.INVISIBLE, v.getVisibility());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.imageview_2).getVisibility());
        assertFalse(v.getEdgePath().isEmpty());
        wait(1600);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.imageview_3).getVisibility());
    }

    @Test
    public void leavingMidDemo_stopsThePreviewAndReleasesTheBitmaps() {
        ActivityController<HelpCutActivity> c = Robolectric.buildActivity(HelpCutActivity.class).setup();
        HelpCutView v = firstFrame(c);
        wait(1000);
        c.pause().stop().destroy();
        assertNull(v.getBitmap());
        // Cleared after destroy, so only an invalidation from a step still queued could set it
        // again.
        shadowOf(v).clearWasInvalidated();
        wait(6000);
        assertFalse("no more demo steps", shadowOf(v).wasInvalidated());
    }
}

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

/** Issue 5 job 5: the cut help plays its traced demo outline and stops when the screen goes. */
@RunWith(RobolectricTestRunner.class)
public class HelpCutActivityTest {

    @Test
    public void demoTracesTheOutlineThenShowsTheHints_andStopsOnDestroy() {
        ActivityController<HelpCutActivity> c = Robolectric.buildActivity(HelpCutActivity.class).setup();
        HelpCutActivity a = c.get();
        HelpCutView v = a.findViewById(R.id.sticker);
        // the first frame (no crash: the paths exist already) starts the demo
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        assertNotNull(v.getBitmap());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 * 54));
        assertEquals("the cut finished", View.INVISIBLE, v.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageview_2).getVisibility());
        assertFalse(v.getEdgePath().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageview_3).getVisibility());

        c.pause().stop().destroy();
        assertNull("bitmaps released", v.getBitmap());
        shadowOf(Looper.getMainLooper()).idle();
        android.util.Log.e("DBG", "queue: " + android.util.Log.getStackTraceString(new Throwable()));
        org.robolectric.shadows.ShadowMessageQueue q = shadowOf(Looper.getMainLooper().getQueue());
        System.out.println("DBGQ " + org.robolectric.util.ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"));
        assertEquals("nothing left to run", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}

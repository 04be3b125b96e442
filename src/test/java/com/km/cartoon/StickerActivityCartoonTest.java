/*
 * Robolectric tests of the cartoon sticker screen. The listing test serves a folder of two PNGs
 * with CartoonServer on the port named by the cartoon_server_url string, opens the screen on a
 * blue photo, and checks the list entries and where a tapped cartoon lands; another opens with no
 * server and expects the network toast; the last two open in collage mode. Background work is
 * deferred in setUp, so each test moves it on with settle or await.
 */
package com.km.cartoon;

import static com.km.cutpaste.util.PasteFixtures.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.cartoon.server.CartoonServer;
import com.km.photo.objecterase.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The cartoon screen lists the cartoon server's images and places the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityCartoonTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CartoonServer server;
    private StickerActivityCartoon activity;
    private StickerViewCartoon view;
    private LinearLayout list;

    @Before
    public void setUp() {
        // Runs before any activity is built, so work the screen starts in onCreate is already held
        // back.
        deferBackgroundWork();
    }

    @After
    public void tearDown() {
        // Only the listing test starts a server; the null check keeps the other tests from failing
        // here.
        if (server != null) server.stop();
    }

    private void open() throws Exception {
        // A 300x200 blue photo, so any pixel of it not covered by a cartoon reads blue.
        File photo = png(new File(Environment.getExternalStorageDirectory(), "Pictures/photo.png"), 300, 200, Color.BLUE);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StickerActivityCartoon.class)
                .putExtra("url", photo.getPath());
        // setup takes the activity through create, start and resume; the url extra names the photo
        // to edit.
        activity = Robolectric.buildActivity(StickerActivityCartoon.class, i).setup().get();
        view = activity.findViewById(R.id.sticker);
        list = activity.findViewById(R.id.containerCutImages);
        settle();
    }

    @Test
    public void cartoonsFromTheServerAreListed_andATapPlacesOneFittedIntoThePhoto() throws Exception {
        File folder = tmp.newFolder();
        png(new File(folder, "bear.png"), 60, 60, Color.YELLOW);
        png(new File(folder, "cat.png"), 30, 60, Color.MAGENTA);
        // The server must listen on the port of the app's configured URL, since that is where the
        // screen fetches the list.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.cartoon_server_url)).getPort();
        server = new CartoonServer(port, folder);
        server.start();
        open();
        // Both PNGs are listed, bear first and then cat.
        assertEquals(2, list.getChildCount());
        float dp = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(80 * dp), list.getChildAt(0).getWidth()); // 80 x 96 dp: the photo stays in view
        assertEquals(Math.round(96 * dp), list.getChildAt(0).getHeight());
        assertEquals("bear", ((TextView) list.getChildAt(0).findViewById(R.id.textview_cartoon_name)).getText().toString());
        assertEquals("cat", ((TextView) list.getChildAt(1).findViewById(R.id.textview_cartoon_name)).getText().toString());

        list.getChildAt(1).performClick();
        // The placement finishes off the main thread, so the test waits until the view reports a
        // sticker.
        await(view::hasStickers);
        Rect p = view.imageBounds;
        // The cat is 30x60, so at the photo's full height h it is h/2 wide against the photo's
        // 1.5h, a third of the width: magenta near the top centre, blue at the left middle.
        assertEquals(Color.MAGENTA, colourAt(view, p.centerX(), p.top + 3)); // as tall as the photo
        assertEquals(Color.BLUE, colourAt(view, p.left + 3, p.centerY()));
    }

    @Test
    public void serverDown_saysToCheckTheNetwork() throws Exception {
        open();
        // With nothing listening, the fetch fails, the toast is shown and no entries are added.
        assertEquals(activity.getString(R.string.cartoon_unable_to_load_please_check_network),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void collagePhoto_joinsTheStickerViewOnTheUiThread() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StickerActivityCartoon.class).putExtra("iscollage", true);
        activity = Robolectric.buildActivity(StickerActivityCartoon.class, i).setup().get();
        view = activity.findViewById(R.id.sticker);
        settle();
        // From here each AsyncTask's background part runs to the end on a new thread before
        // execute returns, so only its UI-thread part is left queued.
        ShadowPausedAsyncTask.overrideExecutor(r -> { // background work on its own thread, waited for
            Thread t = new Thread(r);
            t.start();
            try { t.join(); } catch (InterruptedException e) { throw new AssertionError(e); }
        });
        activity.findViewById(R.id.imageViewOpenImage).performClick();
        File photo = png(new File(activity.getCacheDir(), "photo.png"), 200, 50, Color.RED);
        // The picked photo's path arrives through onActivityResult with request code 100 and
        // RESULT_OK.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        assertFalse(view.hasStickers()); // the UI thread has not run yet
        settle();
        assertTrue(view.hasStickers());
    }

    @Test
    public void collageMode_textureMenuFromTheBar_thenPhotoAndSave() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StickerActivityCartoon.class).putExtra("iscollage", true);
        // The texture, photo and save steps come from textureThenPhotoThenSave.
        textureThenPhotoThenSave(Robolectric.buildActivity(StickerActivityCartoon.class, i).setup().get());
    }
}

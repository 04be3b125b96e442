/*
 * Drives the saved-work screens under Robolectric: the advanced cut list, the saved photo list
 * with its full-screen view, and the paste button of StartScreen2. Each test writes PNG files with
 * chosen modification times, builds the activity, and reads the next started Intent to check where
 * a tap leads. It then empties or replaces the folder to check the fallback route to StartScreen.
 * AsyncTask work runs inline and the main looper is idled so that lists are filled before they are
 * read.
 */
package com.km.cutpaste.util;

import static com.km.cutpaste.util.TestImages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.objecterase.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Jobs 3-5: advanced list, saved images, StartScreen2's paste. */
@RunWith(RobolectricTestRunner.class)
public class SavedImageScreensTest {
    /**
     * A 20 x 10 bitmap, red left half and blue right half, written by every save; PNG is lossless,
     * so the full-screen test can compare the decoded image pixel for pixel with sameAs.
     */
    private final Bitmap img = halves(20, 10, Color.RED, Color.BLUE);

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work on the calling thread, so a list is loaded by the
        // time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Starts each test with no saved cuts, so the counts and the empty-folder cases below
        // hold.
        emptyDir(CutConfig.savedImagesPath);
    }

    private File save(String dir, String name, long modified) throws Exception {
        File f = write(img, new File(dir, name));
        // The modification time sets the list order: 1000000000000L sorts after 1600000000000L
        // when newest comes first.
        f.setLastModified(modified);
        return f;
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Takes the next started Intent off the shadow's queue, so successive calls check launches
        // in the order they happened.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void advancedList_newestFirst_tapOpensDisplay_emptyGoesToStart() throws Exception {
        save(CutConfig.savedImagesPath, "1_cut.png", 1000000000000L);
        File newer = save(CutConfig.savedImagesPath, "2_cut.png", 1600000000000L);
        EditGalleryActivity a = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // The file saved second has the larger modification time and must come first even though
        // its name sorts later.
        assertEquals(newer.getAbsolutePath(), ((ImageItem) grid.getAdapter().getItem(0)).getImagePath());
        grid.performItemClick(null, 0, 0);
        assertEquals(newer.getAbsolutePath(), next(a, AdvancedImageDisplayScreen.class).getStringExtra("imgPath"));

        // Emptying the folder and building a fresh activity checks the no-content route: it
        // launches StartScreen and finishes itself.
        emptyDir(CutConfig.savedImagesPath);
        EditGalleryActivity b = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
        next(b, StartScreen.class);
        assertTrue(b.isFinishing());
    }

    @Test
    public void savedImages_listedWithDates_tapShowsOneFullScreen() throws Exception {
        String dir = Environment.getExternalStorageDirectory() + "/CutPaste/Photos";
        emptyDir(dir);
        save(dir, "photo_20240101093000.png", 1000000000000L);
        File newer = save(dir, "photo_20240102153000.png", 1600000000000L);
        ImageListActivity a = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        // Idles the main looper so that results posted back to it reach the adapter before the
        // grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // The first item is the newer file; its title is the formatted time expected for it, not
        // its raw file name.
        assertEquals("Jan 02 03:30 PM", ((ImageItem) grid.getAdapter().getItem(0)).getTitle());
        grid.performItemClick(null, 0, 0);
        Intent show = next(a, ImageDisplayScreen.class);
        assertEquals(newer.getAbsolutePath(), show.getStringExtra("imgPath"));
        ImageDisplayScreen d = Robolectric.buildActivity(ImageDisplayScreen.class, show).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imageViewDisplay)).getDrawable()).getBitmap();
        // sameAs passes only if the display screen decoded exactly the bitmap that was written.
        assertTrue(shown.sameAs(img));

        emptyDir(dir);
        ImageListActivity b = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no photos left, the list screen finishes instead of showing an empty grid.
        assertTrue(b.isFinishing());
    }

    @Test
    public void savedImages_aNameShorterThanThePrefixIsListedUnderThatName() throws Exception {
        String dir = Environment.getExternalStorageDirectory() + "/CutPaste/Photos";
        emptyDir(dir);
        save(dir, "a.png", 1000000000000L);
        ImageListActivity a = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-letter base name cannot hold the prefix and the time digits, so the base name
        // without its extension becomes the title.
        assertEquals("a", ((ImageItem) ((GridView) a.findViewById(R.id.gridView)).getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void savedWorkPathIsAFile_advancedListAndPasteGoToStartScreen() throws Exception {
        File cuts = new File(CutConfig.savedImagesPath); // also pastWorkPath
        // Removes the empty directory left by setUp so that createNewFile can put a plain file at
        // the same path.
        cuts.delete();
        cuts.getParentFile().mkdirs();
        // If the path were still a directory, createNewFile would return false and the test would
        // not cover the file case.
        assertTrue(cuts.createNewFile());
        try {
            EditGalleryActivity a = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
            next(a, StartScreen.class);
            StartScreen2 s = Robolectric.buildActivity(StartScreen2.class).setup().get();
            s.findViewById(R.id.imageViewStart2Paste).performClick();
            next(s, StartScreen.class);
        } finally {
            // Removes the file so later tests can create the directory again.
            cuts.delete();
        }
    }

    @Test
    public void startScreen2_pasteOpensGalleryThenPasteScreen_elseStartScreen() throws Exception {
        // No cuts exist yet because setUp emptied the shared folder, so the paste button falls
        // back to StartScreen.
        StartScreen2 empty = Robolectric.buildActivity(StartScreen2.class).setup().get();
        empty.findViewById(R.id.imageViewStart2Paste).performClick();
        next(empty, StartScreen.class);

        save(CutConfig.pastWorkPath, "3_cut.png", 1600000000000L);
        StartScreen2 a = Robolectric.buildActivity(StartScreen2.class).setup().get();
        a.findViewById(R.id.imageViewStart2Paste).performClick();
        Intent gallery = next(a, GalleryTabActivity.class);
        // Hands back a picked photo, as the gallery would on RESULT_OK, so StartScreen2 can go on
        // to the paste screen.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", "/x/photo.jpg"));
        Intent paste = next(a, StickerActivity.class);
        assertEquals("/x/photo.jpg", paste.getStringExtra("url"));
        // Defaults to true, so the assertion proves the extra was set to false and not just left
        // out.
        assertFalse(paste.getBooleanExtra("iscut", true));
        assertTrue(a.isFinishing());
    }
}

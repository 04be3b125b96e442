/*
 * Robolectric tests of where the main menu and start screen buttons lead. Paste and Advanced go to
 * the start screen while there is no saved cut, and also when the past-work path is a plain file;
 * after a PNG appears in the output folder they open the gallery and the edit gallery instead. Cut
 * opens the gallery picker, and its OK result with a "path" extra becomes a CutActivity intent
 * carrying that path as "url". Each check takes the next started intent from the activity's
 * shadow.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.km.cutpaste.helpview.HelpCutActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.objecterase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The cut-and-paste menu and the start screen. */
@RunWith(RobolectricTestRunner.class)
public class CutMenuTest {

    /**
     * Removes the intent from the shadow's queue, so each call returns the next started screen, or
     * null once none are left.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pasteAndAdvancedGoToStartScreenUntilACutIsSaved_helpOpensCutHelp() throws Exception {
        // Empties the past-work folder so the first clicks find no saved cuts.
        TestImages.emptyDir(CutConfig.pastWorkPath);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.buttonPaste).performClick();
        assertEquals(StartScreen.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.buttonAdvanced).performClick();
        assertEquals(StartScreen.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.buttonHelp).performClick();
        assertEquals(HelpCutActivity.class.getName(), next(a).getComponent().getClassName());

        // A blank 4 x 4 PNG named like a saved cut; after it, Paste leads to the gallery and
        // Advanced to EditGalleryActivity.
        TestImages.write(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new File(CutConfig.outputDir, "1_cut.png"));
        a.findViewById(R.id.buttonPaste).performClick();
        assertEquals(GalleryTabActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.buttonAdvanced).performClick();
        assertEquals(EditGalleryActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void pastWorkPathIsAFile_pasteAndAdvancedGoToStartScreen() throws Exception {
        File cuts = new File(CutConfig.pastWorkPath);
        TestImages.emptyDir(cuts.getPath());
        // Replaces the folder with an empty regular file; createNewFile returning true shows
        // nothing else was left at that path.
        cuts.delete();
        cuts.getParentFile().mkdirs();
        assertTrue(cuts.createNewFile());
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            a.findViewById(R.id.buttonPaste).performClick();
            assertEquals(StartScreen.class.getName(), next(a).getComponent().getClassName());
            a.findViewById(R.id.buttonAdvanced).performClick();
            assertEquals(StartScreen.class.getName(), next(a).getComponent().getClassName());
        } finally {
            // Removes the file even when an assertion fails, so later tests do not find a file
            // where the folder should be.
            cuts.delete();
        }
    }

    @Test
    public void menuCut_picksAPhotoThenOpensTheCutScreen() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.buttonCut).performClick();
        Intent gallery = next(a);
        assertEquals(GalleryTabActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is titled with the cut screen's title string.
        assertEquals(a.getString(R.string.cut_title), gallery.getStringExtra(GalleryExtras.EXTRA_TITLE));
        // Acts as the gallery returning OK with a chosen photo, which the menu passes on to the
        // cut screen.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", "/x/photo.jpg"));
        Intent cut = next(a);
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("/x/photo.jpg", cut.getStringExtra("url"));
    }

    @Test
    public void startScreenCut_picksAPhotoThenOpensTheCutScreen() {
        StartScreen s = Robolectric.buildActivity(StartScreen.class).setup().get();
        s.findViewById(R.id.buttonStartCut).performClick();
        Intent gallery = next(s);
        assertEquals(GalleryTabActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(s).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", "/x/photo.png"));
        Intent cut = next(s);
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("/x/photo.png", cut.getStringExtra("url"));
        // Only the start screen's path is checked for the "iscut" flag, and it finishes itself
        // after handing the photo on.
        assertTrue(cut.getBooleanExtra("iscut", false));
        assertTrue(s.isFinishing());
    }
}

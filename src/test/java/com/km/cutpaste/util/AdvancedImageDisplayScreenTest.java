/*
 * Robolectric tests of the result screen, with the cut written as a PNG into CutConfig.outputDir.
 * The first passes the three EditActivity path extras, checks that tapping edit forwards them
 * unchanged, then rewrites the file narrower while the screen is stopped and checks the image is
 * loaded again on return; the second passes only imgPath and checks it goes out as editimagepath.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.km.photo.objecterase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The result screen shows the cut and opens the advanced editor. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedImageDisplayScreenTest {
    /**
     * A fixed file in the app's output folder; start rewrites it, so each test begins with a 30x20
     * image.
     */
    private final File result = new File(CutConfig.outputDir, "42_cut.png");

    private Intent start() throws Exception {
        TestImages.write(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), result);
        return new Intent(RuntimeEnvironment.getApplication(), AdvancedImageDisplayScreen.class)
                .putExtra("imgPath", result.getPath());
    }

    /**
     * The width of the bitmap behind the display view tells which version of the file was loaded.
     */
    private static int shownWidth(AdvancedImageDisplayScreen s) {
        return ((BitmapDrawable) ((ImageView) s.findViewById(R.id.imageViewDisplay)).getDrawable()).getBitmap()
                .getWidth();
    }

    @Test
    public void showsTheCut_editForwardsTheCutFiles_andReloadsOnReturn() throws Exception {
        // The cropped and original paths need not exist; the test only checks they are passed on
        // as given.
        Intent i = start().putExtra(EditActivity.KEY_CROPPED_IMAGE_PATH, "/w/42_cut.png")
                .putExtra(EditActivity.KEY_ORIGINAL_PATH, "/w/42_mask.png")
                .putExtra(EditActivity.KEY_TRIMMED_IMAGE_PATH, result.getPath());
        ActivityController<AdvancedImageDisplayScreen> c = Robolectric.buildActivity(AdvancedImageDisplayScreen.class, i).setup();
        AdvancedImageDisplayScreen s = c.get();
        assertEquals(30, shownWidth(s));

        s.findViewById(R.id.imageViewEdit).performClick();
        Intent edit = shadowOf(s).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/w/42_cut.png", edit.getStringExtra(EditActivity.KEY_CROPPED_IMAGE_PATH));
        assertEquals("/w/42_mask.png", edit.getStringExtra(EditActivity.KEY_ORIGINAL_PATH));
        assertEquals(result.getPath(), edit.getStringExtra(EditActivity.KEY_TRIMMED_IMAGE_PATH));

        // Stopped before the file changes, so the 12-pixel-wide image can only appear if the
        // screen reads the file again on its way back to resumed.
        c.pause().stop();
        TestImages.write(Bitmap.createBitmap(12, 20, Bitmap.Config.ARGB_8888), result); // the editor saved
        c.restart().start().resume();
        assertEquals(12, shownWidth(s));
    }

    @Test
    public void withOnlyThePath_editOpensTheEditorOnThatFile() throws Exception {
        AdvancedImageDisplayScreen s = Robolectric.buildActivity(AdvancedImageDisplayScreen.class, start()).setup().get();
        s.findViewById(R.id.imageViewEdit).performClick();
        Intent edit = shadowOf(s).getNextStartedActivity();
        assertEquals(result.getPath(), edit.getStringExtra("editimagepath"));
        // With no cropped-path extra, the editor intent carries only the plain file path.
        assertNull(edit.getStringExtra(EditActivity.KEY_CROPPED_IMAGE_PATH));
    }
}

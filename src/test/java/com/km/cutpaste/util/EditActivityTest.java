/*
 * Robolectric tests that run EditActivity from its files to Done. setUp writes a 40 x 40 image,
 * red in its left half and blue in its right, both as the saved result and as the cache copy, plus
 * an all-green mask in the cache folder; all three share the name stem ts, which the screen uses
 * to find its cache files. The tests erase, undo and redo, apply effects, restore from the mask
 * and save, with AsyncTask work run inline so each click has taken effect once the looper is
 * idled.
 */
package com.km.cutpaste.util;

import static com.km.cutpaste.util.TestImages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.km.photo.objecterase.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 1: advanced edit from its cache files to Done. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared name stem: the result and its cache files differ only in folder and suffix.
     */
    private final String ts = "1700000000123";
    private final File result = new File(CutConfig.outputDir, ts + "_cut.png");
    private final File erased = new File(CutConfig.cacheFolder, ts + "_cut.png");
    private final File mask = new File(CutConfig.cacheFolder, ts + "_mask.png");

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask bodies on the calling thread so loads and saves finish inside each click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        write(halves(40, 40, Color.RED, Color.BLUE), erased);
        write(halves(40, 40, Color.RED, Color.BLUE), result);
        write(halves(40, 40, Color.GREEN, Color.GREEN), mask);
    }

    private EditActivity open(Intent intent) {
        EditActivity a = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Lets work posted while the image loads run before the test touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Strokes a short vertical line through image pixel (ix, 20) of the 40 x 40 image. */
    private static void erase(View v, int ix) {
        // toView maps image pixel (ix, 17) and (ix, 23) to view points for a 40 x 40 image, so the
        // stroke crosses row 20 but not row 5.
        float[] a = toView(v, 40, 40, ix, 17), b = toView(v, 40, 40, ix, 23);
        stroke(v, a[0], a[1], b[0], b[1]);
    }

    private static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so this fails on an
        // unwired button.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eraseUndoRedoEffectAndDone_returnsPath() {
        // The stored colour is set before opening, and the window background is expected to take
        // it.
        FeatureGate.setSelectedColor(app, Color.YELLOW);
        // The "editimagepath" branch with "result return" ends by setting a result instead of
        // starting a screen.
        EditActivity a = open(new Intent(app, EditActivity.class)
                .putExtra("editimagepath", result.getPath()).putExtra("result return", true));
        assertEquals(Color.YELLOW, ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor());
        EraseView v = a.findViewById(R.id.sticker);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView_adder).getVisibility());

        erase(v, 10);
        // Row 20 of column 10 is erased while row 5 of the same column keeps its red.
        assertEquals(0, Color.alpha(v.getErasedBitmap().getPixel(10, 20)));
        assertEquals(Color.RED, v.getErasedBitmap().getPixel(10, 5));
        click(a, R.id.imageView_undo);
        assertEquals(Color.RED, v.getErasedBitmap().getPixel(10, 20));
        click(a, R.id.imageView_redo);
        assertEquals(0, Color.alpha(v.getErasedBitmap().getPixel(10, 20)));

        // sepia from the menu: the first effect asks first (a mask cache exists)
        click(a, R.id.textView_effect);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textureMenuLayout).getVisibility());
        assertTrue(((LinearLayout) a.findViewById(R.id.textureLayout)).getChildAt(2).performClick());
        // Confirms the dialog that the first effect raises while the mask cache exists.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonDialogYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After an effect the restore button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.textView_adder).getVisibility());
        assertEquals(Color.rgb(18, 17, 15), v.getErasedBitmap().getPixel(30, 20)); // sepia of blue
        assertEquals(0, Color.alpha(v.getErasedBitmap().getPixel(10, 20)));      // erasure kept
        // then a horizontal flip: sepia stays, left and right swap
        assertTrue(((LinearLayout) a.findViewById(R.id.textureLayout)).getChildAt(4).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The flip maps column x to 39 - x: blue column 34 (now sepia) lands at 5, and the erased
        // column 10 lands at 29.
        assertEquals(Color.rgb(18, 17, 15), v.getErasedBitmap().getPixel(5, 5));
        assertEquals(0, Color.alpha(v.getErasedBitmap().getPixel(29, 20)));

        click(a, R.id.imageButtonIcDone);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result path is the file the screen loaded, overwritten in place at its original 40 x
        // 40 size.
        assertEquals(result.getPath(), shadowOf(a).getResultIntent().getStringExtra("path"));
        Bitmap saved = BitmapFactory.decodeFile(result.getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertEquals(Color.rgb(18, 17, 15), saved.getPixel(5, 5));
        assertEquals(0, Color.alpha(saved.getPixel(29, 20)));
        assertFalse("cache dropped after an effect", erased.exists() || mask.exists());
    }

    @Test
    public void croppedBranch_restoresFromMaskAndSavesWhereItLoaded() {
        // The cropped branch: the original-path key points at the green mask that restoring copies
        // from.
        EditActivity a = open(new Intent(app, EditActivity.class)
                .putExtra(EditActivity.KEY_CROPPED_IMAGE_PATH, new File(CutConfig.workDir, ts + "_cut.png").getPath())
                .putExtra(EditActivity.KEY_ORIGINAL_PATH, mask.getPath())
                .putExtra(EditActivity.KEY_TRIMMED_IMAGE_PATH, result.getPath()));
        EraseView v = a.findViewById(R.id.sticker);
        erase(v, 10);
        // Switches to restore mode, so the next stroke copies mask pixels back instead of erasing.
        click(a, R.id.textView_adder);
        erase(v, 30);
        click(a, R.id.imageButtonIcDone);
        assertTrue(a.isFinishing());
        // Done writes to the cache folder under the cropped file's name, where column 10 stays
        // erased, column 30 row 20 is green from the mask, and row 5 keeps the photo's blue.
        Bitmap cache = BitmapFactory.decodeFile(erased.getPath());
        assertEquals(0, Color.alpha(cache.getPixel(10, 20)));
        assertEquals(Color.GREEN, cache.getPixel(30, 20));
        assertEquals(Color.BLUE, cache.getPixel(30, 5));
    }

    @Test
    public void fullyTransparentImage_isNotSaved() throws Exception {
        // A new ARGB_8888 bitmap has every pixel fully transparent.
        File empty = write(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888),
                new File(CutConfig.outputDir, "998877.png"));
        EditActivity a = open(new Intent(app, EditActivity.class).putExtra("editimagepath", empty.getPath()));
        click(a, R.id.imageButtonIcDone);
        // The screen stays open and shows a toast instead of saving.
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.txt_empty_image_cant_be_Saved), ShadowToast.getTextOfLatestToast());
    }
}

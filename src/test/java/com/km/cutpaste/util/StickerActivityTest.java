/*
 * Exercises the paste screen, StickerActivity, on a blue 300 x 200 photo with three coloured cuts
 * whose modification times set their order. Tests tap the paste list, drag and double-tap with
 * touch events, and answer the sticker, text, gallery, cut and edit screens through fixture
 * helpers. Results are judged by the colour under the photo's centre or edges within
 * view.imageBounds. Save, cut and collage modes are checked through the files they write and the
 * toasts they show. The PasteFixtures helpers hold back and then run background work, so each test
 * settles before it asserts.
 */
package com.km.cutpaste.util;

import static com.km.cutpaste.util.PasteFixtures.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photo.objecterase.R;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Paste cuts, stickers, text and images onto a photo, and save the collage. */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
    /**
     * The blue 3:2 photo the screen opens on; the tests that build a second activity reuse its
     * path.
     */
    private File photo;
    private StickerActivity activity;
    private StickerView view;
    private LinearLayout pasteList;

    @Before
    public void setUp() throws Exception {
        // Holds background work back until settle() runs it, so the tests decide when loading
        // happens.
        deferBackgroundWork();
        File cuts = new File(CutConfig.CUT_IMAGES_PATH);
        File[] old = cuts.listFiles();
        // Clears cuts left by earlier tests; listFiles gives null when the folder does not exist
        // yet.
        if (old != null) for (File f : old) f.delete();
        // The files are created in an order different from their times (old, newest, middle), so
        // the list order can only come from the modification time.
        png(new File(cuts, "old.png"), 100, 50, Color.RED).setLastModified(1000000L);
        png(new File(cuts, "newest.png"), 100, 50, Color.GREEN).setLastModified(3000000L);
        png(new File(cuts, "middle.png"), 100, 50, Color.YELLOW).setLastModified(2000000L);
        // 300 x 200 and solid blue, so any blue read later is photo showing through and not a cut.
        photo = png(new File(Environment.getExternalStorageDirectory(), "Pictures/photo.png"), 300, 200, Color.BLUE);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class).putExtra("url", photo.getPath());
        activity = Robolectric.buildActivity(StickerActivity.class, i).setup().get();
        view = activity.findViewById(R.id.sticker);
        pasteList = activity.findViewById(R.id.containerCutImages);
        // Runs the deferred loading so the paste list is filled before any test reads it.
        settle();
    }

    private int centre() {
        // Reads the rendered colour at the centre of the photo's on-screen rectangle.
        return colourAt(view, view.imageBounds.centerX(), view.imageBounds.centerY());
    }

    private void touch(int action, long time, float x, float y) {
        // Sends a single-pointer event whose down time equals its event time; the time value is
        // what spaces the taps of a double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void paste_listsCutsNewestFirst_tapPlacesOneFitted_doubleTapAsksAndYesDeletes() {
        assertEquals(3, pasteList.getChildCount());
        String[] order = new String[3];
        // 80 dp converted to pixels with the display density, to compare with the laid-out
        // thumbnails.
        int side = Math.round(80 * activity.getResources().getDisplayMetrics().density);
        for (int k = 0; k < 3; k++) {
            // Each thumbnail's tag holds the cut's file path.
            order[k] = new File((String) pasteList.getChildAt(k).getTag()).getName();
            assertEquals(side, pasteList.getChildAt(k).getWidth()); // 80 dp squares: the photo stays in view
            assertEquals(side, pasteList.getChildAt(k).getHeight());
        }
        assertArrayEquals(new String[] {"newest.png", "middle.png", "old.png"}, order);

        // Child 2 is old.png, the red 100 x 50 cut.
        pasteList.getChildAt(2).performClick();
        Rect p = view.imageBounds;
        assertEquals(Color.RED, centre());
        // The cut is fitted to the photo's width, so red reaches 3 px inside the photo's left
        // edge.
        assertEquals(Color.RED, colourAt(view, p.left + 3, p.centerY())); // as wide as the photo
        // The cut is 2:1 and the photo 3:2, so a full-width cut is shorter than the photo and blue
        // shows near its top edge.
        assertEquals(Color.BLUE, colourAt(view, p.centerX(), p.top + 3)); // a 2:1 cut on a 3:2 photo

        touch(MotionEvent.ACTION_DOWN, 0, p.centerX(), p.centerY());
        touch(MotionEvent.ACTION_MOVE, 20, p.centerX() + 40, p.centerY());
        touch(MotionEvent.ACTION_UP, 40, p.centerX() + 40, p.centerY());
        // The drag moved the cut 40 px right, uncovering the photo at its left edge.
        assertEquals(Color.BLUE, colourAt(view, p.left + 3, p.centerY())); // dragged right

        // Two taps 100 ms apart at the same point, well after the drag, form a double tap on the
        // cut, which asks whether to delete it.
        touch(MotionEvent.ACTION_DOWN, 1000, p.centerX(), p.centerY());
        touch(MotionEvent.ACTION_UP, 1050, p.centerX(), p.centerY());
        touch(MotionEvent.ACTION_DOWN, 1150, p.centerX(), p.centerY());
        touch(MotionEvent.ACTION_UP, 1200, p.centerX(), p.centerY());
        // Lets the delete dialog be created and shown before it is looked up.
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonDialogYes).performClick();
        assertFalse(view.hasStickers());
        // With the only sticker removed, the photo shows at the centre again.
        assertEquals(Color.BLUE, centre());
    }

    @Test
    public void cutsPathIsAFile_pasteScreenOpensWithAnEmptyPasteList() throws Exception {
        File cuts = new File(CutConfig.CUT_IMAGES_PATH);
        // Empties the folder first, because delete fails on a directory that still holds files.
        for (File f : cuts.listFiles()) f.delete();
        assertTrue(cuts.delete());
        try {
            // A plain file now sits at the cuts path, so listing it gives no entries.
            assertTrue(cuts.createNewFile());
            Intent i = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class).putExtra("url", photo.getPath());
            pasteList = Robolectric.buildActivity(StickerActivity.class, i).setup().get().findViewById(R.id.containerCutImages);
            settle();
            assertEquals(0, pasteList.getChildCount());
        } finally {
            // Removes the file so later tests can create the cuts folder again.
            cuts.delete();
        }
    }

    @Test
    public void add_stickerTextCutAndImage_eachPlacedOnThePhoto() throws Exception {
        activity.findViewById(R.id.imageViewSticker).performClick();
        // Answers request 1001 as the sticker picker would, with one asset path.
        answer(activity, StickerCategoryActivity.class, 1001, new Intent().putStringArrayListExtra("StickerpathList",
                new ArrayList<>(Arrays.asList("assets://stickers/square_green.png"))));
        // The sticker asset's fill colour now covers the photo's centre.
        assertEquals(0xff43a047, centre());

        activity.findViewById(R.id.imageViewAddText).performClick();
        File text = png(new File(activity.getCacheDir(), "text.png"), 80, 20, Color.MAGENTA);
        // The text screen returns a rendered PNG; its magenta then covers the centre.
        answer(activity, TextArtLibActivity.class, 1100, new Intent().putExtra("textimgurl", text.getPath()));
        assertEquals(Color.MAGENTA, centre());

        activity.findViewById(R.id.imageViewAddCut).performClick();
        // Adding a cut first asks the gallery for a photo (request 100), then the cut screen
        // (request 20) returns the cut file.
        answer(activity, GalleryTabActivity.class, 100, new Intent().putExtra("path", photo.getPath()));
        File cut = png(new File(CutConfig.CUT_IMAGES_PATH, "new.png"), 50, 50, Color.CYAN);
        answer(activity, CutActivity.class, 20, new Intent().putExtra("path", cut.getPath()));
        assertEquals(Color.CYAN, centre());
        // Three cuts from setUp plus new.png.
        assertEquals(4, pasteList.getChildCount()); // the new cut joins the paste list

        // The same result with "open advance edit" set sends the cut to EditActivity, whose result
        // (request 30) is placed instead.
        activity.onActivityResult(20, Activity.RESULT_OK,
                new Intent().putExtra("path", cut.getPath()).putExtra("open advance edit", true));
        File edited = png(new File(activity.getCacheDir(), "edited.png"), 50, 50, Color.WHITE);
        answer(activity, EditActivity.class, 30, new Intent().putExtra("path", edited.getPath()));
        assertEquals(Color.WHITE, centre());

        activity.findViewById(R.id.imageViewOpenImage).performClick();
        File image = png(new File(activity.getCacheDir(), "image.png"), 60, 40, Color.DKGRAY);
        // Opening an image uses the same gallery request code, 100, as adding a cut, and the image
        // is still placed as a sticker.
        answer(activity, GalleryTabActivity.class, 100, new Intent().putExtra("path", image.getPath()));
        assertEquals(Color.DKGRAY, centre());
    }

    @Test
    public void save_withoutStickerAsksForOne_thenWritesTheCollageTrimmedToThePhoto() {
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        // Saving with only the photo shows a toast and writes nothing.
        assertEquals(activity.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());

        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The folder must exist for listFiles below to return an array.
        camera.mkdirs();
        // Child 0 is newest.png, the green cut.
        pasteList.getChildAt(0).performClick();
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        settle();
        File[] saved = camera.listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        Rect p = view.imageBounds;
        // The JPEG is trimmed to the photo's on-screen rectangle, not the whole view.
        assertEquals(p.width(), jpeg.getWidth());
        assertEquals(p.height(), jpeg.getHeight());
        int middle = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        int corner = jpeg.getPixel(3, 3);
        // JPEG is lossy, so the channels are checked against thresholds and not exact colours:
        // green in the middle where the cut lies.
        assertTrue(Color.green(middle) > 200 && Color.blue(middle) < 60);
        // (3, 3) lies above the full-width 2:1 cut, so the blue photo shows there.
        assertTrue(Color.blue(corner) > 200 && Color.green(corner) < 60);
        assertEquals(activity.getString(R.string.saved_on_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutMode_loopRoundTheShape_DoneSavesACutAsLargeAsThePreviewedContent() throws Exception {
        // A 600 x 400 yellow image opened in cut mode ("iscut") stands in for the shape being cut
        // out.
        File shape = png(new File(activity.getCacheDir(), "shape.png"), 600, 400, Color.YELLOW);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                .putExtra("url", shape.getPath()).putExtra("iscut", true);
        activity = Robolectric.buildActivity(StickerActivity.class, i).setup().get();
        view = activity.findViewById(R.id.sticker);
        settle();
        Rect p = view.imageBounds;
        // 37 events at 10-degree steps (k * pi / 18) trace a closed circle of radius 50 around the
        // centre: DOWN at k = 0, UP at k = 36 back at the start point.
        for (int k = 0; k <= 36; k++) {
            double a = k * Math.PI / 18;
            touch(k == 0 ? MotionEvent.ACTION_DOWN : k == 36 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    k * 10, (float) (p.centerX() + 50 * Math.cos(a)), (float) (p.centerY() + 50 * Math.sin(a)));
        }
        settle();
        Dialog preview = ShadowDialog.getLatestDialog();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imageView_cropped)).getDrawable()).getBitmap();
        // Starts inverted (left = width, right = 0), which Rect treats as empty, so the first
        // union replaces it with that pixel's bounds.
        Rect content = new Rect(shown.getWidth(), shown.getHeight(), 0, 0);
        for (int x = 0; x < shown.getWidth(); x++)
            for (int y = 0; y < shown.getHeight(); y++)
                if (shown.getPixel(x, y) != Color.TRANSPARENT) content.union(x, y, x + 1, y + 1);

        preview.findViewById(R.id.button_done).performClick();
        settle();
        // Only names made of digits and ".png" count, which leaves out any other files in the
        // folder.
        File[] cut = new File(CutConfig.CUT_IMAGES_PATH).listFiles((d, n) -> n.matches("\\d+\\.png"));
        assertEquals(1, cut.length);
        Bitmap saved = BitmapFactory.decodeFile(cut[0].getPath());
        // The saved cut is cropped to the content bounds found in the preview.
        assertEquals(content.width(), saved.getWidth());
        assertEquals(content.height(), saved.getHeight());
        assertEquals(activity.getString(R.string.txt_cut_photo_copied_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collageMode_textureMenuFromTheBar_thenPhotoAndSave() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class).putExtra("iscollage", true);
        // Collage mode opens with no photo URL; the shared fixture walks through the texture menu,
        // a photo and a save.
        textureThenPhotoThenSave(Robolectric.buildActivity(StickerActivity.class, i).setup().get());
    }
}

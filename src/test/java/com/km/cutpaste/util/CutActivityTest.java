/*
 * Robolectric tests that drive the cut screen from photo to saved files. setUp writes a 200 x 200
 * blue photo with a red square, open starts CutActivity on it and draws one frame so the view has
 * a clipping rect, and at maps photo pixels to view points through that rect, so strokes land on
 * the photo wherever it is laid out. The tests then check the files, dialogs, toasts and next
 * screens that each cut mode produces. AsyncTask bodies run inline, so the saving work has
 * finished once the main looper is idled.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.photo.objecterase.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Cutting a photo in the cut screen, and the licence screen. */
@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {
    /**
     * The PNG written by setUp, passed to the cut screen as its "url" extra.
     */
    private File photo;
    /**
     * Set by open; every helper after open relies on this field and view.
     */
    private CutActivity activity;
    private CutView view;

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask body on the calling thread as soon as it is submitted, so the saved
        // files and the next intent already exist when the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test starts with an empty output folder, so counts such as the single file in the
        // exact-cut test are not thrown off by earlier tests.
        TestImages.emptyDir(CutConfig.outputDir);
        // 200 x 200 photo: blue, with a red square over 60..140
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.RED);
        new Canvas(b).drawRect(60, 60, 140, 140, p);
        // Written under external storage, where the cut screen reads it through the intent's path.
        photo = TestImages.write(b, new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png"));
    }

    /**
     * licence may be null; the licence test passes text to make the licence button show. The frame
     * after setup gives the view its clipping rect before at() is used.
     */
    private void open(String licence) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("url", photo.getPath()).putExtra("iscut", true).putExtra("licence", licence);
        activity = Robolectric.buildActivity(CutActivity.class, i).setup().get();
        view = activity.findViewById(R.id.sticker);
        frame();
    }

    /** One frame of the cut view (lays out the photo and the outline). */
    private void frame() {
        // Draws onto an off-screen bitmap of the view's own size; the view must already be laid
        // out, since createBitmap rejects a zero width or height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** View point of photo pixel (x, y). */
    private float[] at(float x, float y) {
        Rect c = view.getClippingRect();
        // The 200f divisor is the setUp photo's size, so the mapping only holds for that photo;
        // with a clipping rect of 0,0 to 400,400, photo pixel (100, 100) becomes view point (200,
        // 200).
        return new float[] {c.left + x * c.width() / 200f, c.top + y * c.height() / 200f};
    }

    /** A stroke through the given photo pixels: down at the first, moves, up at the last. */
    private void stroke(float... xy) {
        long t = SystemClock.uptimeMillis();
        float[] v = null;
        // Reads the arguments as x, y pairs: the first pair becomes ACTION_DOWN and every later
        // one ACTION_MOVE.
        for (int i = 0; i < xy.length; i += 2) {
            v = at(xy[i], xy[i + 1]);
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, v[0], v[1]);
        }
        // The finger lifts at the last point; with no pairs at all v stays null and this throws.
        touch(MotionEvent.ACTION_UP, v[0], v[1]);
        // Runs whatever the view posted in answer to the stroke, such as the save and the start of
        // the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event gets a fresh MotionEvent whose down time and event time are the same.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Runs round the red square with a 10 pixel margin (50 to 150) and ends at (51, 51), one pixel
     * from its start, so the stroke closes itself.
     */
    private static final float[] AROUND_SQUARE = {50, 50, 150, 50, 150, 150, 50, 150, 51, 51};

    @Test
    public void smartCut_closingTheStrokeWritesTheFilesAndOpensTheResultScreen() {
        open(null);
        stroke(AROUND_SQUARE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedImageDisplayScreen.class.getName(), next.getComponent().getClassName());
        File result = new File(next.getStringExtra("imgPath"));
        File sticker = new File(next.getStringExtra(EditActivity.KEY_CROPPED_IMAGE_PATH));
        File cropped = new File(next.getStringExtra(EditActivity.KEY_ORIGINAL_PATH));
        // The full result goes to the output folder, while the sticker and the cropped copy go to
        // the work folder, which gets a .nomedia file.
        assertEquals(new File(CutConfig.outputDir), result.getParentFile());
        assertTrue(result.getName().endsWith(CutConfig.resultSuffix + ".png"));
        assertEquals(new File(CutConfig.workDir), sticker.getParentFile());
        assertTrue(cropped.getName().endsWith(CutConfig.croppedSuffix + ".png"));
        assertTrue(new File(CutConfig.workDir, ".nomedia").exists());
        assertTrue(sticker.exists() && cropped.exists());

        // The result is indexed with view coordinates from at(), so it is checked at the view's
        // size: red inside the square, fully transparent at photo pixel (20, 20).
        Bitmap cut = BitmapFactory.decodeFile(result.getPath());
        float[] inside = at(100, 100), outside = at(20, 20);
        assertEquals(Color.RED, cut.getPixel((int) inside[0], (int) inside[1]));
        assertEquals(0, Color.alpha(cut.getPixel((int) outside[0], (int) outside[1])));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exactCut_confirmationShowsTheFullResolutionCutAndDoneSavesIt() {
        open(null);
        // In exact-cut mode the closed stroke shows a confirmation dialog instead of starting the
        // next screen.
        activity.findViewById(R.id.imageButtonIcExactCut).performClick();
        stroke(AROUND_SQUARE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bitmap preview = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageView_cropped)).getDrawable())
                .getBitmap();
        // The stroke spans photo pixels 50 to 150, so the preview is about 100 wide, and its pixel
        // (50, 50) is photo pixel (100, 100), inside the red square.
        assertEquals(100, preview.getWidth(), 3); // the photo's own pixels, not the view's
        assertEquals(Color.RED, preview.getPixel(50, 50));

        dialog.findViewById(R.id.button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.txt_cut_photo_copied_successfully), ShadowToast.getTextOfLatestToast());
        // Done writes exactly one file into the output folder that setUp emptied, and starts no
        // other screen.
        assertEquals(1, new File(CutConfig.outputDir).listFiles().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void circlePastThePhotosEdges_cutsTheCircleWhereItIsDrawn() {
        open(null);
        activity.findViewById(R.id.imageButtonIcCircleCut).performClick(); // 400 px wide, centred
        // Lays out the circle outline before Save reads it.
        frame();
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap preview = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.imageView_cropped)).getDrawable()).getBitmap();
        // The circle is wider than the photo, so the preview is clipped to the photo's full 200
        // pixel width.
        assertEquals(200, preview.getWidth());
        assertEquals(Color.RED, preview.getPixel(100, 100));
        assertEquals(0, Color.alpha(preview.getPixel(2, 2))); // the circle leaves all four corners
        assertEquals(0, Color.alpha(preview.getPixel(197, 197)));
    }

    @Test
    public void tooSmallSelection_saysSoAndSavesNothing() {
        open(null);
        // Three points within 3 pixels of each other: the stroke ends near its start and closes,
        // but encloses almost nothing.
        stroke(100, 100, 103, 101, 101, 102);
        assertEquals(activity.getString(R.string.msg_select_some_Area), ShadowToast.getTextOfLatestToast());
        // Holds both when the output folder was never created and when it is empty.
        assertFalse(new File(CutConfig.outputDir).exists() && new File(CutConfig.outputDir).list().length > 0);
    }

    @Test
    public void squareFrameMovedOffThePhoto_saysTooSmallAndShowsNoDialog() {
        open(null);
        activity.findViewById(R.id.imageButtonIcSquareCut).performClick();
        frame();
        float[] c = at(100, 100);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]); // the frame's middle moves it
        // Drags the frame 1000 pixels down, far past the photo's bottom edge.
        touch(MotionEvent.ACTION_MOVE, c[0], c[1] + 1000);
        touch(MotionEvent.ACTION_UP, c[0], c[1] + 1000);
        // Photo row 220 lies below the photo's 200 rows, so this tap is off the photo.
        float[] below = at(100, 220);
        touch(MotionEvent.ACTION_DOWN, below[0], below[1]);
        touch(MotionEvent.ACTION_UP, below[0], below[1]);
        frame();
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.txt_too_small_area_to_cut), ShadowToast.getTextOfLatestToast());
        // None of the shown dialogs has a done button, so no confirmation dialog appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.button_done));
    }

    @Test
    public void magnifierSetting_showsTheLoupeWhileStroking() {
        open(null);
        float[] p = at(100, 100);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        // A frame drawn mid-stroke with the magnifier setting still off.
        Bitmap off = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(off));
        // The setting is switched on mid-stroke, and the next move is expected to bring up the
        // loupe.
        FeatureGate.setMagnifyCutEnabled(activity, true);
        touch(MotionEvent.ACTION_MOVE, p[0] + 10, p[1]);
        Bitmap on = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(on));
        // the loupe (two thirds of the screen wide) sits at the top right corner
        int r = (int) (view.getResources().getDisplayMetrics().widthPixels / 1.5f) / 2;
        // The loupe centre, 20 pixels in from the right and top edges; on a 480 pixel wide screen
        // r is 160, so the point is (width - 180, 180).
        int x = view.getWidth() - 20 - r, y = 20 + r;
        assertNotEquals(off.getPixel(x, y), on.getPixel(x, y));
    }

    @Test
    public void licenceButton_opensTheLicenceScreenWithTheText() {
        // Non-null licence text makes the licence button visible.
        open("CC BY 2.0 by someone");
        View button = activity.findViewById(R.id.imgShowLicence);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), next.getComponent().getClassName());
        // Starting the licence screen from the captured intent checks that the text reaches it
        // through the intent's extras.
        Activity licence = Robolectric.buildActivity(PhotoLicenseActivity.class, next).setup().get();
        assertEquals("CC BY 2.0 by someone", ((TextView) licence.findViewById(R.id.textViewLicense)).getText().toString());
    }
}

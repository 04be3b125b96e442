/*
 * Drives the editing flow end to end on Robolectric and checks pixels, views, toasts and files. A
 * 400 x 300 photo with known colored regions is either picked through the home screen or placed in
 * `ObjectEraseView.sourceBitmap`. It is then marked by synthetic touches mapped from photo pixels
 * to view coordinates through the view's clipping rect. Background tasks run on the calling
 * thread, and the main looper is idled after clicks and draws so that work posted to it is
 * delivered before the asserts. The helpers share the `screen` and `eraseView` set by `open`, so
 * `open` must run before any of them.
 */
package com.km.photo.objecterase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.km.photo.objecterase.view.ObjectEraseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

/** Erasing an object: pick a photo, mark the object, erase, pick a preview, save. */
@RunWith(RobolectricTestRunner.class)
public class EraseObjectTest {

    /**
     * Three distinct colors, so a sampled pixel shows which region of the photo it came from.
     */
    private static final int BLUE = Color.BLUE, RED = Color.RED, GREEN = Color.GREEN;

    /**
     * Set by `open` and read by every helper below.
     */
    private EditingScreen screen;
    private ObjectEraseView eraseView;

    /**
     * Runs before each test so AsyncTask work started by a click finishes inside that click; the
     * looper idles later deliver what the tasks post back.
     */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** 400 x 300 blue photo, a red object at (250..290, 200..240), a green square at (20..60, 20..60). */
    private static Bitmap photo() {
        // The red object and the green square are far apart, so shifting pixels over the object
        // can be told apart from damage elsewhere.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        for (int x = 250; x < 290; x++) for (int y = 200; y < 240; y++) b.setPixel(x, y, RED);
        for (int x = 20; x < 60; x++) for (int y = 20; y < 60; y++) b.setPixel(x, y, GREEN);
        return b;
    }

    /**
     * Renders one frame at the view's current size and then idles the main looper, so any result
     * posted during the frame or by earlier work is applied before the caller checks it.
     */
    private Bitmap draw() {
        Bitmap shown = Bitmap.createBitmap(eraseView.getWidth(), eraseView.getHeight(), Bitmap.Config.ARGB_8888);
        eraseView.draw(new Canvas(shown));
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /**
     * Builds a single-pointer event whose down time equals its event time, and recycles it once
     * the view has consumed it.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        eraseView.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Strokes a closed rectangle given in photo pixels. */
    private void stroke(float l, float t, float r, float b) {
        // The clip rect is the photo's area on screen, and its width over the 400 px photo width
        // gives view pixels per photo pixel. The same factor is used for y, so this assumes
        // uniform scaling. With a clip width of 800, s is 2 and photo point (240, 190) lands at
        // clip.left + 480, clip.top + 380.
        Rect clip = eraseView.getClippingRect();
        float s = clip.width() / 400f;
        // Goes down at the top-left corner, moves to the top-right, bottom-right and bottom-left
        // corners, and lifts at the bottom-left corner.
        touch(MotionEvent.ACTION_DOWN, clip.left + l * s, clip.top + t * s);
        touch(MotionEvent.ACTION_MOVE, clip.left + r * s, clip.top + t * s);
        touch(MotionEvent.ACTION_MOVE, clip.left + r * s, clip.top + b * s);
        touch(MotionEvent.ACTION_MOVE, clip.left + l * s, clip.top + b * s);
        touch(MotionEvent.ACTION_UP, clip.left + l * s, clip.top + b * s);
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private ImageView image(int id) {
        return (ImageView) screen.findViewById(id);
    }

    /**
     * `setup()` runs the activity through create, start, resume and layout. The first draw happens
     * before any touch, so the photo has been rendered when `getClippingRect` is read.
     */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(EditingScreen.class, intent).setup().get();
        eraseView = (ObjectEraseView) screen.findViewById(R.id.objectView);
        draw();
    }

    @Test
    public void pickedPhotoIsMarkedErasedPreviewedAppliedAndSavedIntoDcim() throws Exception {
        // Granting storage up front means neither picking nor saving stops at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // DCIM/Camera is the first choice for saves, and `assertTrue` on `mkdirs` proves it is
        // new, so the later listing holds only this test's file.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertTrue(camera.mkdirs());

        StarterScreen home = Robolectric.buildActivity(StarterScreen.class).setup().get();
        // Goes down the real path: the home screen starts a picker for a result, the fake picker
        // answers with the file path, and the home screen then starts the editor with an intent
        // that `open` reuses.
        home.onGallery(null);
        ShadowActivity shadowHome = shadowOf(home);
        Intent picker = shadowHome.getNextStartedActivityForResult().intent;
        shadowHome.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        Intent edit = shadowHome.getNextStartedActivity();
        assertEquals(EditingScreen.class.getName(), edit.getComponent().getClassName());
        open(edit);

        // A 60 x 60 photo-pixel mark with a 10 px margin around the red object at 250..290,
        // 200..240.
        stroke(240, 190, 300, 250);
        assertEquals(View.VISIBLE, visibility(R.id.eraseButton));
        assertEquals(View.VISIBLE, visibility(R.id.resetButton));
        // The draw after the click idles the looper, so the erase job's previews are in place
        // before the options row is checked.
        click(R.id.imageView_erase);
        draw();
        assertEquals(View.VISIBLE, visibility(R.id.linearLayout_options));
        // Each preview is sampled at its center, which is the object's center. The original still
        // shows red, and every shifted candidate shows blue.
        for (int id : new int[]{R.id.previewOriginal, R.id.previewLeft, R.id.previewRight, R.id.previewTop}) {
            Bitmap p = ((BitmapDrawable) image(id).getDrawable()).getBitmap();
            assertEquals(id == R.id.previewOriginal ? RED : BLUE, p.getPixel(p.getWidth() / 2, p.getHeight() / 2));
        }
        // 250 + 60 + 20 > 300: no room below the object
        assertEquals(R.drawable.not_available, shadowOf(image(R.id.previewBottom).getDrawable()).getCreatedFromResId());

        // Choosing a candidate writes it into the static `sourceBitmap` and reveals the save
        // button.
        click(R.id.previewLeft);
        assertEquals(View.VISIBLE, visibility(R.id.saveButton));
        draw();
        Bitmap erased = ObjectEraseView.sourceBitmap;
        // With the mark 60 px wide, a left-hand source lies 80 px away. Photo x 270 therefore
        // draws from x 190, which is blue, and not from the green square at 20..60.
        assertEquals(BLUE, erased.getPixel(270, 220));
        assertEquals(GREEN, erased.getPixel(40, 40));
        assertEquals(BLUE, erased.getPixel(100, 40)); // nothing shifted outside the mark

        // The save result, media scan and toast arrive through the main looper, hence the idle.
        click(R.id.imageView_save);
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        // Decoding with options exposes the encoded type and size. JPEG is lossy, so the color is
        // checked against thresholds rather than for equality.
        BitmapFactory.Options o = new BitmapFactory.Options();
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        int p = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o).getPixel(270, 220);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(400, o.outWidth);
        assertEquals(300, o.outHeight);
        assertTrue(Color.blue(p) > 200 && Color.red(p) < 60);
        // The media scanner must have been given exactly the file that was written.
        assertEquals(Collections.singleton(saved[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(screen.getString(R.string.saved_on_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoomTogglePansInsteadOfMarking_resetClears_markOutsidePhotoIsRefused() {
        // Setting the static bitmap directly skips the picker, and an empty intent is enough for
        // the editor to show it.
        ObjectEraseView.sourceBitmap = photo();
        open(new Intent());
        Rect clip = eraseView.getClippingRect();
        // Photo x 70 is blue, 10 px right of the green square's edge, and the y value is scaled by
        // the width factor as in `stroke`.
        int greenX = (int) (clip.left + 70 * clip.width() / 400f), greenY = (int) (clip.top + 40 * clip.width() / 400f);
        assertEquals(BLUE, draw().getPixel(greenX, greenY));

        // In zoom mode a drag pans the photo instead of drawing a mark, as the hidden erase button
        // below shows.
        click(R.id.btn_zoom_erase);
        assertFalse(eraseView.getEraseMode());
        assertEquals(R.drawable.toggle_zoom, shadowOf(image(R.id.btn_zoom_erase).getDrawable()).getCreatedFromResId());
        // A 30 px drag to the right shows green at the same screen point whenever 30 view px cover
        // more than 10 photo px, that is, for a scale below 3. At a scale of 1.2, for example, the
        // point now shows photo x 45.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 100);
        touch(MotionEvent.ACTION_UP, 130, 100);
        assertEquals(View.GONE, visibility(R.id.eraseButton));
        assertEquals(GREEN, draw().getPixel(greenX, greenY)); // the photo moved 30 px right

        // Toggling again restores erase mode and its icon, so marking works again.
        click(R.id.btn_zoom_erase);
        assertTrue(eraseView.getEraseMode());
        assertEquals(R.drawable.toggle_erase, shadowOf(image(R.id.btn_zoom_erase).getDrawable()).getCreatedFromResId());
        stroke(240, 190, 300, 250);
        // Reset hides both buttons and leaves the mark's rectangle empty.
        click(R.id.imageView_reset);
        assertEquals(View.GONE, visibility(R.id.eraseButton));
        assertEquals(View.GONE, visibility(R.id.resetButton));
        assertTrue(eraseView.getEraseRectWithoutScale().isEmpty());

        // The mark goes from y -40 to 40, past the photo's top edge. Erase then refuses with a
        // toast and shows no options.
        stroke(240, -40, 300, 40); // reaches above the photo
        click(R.id.imageView_erase);
        draw();
        assertEquals(screen.getString(R.string.please_select_area_inside_image), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.linearLayout_options));
    }
}

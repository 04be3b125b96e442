package com.km.photo.objecterase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Erasing an object: pick a photo, mark the object, erase, pick a preview, save. */
@RunWith(RobolectricTestRunner.class)
public class EraseObjectTest {

    private static final int BLUE = Color.BLUE, RED = Color.RED, GREEN = Color.GREEN;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** 400 x 300 blue photo, a red object at (250..290, 200..240), a green square at (20..60, 20..60). */
    private static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        for (int x = 250; x < 290; x++) for (int y = 200; y < 240; y++) b.setPixel(x, y, RED);
        for (int x = 20; x < 60; x++) for (int y = 20; y < 60; y++) b.setPixel(x, y, GREEN);
        return b;
    }

    private static Rect draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return ((ObjectEraseView) view).getClippingRect();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Strokes a closed rectangle given in photo pixels (photo is 400 wide). */
    private static void stroke(View v, Rect clip, float l, float t, float r, float b) {
        float s = clip.width() / 400f;
        touch(v, MotionEvent.ACTION_DOWN, clip.left + l * s, clip.top + t * s);
        touch(v, MotionEvent.ACTION_MOVE, clip.left + r * s, clip.top + t * s);
        touch(v, MotionEvent.ACTION_MOVE, clip.left + r * s, clip.top + b * s);
        touch(v, MotionEvent.ACTION_MOVE, clip.left + l * s, clip.top + b * s);
        touch(v, MotionEvent.ACTION_UP, clip.left + l * s, clip.top + b * s);
    }

    private static int resId(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickedPhotoIsMarkedErasedPreviewedAppliedAndSavedIntoDcim() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertTrue(camera.mkdirs());

        StarterScreen home = Robolectric.buildActivity(StarterScreen.class).setup().get();
        home.onGallery(null);
        ShadowActivity shadowHome = shadowOf(home);
        Intent picker = shadowHome.getNextStartedActivityForResult().intent;
        shadowHome.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        Intent edit = shadowHome.getNextStartedActivity();
        assertEquals(EditingScreen.class.getName(), edit.getComponent().getClassName());

        EditingScreen screen = Robolectric.buildActivity(EditingScreen.class, edit).setup().get();
        View eraseView = screen.findViewById(R.id.objectView);
        Rect clip = draw(eraseView);
        assertEquals(4 * clip.height(), 3 * clip.width());
        assertEquals(View.GONE, screen.findViewById(R.id.eraseButton).getVisibility());

        stroke(eraseView, clip, 240, 190, 300, 250);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.eraseButton).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resetButton).getVisibility());

        screen.findViewById(R.id.imageView_erase).performClick();
        draw(eraseView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_options).getVisibility());
        Bitmap original = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.previewOriginal)).getDrawable()).getBitmap();
        assertEquals(RED, original.getPixel(original.getWidth() / 2, original.getHeight() / 2));
        for (int id : new int[]{R.id.previewLeft, R.id.previewRight, R.id.previewTop}) {
            Bitmap p = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
            assertEquals(original.getWidth(), p.getWidth());
            assertEquals(BLUE, p.getPixel(p.getWidth() / 2, p.getHeight() / 2));
        }
        // 250 + 60 + 20 > 300: no room below the object
        assertEquals(R.drawable.not_available, resId((ImageView) screen.findViewById(R.id.previewBottom)));

        screen.findViewById(R.id.previewLeft).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saveButton).getVisibility());
        draw(eraseView);
        Bitmap erased = ObjectEraseView.sourceBitmap;
        assertEquals(BLUE, erased.getPixel(270, 220));
        assertEquals(GREEN, erased.getPixel(40, 40));
        assertEquals(BLUE, erased.getPixel(150, 220));

        ShadowToast.reset();
        screen.findViewById(R.id.imageView_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        byte[] bytes = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        assertEquals("image/jpeg", o.outMimeType);
        int p = jpeg.getPixel(270, 220);
        assertTrue(Color.blue(p) > 200 && Color.red(p) < 60);
        assertEquals(screen.getString(R.string.saved_on_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoomTogglePansInsteadOfMarking_resetClears_markOutsidePhotoIsRefused() {
        ObjectEraseView.sourceBitmap = photo();
        EditingScreen screen = Robolectric.buildActivity(EditingScreen.class).setup().get();
        ObjectEraseView eraseView = (ObjectEraseView) screen.findViewById(R.id.objectView);
        ImageView toggle = (ImageView) screen.findViewById(R.id.btn_zoom_erase);
        Rect clip = draw(eraseView);
        float s = clip.width() / 400f;

        toggle.performClick();
        assertFalse(eraseView.getEraseMode());
        assertEquals(R.drawable.toggle_zoom, resId(toggle));
        touch(eraseView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(eraseView, MotionEvent.ACTION_MOVE, 100 + 30, 100);
        touch(eraseView, MotionEvent.ACTION_UP, 100 + 30, 100);
        assertEquals(View.GONE, screen.findViewById(R.id.eraseButton).getVisibility());
        Bitmap shown = Bitmap.createBitmap(eraseView.getWidth(), eraseView.getHeight(), Bitmap.Config.ARGB_8888);
        eraseView.draw(new Canvas(shown));
        assertEquals(GREEN, shown.getPixel((int) (clip.left + 30 + 55 * s), (int) (clip.top + 40 * s)));
        touch(eraseView, MotionEvent.ACTION_DOWN, 130, 100);
        touch(eraseView, MotionEvent.ACTION_MOVE, 100, 100);
        touch(eraseView, MotionEvent.ACTION_UP, 100, 100);

        toggle.performClick();
        assertTrue(eraseView.getEraseMode());
        assertEquals(R.drawable.toggle_erase, resId(toggle));
        stroke(eraseView, clip, 240, 190, 300, 250);
        screen.findViewById(R.id.imageView_reset).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.eraseButton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.resetButton).getVisibility());
        assertTrue(eraseView.getEraseRectWithoutScale().isEmpty());

        stroke(eraseView, clip, 240, -40, 300, 40); // reaches above the photo
        screen.findViewById(R.id.imageView_erase).performClick();
        draw(eraseView);
        assertEquals(screen.getString(R.string.please_select_area_inside_image), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_options).getVisibility());
    }
}

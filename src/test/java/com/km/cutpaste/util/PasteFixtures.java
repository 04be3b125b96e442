package com.km.cutpaste.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.objecterase.R;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Image files and background work for the paste and cartoon screen tests. */
public final class PasteFixtures {
    /**
     * Static and shared by every test; deferBackgroundWork() clears it.
     */
    private static final List<Runnable> pending = new ArrayList<>();

    /** AsyncTask work waits for settle(), so a screen is laid out before its photo arrives. */
    public static void deferBackgroundWork() {
        pending.clear();
        // Tasks are queued rather than run, so they run only inside settle().
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
    }

    /** Runs the waiting background work and the main looper until neither has anything left. */
    public static void settle() {
        // A task can post to the looper, and looper work can start more tasks, so the loop repeats
        // until both are empty.
        do {
            while (!pending.isEmpty()) pending.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        } while (!pending.isEmpty());
    }

    /** settle() until the condition holds (work on other threads, e.g. the image loader). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 tries with 20 ms sleeps: at least 10 s plus settle time before failing.
        for (int i = 0; i < 500; i++) {
            settle();
            if (condition.getAsBoolean()) return;
            // Gives threads outside the looper time to finish.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Writes a w x h PNG of one colour. */
    public static File png(File f, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the colour reads back exactly.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The colour shown at (x, y) of the sticker view's picture (photo plus stickers). */
    public static int colourAt(StickerView v, int x, int y) {
        return v.getTextureBitmap().getPixel(x, y);
    }

    /** Checks the screen a started cls for a result with the code, and answers it with data. */
    public static void answer(Activity a, Class<?> cls, int requestCode, Intent data) {
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        // Always answers RESULT_OK, then runs whatever the answer starts.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, data);
        settle();
    }

    /** A finger down and up at the middle of v, dispatched to its window as a user's tap. */
    public static void tapWindowAt(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates, which the root view receives touches in.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it went down, so this is a short tap.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * A paste screen opened with "iscollage". The Texture button shows above the bottom
     * bar and opens and closes the menu, a texture changes the background, and Photo then Save
     * writes a JPEG of texture and photo.
     */
    public static void textureThenPhotoThenSave(Activity a) throws IOException {
        StickerView view = a.findViewById(R.id.sticker);
        View button = a.findViewById(R.id.imageViewTexture);
        View menu = a.findViewById(R.id.textureMenuLayout);
        ViewGroup textures = a.findViewById(R.id.textureLayout);
        // The picture must end above the bottom bar, not under it.
        assertTrue(view.getBottom() <= a.findViewById(R.id.bottombar).getTop());
        assertEquals(0xff1e3d5c, colourAt(view, 5, 5)); // the first texture, bg_main
        tapWindowAt(button);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(3, textures.getChildCount());
        tapWindowAt(textures.getChildAt(2));
        assertEquals(0xff2e5c8a, colourAt(view, 5, 5)); // bg_searchbar
        tapWindowAt(button);
        // A second tap on the button hides the menu as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, menu.getVisibility());

        a.findViewById(R.id.imageViewOpenImage).performClick();
        File photo = png(new File(a.getCacheDir(), "photo.png"), 200, 50, Color.RED);
        answer(a, GalleryTabActivity.class, 100, new Intent().putExtra("path", photo.getPath()));
        // Made before saving, so the save has a folder to write into and listFiles a directory to
        // list.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        a.findViewById(R.id.imageButtonIcSave).performClick();
        settle();
        File[] saved = camera.listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG is saved at the view's width.
        assertEquals(view.getWidth(), jpeg.getWidth());
        int middle = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        int corner = jpeg.getPixel(3, 3);
        // JPEG is lossy, so colours are checked within ranges: red photo in the middle, bluish
        // texture in the corner.
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 60);
        assertTrue(Color.blue(corner) > 110 && Color.red(corner) < 80);
    }
}

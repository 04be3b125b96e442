package com.km.cutpaste.util;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Image files and background work for the tests of issue 7 (paste and cartoon screens). */
public final class PasteFixtures {
    private static final List<Runnable> pending = new ArrayList<>();

    /** AsyncTask work waits for settle(), so a screen is laid out before its photo arrives. */
    public static void deferBackgroundWork() {
        pending.clear();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
    }

    /** Runs the waiting background work and the main looper until neither has anything left. */
    public static void settle() {
        do {
            while (!pending.isEmpty()) pending.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        } while (!pending.isEmpty());
    }

    /** settle() until the condition holds (work on other threads, e.g. the image loader). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            settle();
            if (condition.getAsBoolean()) return;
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
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The colour shown at (x, y) of the sticker view's picture (photo plus stickers). */
    public static int colourAt(StickerView v, int x, int y) {
        return v.getTextureBitmap().getPixel(x, y);
    }
}

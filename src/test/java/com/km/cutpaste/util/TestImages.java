package com.km.cutpaste.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmaps, files and touch strokes for the cut, edit and saved-image tests. */
final class TestImages {
    /** A w x h bitmap, left half one colour and right half another. */
    static Bitmap halves(int w, int h, int left, int right) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(left);
        // For an odd w, integer w / 2 gives the extra column to the right half. For example, w =
        // 21 gives 10 left and 11 right.
        c.drawRect(0, 0, w / 2, h, p);
        p.setColor(right);
        c.drawRect(w / 2, 0, w, h, p);
        return b;
    }

    static File write(Bitmap b, File f) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so decoded pixels match exactly. The quality argument is ignored
            // for PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void emptyDir(String path) {
        File[] files = new File(path).listFiles();
        // A missing folder is left as it is. Only entries directly inside are deleted.
        if (files != null) for (File f : files) f.delete();
    }

    /** Down at (x0,y0), a move to (x1,y1), up there. */
    static void stroke(View v, float x0, float y0, float x1, float y1) {
        // MotionEvent times are on the uptimeMillis clock, and each event must have the same down
        // time as the stroke's DOWN.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Screen point of image pixel (ix, iy) for an image of size w x h fitted (centred) into v. */
    static float[] toView(View v, int w, int h, float ix, float iy) {
        // The fit scale is the smaller ratio. For example, a 20 x 10 image in a 200 x 200 view
        // gives s = 10, with a 50 px band above and below.
        float s = Math.min(v.getWidth() / (float) w, v.getHeight() / (float) h);
        return new float[] {(v.getWidth() - w * s) / 2 + ix * s, (v.getHeight() - h * s) / 2 + iy * s};
    }
}

/*
 * Decodes image files at a reduced size on one background thread and posts each result to the main
 * thread, where it is set on the image view only if the view's tag still holds the same path.
 * Loads are accepted only between construction and release; after release the executor is null and
 * loadThumbnail returns at once. The context passed to the constructor is not kept.
 */
package com.km.cutpaste.util.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes small, sampled thumbnails of image files off the UI thread and shows them in image
 * views. The view's tag remembers the path it waits for, so a recycled view shows the right one.
 */
public class ThumbnailLoader {

    private final int width;
    private final int height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so decodes run one at a time in the order they were queued; release sets this to
     * null, which is how later loads know to do nothing.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public ThumbnailLoader(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void loadThumbnail(final String filePath, final ImageView imageView) {
        if (filePath == null || imageView == null || executor == null) {
            return;
        }
        // The tag is set before the work is queued, so a later call for another path on the same
        // view replaces it and the older result is dropped by the check on the main thread.
        imageView.setTag(filePath);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeSampled(filePath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode gives null and leaves whatever the view already shows.
                        if (bitmap != null && filePath.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decodeSampled(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A file that cannot be read as an image leaves the bounds at zero or below, so no pixel
        // decode is tried.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved image still covers the target on both axes; for a
        // 1000x800 file and a 200x200 target, 500x400 and 250x200 pass and 125x100 fails, so
        // sample is 4 and the decode is 250x200.
        while (options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds from the first pass does not carry over and the
        // pixels are really decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public void release() {
        if (executor != null) {
            // shutdownNow interrupts a running decode and drops queued ones; removing the
            // handler's callbacks then drops results already posted, so no view is updated after
            // release.
            executor.shutdownNow();
            executor = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
}

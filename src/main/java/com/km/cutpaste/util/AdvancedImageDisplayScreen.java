/*
 * Displays a saved image and opens the edit screen on it. onResume decodes the file again at a
 * power-of-two sample size close to the screen size. It then swaps the result into the ImageView
 * and recycles the bitmap shown before. On a failed decode it shows a toast and leaves the
 * previous image in place. onEditClick passes on the extras, and onDestroy detaches and frees the
 * shown bitmap.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.km.photo.objecterase.R;

/**
 * Shows a saved cut ("imgPath") and offers the advanced edit. The edit screen gets the cut's
 * file set (the EditActivity.KEY_* extras) when this screen was given it, otherwise the shown
 * file as "editimagepath". The image is reloaded each time the screen comes back, so an edit
 * made meanwhile shows.
 */
public class AdvancedImageDisplayScreen extends Activity {

    private String imgPath;
    private ImageView imageView;
    /**
     * The bitmap now in imageView. This screen owns it and recycles it when it is replaced or when
     * the screen is destroyed.
     */
    private Bitmap shownBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_activity_advanced_display);
        imageView = (ImageView) findViewById(R.id.imageViewDisplay);
        imgPath = getIntent().getStringExtra("imgPath");
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadImage();
    }

    private void loadImage() {
        Bitmap bitmap = null;
        if (imgPath != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            int sample = 1;
            // The sample doubles while the image, halved once more, would still cover the screen
            // in both directions. Example: 4320x7680 on a 1080x1920 screen gives 2, then 4
            // (1080x1920), and stops before 8. If the bounds cannot be read, the loop does not run
            // and the decode below returns null.
            while (options.outWidth / (sample * 2) >= metrics.widthPixels
                    && options.outHeight / (sample * 2) >= metrics.heightPixels) {
                sample *= 2;
            }
            // New options clear inJustDecodeBounds so this decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(imgPath, options);
        }
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.txt_unable_to_load_photo), Toast.LENGTH_LONG).show();
            // On failure the image shown before, if any, stays on screen.
            return;
        }
        imageView.setImageBitmap(bitmap);
        // The old bitmap is recycled only after the view holds the new one, so the view never
        // draws a recycled bitmap.
        if (shownBitmap != null) {
            shownBitmap.recycle();
        }
        shownBitmap = bitmap;
    }

    public void onEditClick(View view) {
        Intent intent = new Intent(this, EditActivity.class);
        Intent given = getIntent();
        // The cropped-image path marks a full file set; when it is present, all three paths are
        // forwarded together.
        if (given.getStringExtra(EditActivity.KEY_CROPPED_IMAGE_PATH) != null) {
            intent.putExtra(EditActivity.KEY_CROPPED_IMAGE_PATH,
                    given.getStringExtra(EditActivity.KEY_CROPPED_IMAGE_PATH));
            intent.putExtra(EditActivity.KEY_ORIGINAL_PATH, given.getStringExtra(EditActivity.KEY_ORIGINAL_PATH));
            intent.putExtra(EditActivity.KEY_TRIMMED_IMAGE_PATH,
                    given.getStringExtra(EditActivity.KEY_TRIMMED_IMAGE_PATH));
        } else {
            intent.putExtra("editimagepath", imgPath);
        }
        startActivity(intent);
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The view is detached before recycling so it cannot draw the freed bitmap.
        imageView.setImageBitmap(null);
        if (shownBitmap != null) {
            shownBitmap.recycle();
            shownBitmap = null;
        }
        super.onDestroy();
    }
}

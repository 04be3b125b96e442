/*
 * Reads an image path from the launching intent and decodes it at a power-of-two sample sized
 * against the screen's longer side, then shows it. If the path is missing or decoding fails, it
 * shows a toast and closes.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.km.photo.objecterase.R;

/**
 * Shows one saved image ("imgPath") full screen, decoded no larger than the screen needs.
 */
public class ImageDisplayScreen extends Activity {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_image_display);
		String path = getIntent().getStringExtra("imgPath");
		if (path != null) {
			// The longer screen side bounds both image sides; for example, a 1080 × 2340 screen
			// gives 2340.
			int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			bitmap = decode(path, maxSize);
		}
		if (bitmap == null) {
			Toast.makeText(this, getString(R.string.txt_failed_to_load), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.imageViewDisplay)).setImageBitmap(bitmap);
	}

	private static Bitmap decode(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving once more would still leave a side at or above maxSize,
		// so the decoded side can reach almost twice maxSize. For example, with a width of 5000
		// and maxSize 2340: 5000/2 = 2500 ≥ 2340 gives a sample of 2, then 5000/4 = 1250 stops the
		// loop, so the image decodes 2500 px wide.
		while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}

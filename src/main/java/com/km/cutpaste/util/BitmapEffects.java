package com.km.cutpaste.util;

import android.graphics.Bitmap;

/**
 * Colour effects of the advanced edit screen. Each returns a new ARGB_8888 bitmap and leaves the
 * input untouched; alpha is kept as it is, since the input is a cut-out. They run on a worker
 * thread and let OutOfMemoryError reach the caller.
 */
public class BitmapEffects {

	/** Grey by luminance (the same weights as ColorMatrix.setSaturation(0)). */
	private static final float[] BLACK_AND_WHITE = {
			0.213f, 0.715f, 0.072f, 0,
			0.213f, 0.715f, 0.072f, 0,
			0.213f, 0.715f, 0.072f, 0 };

	/** Grey tinted brown: red = grey, green = 0.95 grey, blue = 0.82 grey. */
	private static final float[] SEPIA = {
			0.213f, 0.715f, 0.072f, 0,
			0.213f * 0.95f, 0.715f * 0.95f, 0.072f * 0.95f, 0,
			0.213f * 0.82f, 0.715f * 0.82f, 0.072f * 0.82f, 0 };

	/** The classic warm, washed-out "old photo" matrix (values above 255 are clipped). */
	private static final float[] OLD_PHOTO = {
			0.393f, 0.769f, 0.189f, 0,
			0.349f, 0.686f, 0.168f, 0,
			0.272f, 0.534f, 0.131f, 0 };

	/** A contrast boost of 1.2 around mid grey. */
	private static final float[] FILTER = {
			1.2f, 0, 0, -25.6f,
			0, 1.2f, 0, -25.6f,
			0, 0, 1.2f, -25.6f };

	public static Bitmap toOldPhoto(Bitmap src) {
		return applyMatrix(src, OLD_PHOTO);
	}

	public static Bitmap toSepia(Bitmap src) {
		return applyMatrix(src, SEPIA);
	}

	public static Bitmap toBlackAndWhite(Bitmap src) {
		return applyMatrix(src, BLACK_AND_WHITE);
	}

	public static Bitmap applyFilter(Bitmap src) {
		return applyMatrix(src, FILTER);
	}

	/**
	 * Applies a 3x4 colour matrix (rows red, green, blue; last column an offset) to every pixel,
	 * row by row, keeping each pixel's alpha.
	 */
	private static Bitmap applyMatrix(Bitmap src, float[] m) {
		int width = src.getWidth();
		int height = src.getHeight();
		// Always ARGB_8888 whatever the input config, so alpha and full 8-bit channels survive.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Working one row at a time keeps the extra memory to a single row of ints.
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			src.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int c = row[x];
				int a = c >>> 24;
				// Fully transparent pixels become plain transparent black, so no colour from the
				// matrix or offset is left under zero alpha.
				if (a == 0) {
					row[x] = 0;
					continue;
				}
				int r = (c >> 16) & 0xff;
				int g = (c >> 8) & 0xff;
				int b = c & 0xff;
				// FILTER example: red 200 gives 1.2*200-25.6 = 214.4, so 214. Red 20 gives -1.6,
				// so 0. Mid grey 128 stays 128.
				int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3]);
				int ng = clamp(m[4] * r + m[5] * g + m[6] * b + m[7]);
				int nb = clamp(m[8] * r + m[9] * g + m[10] * b + m[11]);
				row[x] = (a << 24) | (nr << 16) | (ng << 8) | nb;
			}
			result.setPixels(row, 0, width, 0, y, width, 1);
		}
		return result;
	}

	private static int clamp(float v) {
		// Rounded, then clamped to 0..255: 255.6 becomes 255 and -0.4 becomes 0.
		int i = Math.round(v);
		return i < 0 ? 0 : (i > 255 ? 255 : i);
	}
}

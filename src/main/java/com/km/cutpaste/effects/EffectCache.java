package com.km.cutpaste.effects;

import android.graphics.Bitmap;

/**
 * Holds the last prepared or flipped bitmap, which the next flip or colour step of the advanced
 * edit screen takes as its input.
 */
public class EffectCache {
	/**
	 * Null after a new editing run or a return to the original image.
	 */
	public static Bitmap bitmap;
}

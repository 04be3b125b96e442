package com.km.cutpaste.util;

/**
 * Callback of EraseView: called once when the view has its size, so the screen can hand over its
 * bitmaps with setBitmaps.
 */
public interface OnLoadListener {
	void loadImages();
}

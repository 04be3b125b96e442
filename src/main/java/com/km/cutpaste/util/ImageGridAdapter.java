package com.km.cutpaste.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Grid of the saved photos (ImageListActivity): a thumbnail and the date parsed from each name,
 * laid out as the advanced edit list's grid.
 */
public class ImageGridAdapter extends GalleryAdapter {

	/**
	 * The layout handling and the thumbnail size (a third of the screen width) are exactly those
	 * of GalleryAdapter.
	 */
	public ImageGridAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
		super(context, layoutResourceId, data);
	}
}

package com.km.cutpaste.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.cutpaste.util.thumbnail.ThumbnailLoader;
import com.km.photo.objecterase.R;

import java.util.ArrayList;

/**
 * Grid of the saved photos (ImageListActivity): a thumbnail and the date parsed from each name.
 */
public class ImageGridAdapter extends ArrayAdapter<ImageItem> {
	private int layoutResourceId;
	private ThumbnailLoader thumbnailLoader;

	public ImageGridAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		int size = context.getResources().getDisplayMetrics().widthPixels / 3;
		thumbnailLoader = new ThumbnailLoader(context, size, size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		ImageItem item = getItem(position);
		((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
		thumbnailLoader.loadThumbnail(item.getImagePath(), (ImageView) row.findViewById(R.id.image));
		return row;
	}
}

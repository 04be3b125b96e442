package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads the PNG files that hold UndoHistory's states, and deletes every file it wrote
 * on clear().
 */
public class BitmapStore {
	private List<String> savedPaths = new ArrayList<String>();

	public BitmapStore(Context context) {
	}

	/** Writes bitmap as a PNG at path before returning, so a following load can read it. */
	public void save(String path, Bitmap bitmap) {
		File file = new File(path);
		File parent = file.getParentFile();
		// A failed mkdirs shows up as the IOException from FileOutputStream, which is only logged.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			// Only paths whose file could be opened are recorded, so clear() deletes only files
			// this store wrote.
			savedPaths.add(path);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fos);
		}
	}

	/** Returns the stored bitmap, or null when the file is missing or cannot be decoded. */
	public Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public void delete(String path) {
		new File(path).delete();
		// Removes one entry; deleting a file that is already gone does nothing.
		savedPaths.remove(path);
	}

	public void clear() {
		for (String path : savedPaths) {
			new File(path).delete();
		}
		savedPaths.clear();
	}
}

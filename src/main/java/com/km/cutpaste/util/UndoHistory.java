/*
 * Keeps an undo and redo history of bitmaps, saving each snapshot as a PNG file in the external
 * storage root through BitmapStore. save writes a snapshot, adds it to undoFiles and throws away
 * the redo branch. undo moves the newest undo entry onto redo and loads the entry before it; redo
 * moves one back and loads the newest entry. The last undo entry is always the state being shown.
 */
package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UndoHistory {

	private List<File> redoFiles = new ArrayList<File>();
	private List<File> undoFiles = new ArrayList<File>();
	BitmapStore store;

	public UndoHistory(Context _context) {
		store = new BitmapStore(_context);
	}

	public Bitmap undo() {
		// With a single entry nothing moves and that entry is reloaded, so the first snapshot is
		// the floor. Callers must check canUndo first, because on an empty list get(0) throws
		// IndexOutOfBoundsException.
		if (undoFiles.size() > 1) {
			redoFiles.add(undoFiles.get(undoFiles.size() - 1));
			undoFiles.remove(undoFiles.size() - 1);
			return store.loadBitmap(undoFiles.get(undoFiles.size() - 1).getPath());
		}
		else{
			return store.loadBitmap(undoFiles.get(0).getPath());
		}

	}

	public boolean canRedo() {
		return redoFiles.size() > 0;
	}

	public boolean canUndo() {
		return undoFiles.size() > 0;
	}

	/**
	 * Deletes every tracked file directly, empties both lists, and then clears the store.
	 */
	public void clear(Context context) {
		for (int i = 0; i < redoFiles.size(); i++) {
			File file = redoFiles.get(i);
			file.delete();
		}
		for (int i = 0; i < undoFiles.size(); i++) {
			File file = undoFiles.get(i);
			file.delete();
		}
		redoFiles.clear();
		undoFiles.clear();
		store.clear();
	}

	public void save(Bitmap bitmap) {
		// Files are named by System.nanoTime(), so two quick saves do not share a file.
		String filePath = Environment.getExternalStorageDirectory().toString() + File.separatorChar +System.nanoTime()+".png";
		// A new save discards the redo branch, from the list and from the disk.
		for (int i = 0; i < redoFiles.size(); i++) {
			store.delete(redoFiles.get(i).getPath());
		}
		redoFiles.clear();
		// Keep at most a few undo steps on disk
		if (undoFiles.size() > 3) {
			// With four entries the oldest file is deleted before the new one is added, so the
			// list never holds more than four.
			store.delete(undoFiles.get(0).getPath());
			undoFiles.remove(0);
		}
		store.save(filePath, bitmap);
		undoFiles.add(new File(filePath));

	}

	public Bitmap redo() {
		if (redoFiles.size() > 0) {
			undoFiles.add(redoFiles.get(redoFiles.size() - 1));
			redoFiles.remove(redoFiles.size() - 1);
		}
		// When there is nothing to redo, this reloads the current newest snapshot.
		return store.loadBitmap(undoFiles.get(undoFiles.size() - 1).getPath());
	}

}

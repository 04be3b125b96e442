package com.km.cutpaste.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.km.cutpaste.util.CutConfig;
import com.km.cutpaste.util.EditActivity;
import com.km.cutpaste.util.EraseView;

/**
 * Mirrors EffectCache.bitmap off the UI thread and shows the result in the erase view. The input
 * is never recycled, since it may be CutConfig.sourceBitmap.
 */
public class FlipTask extends AsyncTask<Void, Void, Bitmap> {
	private EraseView view;
	private EditActivity activity;
	private FlipDirection direction;
	private Bitmap source;

	public FlipTask(EraseView view, EditActivity activity, FlipDirection direction) {
		this.view = view;
		this.activity = activity;
		this.direction = direction;
		// Read once when the task is made, so a later change to EffectCache.bitmap does not affect
		// this flip.
		this.source = EffectCache.bitmap;
	}

	@Override
	protected void onPreExecute() {
		if (activity.progressDialog != null) {
			activity.progressDialog.show();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return flip(source, direction);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Dismissed even when the flip failed. On null, the view and both caches keep their
		// previous image.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		if (result != null) {
			// The result is the next flip's input, so flips stack: LEFT twice gives back the
			// original.
			EffectCache.bitmap = result;
			CutConfig.effectBitmap = result;
			view.setEffectBitmap(result);
		}
	}

	/**
	 * Returns a new mirrored copy of src, or null when src is missing or memory runs out.
	 */
	static Bitmap flip(Bitmap src, FlipDirection direction) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		Matrix m = new Matrix();
		if (direction == FlipDirection.LEFT) {
			// createBitmap moves the mirrored bounds back to the origin, so no translate is
			// needed.
			m.preScale(-1, 1);
		} else {
			m.preScale(1, -1);
		}
		try {
			// A pure mirror maps pixels one to one, so filtering is off.
			return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}

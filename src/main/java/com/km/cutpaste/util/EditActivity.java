/*
 * Hosts the screen where a cut-out image is refined before saving: the erase view works on a
 * loaded image and its mask in erase, adder and zoom modes, while a menu applies color effects and
 * flips through async tasks. onCreate picks the cached files to read from the intent, and
 * loadImages fills the view. The Done button trims transparent margins, saves two PNGs in parallel
 * and finishes only after both writes complete. Effects share the static CutConfig.effectBitmap,
 * CutConfig.sourceBitmap and EffectCache.bitmap with the flip task, and four fields record whether
 * a color effect or a flip came last, so the next choice is stacked on it.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.km.cutpaste.effects.EffectCache;
import com.km.cutpaste.effects.FlipDirection;
import com.km.cutpaste.effects.FlipTask;
import com.km.photo.objecterase.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditActivity extends Activity implements View.OnClickListener,
		OnLoadListener, OnEffectSelectListener {

	/**
	 * Fixed at true here; onCreate uses it to pick the cut instructions and to show the Done
	 * button.
	 */
	private boolean isCutMode = true;
	private EraseView eraseView;
	private ImageButton doneButton;
	private RelativeLayout infoLayout;
	private TextView infoText;
	SeekBar brushSeekBar;
	ImageView sizeImage;
	ImageView redoImage;
	ImageView undoImage;
	LinearLayout toolsLayout;
	public ProgressDialog progressDialog;
	/**
	 * erasedPath receives the full-size edited image on save, while firstCachePath and
	 * secondCachePath name the erased and mask cache files that finishEditing deletes once an
	 * effect has been used.
	 */
	private String erasedPath;
	private String maskPath;
	private String trimmedExtraPath;
	private String firstCachePath;
	private String secondCachePath;
	private TextView deleteText;
	private TextView adderText;
	private TextView zoomText;
	private TextView effectText;
	/**
	 * currentEffect holds the last flip id and previousEffect the last color effect id; -1 means
	 * none, as set when the original is restored.
	 */
	private int currentEffect;
	private int previousEffect;
	/**
	 * effectApplied is true when a color effect was the latest step and flipApplied once any flip
	 * ran; applyEffect reads both to decide what must be redone first.
	 */
	private boolean effectApplied;
	/**
	 * Set by the first applyEffect call; after that, effects no longer ask for confirmation and
	 * the cache files are deleted on finish.
	 */
	private boolean effectStarted;
	private boolean flipApplied;
	

    /**
     * Intent extra names read in onCreate: the cropped path starts the cut flow, the original path
     * only signals that a mask exists, and the trimmed path becomes the save target.
     */
    public static String KEY_ORIGINAL_PATH = "EXTRA_ORIGINAL_PATH";
    public static String KEY_CROPPED_IMAGE_PATH = "EXTRA_CROPPED_IMAGE_PATH";
    public static String KEY_TRIMMED_IMAGE_PATH = "EXTRA_TRIMMED_IMAGE_PATH";

    /**
     * Target of the trimmed save and the path handed back to the caller: the trimmed path in the
     * cut flow, the edited file itself otherwise.
     */
    protected String resultPath;

	/**
	 * Removes transparent borders from given bitmap
	 */
	private static Bitmap trimTransparentBorders(Bitmap imgSrc) {
		// Start bounds begin at the far edges and end bounds at zero, so the first opaque pixel
		// found pulls all four in; every pixel is visited, column by column.
		int startWidth = imgSrc.getWidth();
		int startHeight = imgSrc.getHeight();
		int endWidth = 0;
		int endHeight = 0;

		for (int x = 0; x < imgSrc.getWidth(); x++) {
			for (int y = 0; y < imgSrc.getHeight(); y++) {
				if (imgSrc.getPixel(x, y) != Color.TRANSPARENT) {
					if (startHeight > y) {
						startHeight = y;
					}
					if (endHeight < y) {
						endHeight = y;
					}
					if (startWidth > x) {
						startWidth = x;
					}
					if (endWidth < x) {
						endWidth = x;
					}
				}
			}
		}
		// The size spans the outer opaque indices. For example, opaque columns 2 to 5 give a crop
		// starting at x=2 with a width of 4.
		int newWidth = endWidth - startWidth + 1;
		int newHeight = endHeight - startHeight + 1;

		// With no opaque pixel the bounds never move: a 10 by 8 image gives a width of 0 - 10 + 1
		// = -9, so null is returned and the caller reports an empty image.
		if (newWidth > 0 && newHeight > 0) {
			return Bitmap.createBitmap(imgSrc, startWidth,
					startHeight, newWidth, newHeight);
		}
		return null;
	}
	/**
	 * Writes one bitmap as PNG off the UI thread; each save runs two instances, and whichever
	 * finishes second closes the dialog and ends editing.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap;
		String path;

		public SaveImageTask(Bitmap bmp, String path) {
			bitmap = bmp;
			this.path = path;
		}

		@Override
		protected Void doInBackground(Void... params) {

			saveBitmap(bitmap, path);
			return null;

		}

		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the two increments cannot race; a count of 2
			// means both the full and the trimmed file have been written.
			savedCount++;
			if (savedCount == 2) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finishEditing();
			}
		}

	}
	/**
	 * Applies one color effect to CutConfig.effectBitmap in the background and shows the result in
	 * the erase view; callers set effectBitmap to the input before starting it.
	 */
	class EffectApplyTask extends AsyncTask<Integer, Void, Bitmap> {

		protected void onPreExecute() {
			progressDialog.show();
		}

		protected Bitmap doInBackground(Integer... effectIds) {
			int effect = effectIds[0];
			// Zero is not an effect id and leaves the view unchanged.
			if (effect == 0) {
				return null;
			}
			// Each branch replaces the shared bitmap with the filtered one; an OutOfMemoryError
			// returns null, so onPostExecute keeps the image already shown.
			if(CutConfig.effectBitmap!=null){
			switch (effect) {

			case R.drawable.effect_oldphoto_normal:
				try{
				CutConfig.effectBitmap = BitmapEffects.toOldPhoto(CutConfig.effectBitmap);
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					return null;
				}
				break;

			case R.drawable.effect_sepia_normal:
				try{
				CutConfig.effectBitmap = BitmapEffects.toSepia(CutConfig.effectBitmap);
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					return null;
				}
				break;

			case R.drawable.effect_blackandwhite_normal:
				try{
				CutConfig.effectBitmap = BitmapEffects.toBlackAndWhite(CutConfig.effectBitmap);
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					return null;
				}
				break;
			case 4:
				try{
				CutConfig.effectBitmap = BitmapEffects.applyFilter(CutConfig.effectBitmap);
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					return null;
				}
				
				break;
			case 5:
				try{
				CutConfig.effectBitmap = BitmapEffects.toSepia(CutConfig.effectBitmap);
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					return null;
				}
				break;

			default:
				break;
			}
			}
			// Ids with no branch fall through and return the input unchanged, which is then shown
			// again.
			return CutConfig.effectBitmap;
		}

		protected void onPostExecute(Bitmap result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				eraseView.setEffectBitmap(CutConfig.effectBitmap);
			}
		}
	}
	/**
	 * Async task that prepares the source bitmap and then starts the chosen effect
	 */
	class EffectPrepareTask extends AsyncTask<Integer, Void, Bitmap> {

		/**
		 * effectId selects the step redone on the cached bitmap; effectToApply is then started
		 * through startEffectTask.
		 */
		int effectId;
		int effectToApply;

		public EffectPrepareTask(int effectId, int effectToApply) {
			this.effectId = effectId;
			this.effectToApply = effectToApply;
		}

		protected void onPreExecute() {
			progressDialog.show();
		}

		/**
		 * Color ids reapply that effect to EffectCache.bitmap, falling back to the source when
		 * nothing is cached; flip ids take the cached bitmap unchanged as the input for the next
		 * step.
		 */
		protected Bitmap doInBackground(Integer... effectIds) {
			if (CutConfig.sourceBitmap != null) {

				switch (effectId) {

				case R.drawable.effect_oldphoto_normal:
					try{
					CutConfig.effectBitmap = EffectCache.bitmap == null ? BitmapEffects.toOldPhoto(
							CutConfig.sourceBitmap)
							: BitmapEffects.toOldPhoto(EffectCache.bitmap);
					}catch(OutOfMemoryError e){
						e.printStackTrace();
						return null;
					}
					break;

				case R.drawable.effect_sepia_normal:
					try{
					CutConfig.effectBitmap = EffectCache.bitmap == null ? BitmapEffects.toSepia(
							CutConfig.sourceBitmap)
							: BitmapEffects.toSepia(EffectCache.bitmap);
					}catch(OutOfMemoryError e){
						e.printStackTrace();
						return null;
					}
					break;

				case R.drawable.effect_blackandwhite_normal:
					try{
					CutConfig.effectBitmap = EffectCache.bitmap == null
							|| EffectCache.bitmap.isRecycled() ? BitmapEffects.toBlackAndWhite(
							CutConfig.sourceBitmap)
							: BitmapEffects.toBlackAndWhite(EffectCache.bitmap);
					}catch(OutOfMemoryError e){
						e.printStackTrace();
						return null;
					}
					break;

				case R.drawable.effect_fliphorizontal_normal:
					CutConfig.effectBitmap = EffectCache.bitmap == null
							|| EffectCache.bitmap.isRecycled() ? CutConfig.sourceBitmap
							: EffectCache.bitmap;
					break;

				case R.drawable.effect_flipvertical_normal:
					CutConfig.effectBitmap = EffectCache.bitmap == null
							|| EffectCache.bitmap.isRecycled() ? CutConfig.sourceBitmap
							: EffectCache.bitmap;
					break;

				}
			}
			return CutConfig.effectBitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// Caches the prepared bitmap so the next step builds on it, then starts the second
			// effect; that start happens only while a progress dialog exists.
			EffectCache.bitmap = CutConfig.effectBitmap == null
					|| CutConfig.effectBitmap.isRecycled() ? CutConfig.sourceBitmap : CutConfig.effectBitmap;
					if(progressDialog!=null){
					progressDialog.dismiss();
					startEffectTask(effectToApply);
					}
		}
	}
	int savedCount = 0;


	/**
	 * Returns null when the file is missing or can't be decoded, which loadImages and onCreate
	 * treat as an absent image or mask.
	 */
	public Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Deletes any old file before writing lossless PNG; the quality value 100 has no effect for
	 * PNG. If the stream can't be opened, nothing is compressed, and the stream is closed in both
	 * cases.
	 */
	private void saveBitmap(Bitmap imageToSave, String path) {
		File file = new File(path);
		if (file != null && file.exists()) {
			file.delete();
		}
		Uri uri = Uri.fromFile(file);
		if (uri != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					imageToSave.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				
				IoUtils.close(fos);
			}

		}
	}


	/**
	 * Starts the prepare step only for the five known ids in the first argument; any other value
	 * starts nothing, so the second effect never runs.
	 */
	private void runEffectTask(int effectToApply, int effectId){
		EffectPrepareTask task;
		switch (effectToApply) {

		case R.drawable.effect_oldphoto_normal:
			task = new EffectPrepareTask(effectToApply, effectId);
			task.execute();
			break;

		case R.drawable.effect_sepia_normal:
			task = new EffectPrepareTask(effectToApply, effectId);
			task.execute();
			break;

		case R.drawable.effect_blackandwhite_normal:
			task = new EffectPrepareTask(effectToApply, effectId);
			task.execute();
			break;

		case R.drawable.effect_fliphorizontal_normal:
			task = new EffectPrepareTask(effectToApply, effectId);
			task.execute();
			break;

		case R.drawable.effect_flipvertical_normal:
			task = new EffectPrepareTask(effectToApply, effectId);
			task.execute();
			break;

		}
	}
	private void runTask(SaveImageTask task) {
		// From Honeycomb on, plain execute runs tasks one after another on a serial executor; the
		// thread pool lets the two saves overlap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	/**
	 * Stacks the chosen effect on earlier ones. Example: sepia, then a horizontal flip. Sepia runs
	 * from the source and sets effectApplied; the flip then calls runEffectTask(sepia, flip),
	 * which redoes sepia on the cached bitmap and flips that result.
	 */
	private void applyEffect(int effectId) {
		effectStarted=true;
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		adderText.setVisibility(View.GONE);

		switch (effectId) {
		// Choosing the original resets every flag, so the next effect starts again from the source
		// bitmap.
		case R.drawable.effect_orignal_normal:
			if (CutConfig.sourceBitmap != null) {
				eraseView.setEffectBitmap(CutConfig.sourceBitmap);
			}
			flipApplied =false;
			effectApplied =false;
			previousEffect =-1;
			currentEffect =-1;
			return;

		case R.drawable.effect_oldphoto_normal:
			// After a flip, currentEffect is that flip id, so the prepare step takes the cached
			// flipped bitmap and the color effect is applied to it.
			if(flipApplied){
				runEffectTask(currentEffect,effectId);
			}else{
				CutConfig.effectBitmap=CutConfig.sourceBitmap;
			startEffectTask(effectId);
			}
			break;

		case R.drawable.effect_sepia_normal:

			if(flipApplied){
				runEffectTask(currentEffect,effectId);
			}else{
				CutConfig.effectBitmap=CutConfig.sourceBitmap;
			startEffectTask(effectId);
			}
			break;

		case R.drawable.effect_blackandwhite_normal:
			if(flipApplied){
				runEffectTask(currentEffect,effectId);
			}else{
				CutConfig.effectBitmap=CutConfig.sourceBitmap;
			startEffectTask(effectId);
			}
			break;

		case R.drawable.effect_fliphorizontal_normal:

			// A color effect came last: it is redone on the cached bitmap and then flipped. The
			// early return skips the color bookkeeping at the end of the method.
			if(effectApplied){
				runEffectTask(previousEffect,effectId);
				effectApplied=false;
				flipApplied=true;
				currentEffect=effectId;
				return;
			}else if(flipApplied){
				CutConfig.effectBitmap=CutConfig.sourceBitmap;
				runEffectTask(effectId,effectId);
				effectApplied=false;
				flipApplied=true;
				currentEffect=effectId;
			}else{
				CutConfig.effectBitmap=CutConfig.sourceBitmap;
				startEffectTask(effectId);
				effectApplied=false;
				flipApplied=true;
				currentEffect=effectId;
			}
			return;

		case R.drawable.effect_flipvertical_normal:
			if(effectApplied){
				runEffectTask(previousEffect,effectId);
				effectApplied=false;
				flipApplied=true;
				currentEffect=effectId;
				return;
			}else if(flipApplied){
				CutConfig.effectBitmap=CutConfig.sourceBitmap;
				runEffectTask(effectId,effectId);
				effectApplied=false;
				flipApplied=true;
				currentEffect=effectId;
			}else{
				CutConfig.effectBitmap=CutConfig.sourceBitmap;
				startEffectTask(effectId);
				effectApplied=false;
				flipApplied=true;
				currentEffect=effectId;
			}
			return;

		default:
			Toast.makeText(getBaseContext(),
					getString(R.string.txt_effect_not_available),
					Toast.LENGTH_SHORT).show();

			return;

		}
		// Reached only by the three color cases; recording the id lets a later flip redo this
		// effect.
		effectApplied=true;
		previousEffect=effectId;

	}
	/**
	 * Warns that an effect discards the erase edits; Yes clears the view's changes and original
	 * before applying, No only closes the dialog.
	 */
	private void confirmEffect(final int effectId){
		// Create an alert to confirm applying an effect
		AlertDialog.Builder eraseWarning = new AlertDialog.Builder(this);

		LayoutInflater layoutInflater = this.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.cp_layout_dialog, null, false);

		// Setup layout
		eraseWarning.setView(view);		

		// Change text of the info text view
		TextView infoTextView = (TextView) view.findViewById(R.id.textView1);
		infoTextView.setText(getString(R.string.txt_make_sure_if_you_apply_any_effect));

		Button yesButton = (Button) view.findViewById(R.id.buttonDialogYes);
		Button noButton = (Button) view.findViewById(R.id.buttonDialogNo);

		yesButton.setText(getString(R.string.txt_ok));
		noButton.setText(getString(R.string.txt_cancel));

		// build the alert dialog
		final AlertDialog alertDialog = eraseWarning.create();
		alertDialog.show();

		// Listen for button clicks
		yesButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Pending edits are dropped before applyEffect, so the effect starts from a view
				// without them.
				eraseView.discardChanges();	
				eraseView.setOriginalBmp(null);
				applyEffect(effectId);
				alertDialog.dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	/**
	 * Color ids run EffectApplyTask on CutConfig.effectBitmap. Flips place the current effect
	 * bitmap in EffectCache.bitmap, or the source when it is absent or recycled, and hand it to a
	 * FlipTask: horizontal uses LEFT, vertical uses TOP.
	 */
	private void startEffectTask(int effectId) {

		EffectApplyTask task;

		switch (effectId) {
		case R.drawable.effect_orignal_normal:
			if (CutConfig.sourceBitmap != null) {
				eraseView.setEffectBitmap(CutConfig.sourceBitmap);
			}
			return;

		case R.drawable.effect_oldphoto_normal:
			task = new EffectApplyTask();
			task.execute(R.drawable.effect_oldphoto_normal);
			break;

		case R.drawable.effect_sepia_normal:

			task = new EffectApplyTask();
			task.execute(R.drawable.effect_sepia_normal);
			break;

		case R.drawable.effect_blackandwhite_normal:
			task = new EffectApplyTask();
			task.execute(R.drawable.effect_blackandwhite_normal);
			break;

		case R.drawable.effect_fliphorizontal_normal:

			if (CutConfig.effectBitmap == null || CutConfig.effectBitmap.isRecycled()) {
				EffectCache.bitmap = CutConfig.sourceBitmap;
				FlipTask flipTask = new FlipTask(eraseView, this,
						FlipDirection.LEFT);
				flipTask.execute();
			} else {
				EffectCache.bitmap = CutConfig.effectBitmap;
				FlipTask flipTask = new FlipTask(eraseView, this,
						FlipDirection.LEFT);
				flipTask.execute();

			}
			return;

		case R.drawable.effect_flipvertical_normal:
			if (CutConfig.effectBitmap == null || CutConfig.effectBitmap.isRecycled()) {
				EffectCache.bitmap = CutConfig.sourceBitmap;
				FlipTask flipTask = new FlipTask(eraseView, this,
						FlipDirection.TOP);
				flipTask.execute();

			} else {
				EffectCache.bitmap = CutConfig.effectBitmap;
				FlipTask flipTask = new FlipTask(eraseView, this,
						FlipDirection.TOP);
				flipTask.execute();
			}
			return;

		default:
			Toast.makeText(getBaseContext(),
					getString(R.string.txt_effect_not_available),
					Toast.LENGTH_SHORT).show();

			return;

		}

	}
	/**
	 * Called back by the erase view; bitmaps already decoded in onCreate are used at once,
	 * otherwise the cache files are decoded off the UI thread behind a loading dialog.
	 */
	@Override
	public void loadImages() {
		try{
		if (originalBitmap != null && maskBitmap != null) {
			eraseView.setBitmaps(originalBitmap, maskBitmap);
		} else {
			new AsyncTask<Void, Void, Void>(){

				LoadingDialog loadingDialog;
				@Override
				protected void onPreExecute() {
					loadingDialog = new LoadingDialog(EditActivity.this);
					loadingDialog.show(getString(R.string.txt_preparing));
				}

				@Override
				protected Void doInBackground(Void... params) {

					if (originalBitmap == null) {
						originalBitmap = loadBitmap(erasedPath);
					}
					if (maskBitmap == null) {
						maskBitmap = loadBitmap(maskPath);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					loadingDialog.dismiss();

					// Only the image is required: without a mask the adder option is hidden, and
					// without an image the screen closes with a message.
					if (originalBitmap != null) {
						eraseView.setBitmaps(originalBitmap, maskBitmap);
						adderText.setVisibility(maskBitmap != null ? View.VISIBLE: View.GONE);
					} else {
						finish();
						Toast.makeText(EditActivity.this, getString(R.string.txt_failed_to_load),Toast.LENGTH_SHORT).show();
					}
				}

			}.execute();
		}
		}catch(OutOfMemoryError e){
			// An OutOfMemoryError while setting the bitmaps frees the image so the heap can
			// recover, then the failure is reported.
			if (originalBitmap != null) {
				originalBitmap.recycle();
				originalBitmap = null;
				System.gc();
			}
			Toast.makeText(EditActivity.this, getString(R.string.txt_failed_to_load),Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Decoded image and mask handed to the erase view; either stays null when its file is missing
	 * or fails to decode.
	 */
	Bitmap originalBitmap;
	Bitmap maskBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_activity_sticker_advanced);
		eraseView = (EraseView) findViewById(R.id.sticker);
		eraseView.setLoadListener(this);
		doneButton = (ImageButton) findViewById(R.id.imageButtonIcDone);
		brushSeekBar = (SeekBar) findViewById(R.id.seekBarBrushSize);
		infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
		deleteText = (TextView) findViewById(R.id.textView_delete);
		adderText = (TextView) findViewById(R.id.textView_adder);
		zoomText = (TextView) findViewById(R.id.textView_zoom);
		effectText = (TextView) findViewById(R.id.textView_effect);
		sizeImage = (ImageView) findViewById(R.id.imageView_size);
		redoImage = (ImageView) findViewById(R.id.imageView_redo);
		undoImage = (ImageView) findViewById(R.id.imageView_undo);
		toolsLayout=(LinearLayout)findViewById(R.id.linearLayout_tools);
			if (isCutMode) {
				doneButton.setVisibility(View.VISIBLE);
				infoText.setText(getString(R.string.label_screen_2_cut_message));
			} else {
				infoText.setText(getString(R.string.label_screen_1_paste_message));
				doneButton.setVisibility(View.GONE);
			}
		// Cut flow: the cropped file name gives the stem for the cache files. Example: for x.jpg
		// the stem is x, CutConfig.cutSuffix is removed from it, and erasedSuffix plus .png are
		// appended to form the erased path.
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra(KEY_CROPPED_IMAGE_PATH) != null) {
			String parentPath = CutConfig.cacheFolder + File.separatorChar;
			String imgPath = intent.getStringExtra(KEY_CROPPED_IMAGE_PATH);
			maskPath = intent.getStringExtra(KEY_ORIGINAL_PATH);
			trimmedExtraPath = intent.getStringExtra(KEY_TRIMMED_IMAGE_PATH);
			
			if (imgPath != null) {

				File file = new File(imgPath);
				String fileName = file.getName().substring(0,
						file.getName().lastIndexOf("."))
						.replace(CutConfig.cutSuffix, "");
				firstCachePath = erasedPath = parentPath + fileName + CutConfig.erasedSuffix
						+ ".png";

				originalBitmap = loadBitmap(firstCachePath);

				// The original path only signals that a mask exists; the mask itself is read from
				// the cache folder.
				if (maskPath != null) {
					secondCachePath = parentPath + fileName + CutConfig.maskSuffix
							+ ".png";
					maskBitmap = loadBitmap(secondCachePath);
				} else {
					adderText.setVisibility(View.GONE);
				}
			} else {
				adderText.setVisibility(View.GONE);
			}
			resultPath = trimmedExtraPath;
		} else if (intent != null && intent.getStringExtra("editimagepath") != null) {
			String parentPath = CutConfig.cacheFolder + File.separatorChar;
			String filePath = intent.getStringExtra("editimagepath");
			if (filePath != null) {
				File file = new File(filePath);
				String fileName = file.getName().substring(0,
						file.getName().lastIndexOf("."))
						.replace(CutConfig.cutSuffix, "");
				erasedPath = parentPath + fileName + CutConfig.erasedSuffix
						+ ".png";
				maskPath = parentPath + fileName + CutConfig.maskSuffix
						+ ".png";
				File erasedFile = new File(erasedPath);
				File maskFile = new File(maskPath);
				if (erasedFile.exists() && maskFile.exists()) {
					originalBitmap = loadBitmap(erasedPath);
					maskBitmap = loadBitmap(maskPath);
					adderText
							.setVisibility(maskBitmap != null ? View.VISIBLE
									: View.GONE);
					secondCachePath = maskPath;
					firstCachePath = erasedPath;
				} else {
					originalBitmap = loadBitmap(filePath);
					adderText.setVisibility(View.GONE);
				}
			}
			// Saving then writes the trimmed image back over the edited file.
			resultPath = filePath;
		} else {
			// With neither extra present the screen closes, though the rest of onCreate still runs
			// after finish.
			Toast.makeText(this, getString(R.string.txt_no_cut_photo_to_edit), Toast.LENGTH_LONG).show();
			finish();
		}
		
		// Init seek bar
		brushSeekBar.setProgress(50);
		brushSeekBar.setMax(100);
		brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Brush sizes below 6 are clamped to 5: progress 3 gives 5, progress 40 gives 40.
				if (progress < 6) {
					eraseView.setBrushSize(5);
					return;
				}
				eraseView.setBrushSize(progress);
			}
		});
		if (com.b.a.a.b(getApplication())) {
			com.b.a.a.a();
		}
		// The same dialog serves effects and saving; onClick rewrites its message before a save.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.txt_please_Wait));
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.txt_apply_effect));
		EffectMenuBuilder.populate(this, (LinearLayout) findViewById(R.id.textureLayout), this,
				CutConfig.effectIcons, CutConfig.effectNames);
		
		// A stored color of 0 means none was chosen, so the transparent pattern is used instead.
		if(FeatureGate.getSelectedColor(getApplicationContext())==0)
				getWindow().getDecorView().setBackgroundResource(R.drawable.bg_transparent);
			else
				getWindow().getDecorView().setBackgroundColor(FeatureGate.getSelectedColor(getApplicationContext()));
	}
	/**
	 * Frees the view, drops stale cache files and returns the result. Once an effect has been
	 * applied, the erased and mask caches no longer match the image, so both are deleted.
	 */
	public void finishEditing() {
		eraseView.release();
		eraseView.destroyDrawingCache();
		if (com.b.a.a.b(getApplication())) {
			com.b.a.a.a();
		}
		
		if(effectStarted){
			if(secondCachePath!=null&&firstCachePath!=null){
				File secondFile=new File(secondCachePath);
			if(secondFile.exists())
				secondFile.delete();
			File file=new File(firstCachePath);
			if(file.exists())
				file.delete();
			}		
		}
				
		if(resultPath!=null&&resultPath!=""){
		if (getIntent().getBooleanExtra("result return", false)) {
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra("path",resultPath);
			// The path is returned only when the caller asked for a
			// result through the "result return" extra.
			setResult(Activity.RESULT_OK, resultIntent);
		}
		}
		finish();
	}
	
	/**
	 * Switches to adder mode: the effect menu hides, the tools row shows and only the adder icon
	 * is highlighted.
	 */
	public void onAdderClick(View v) {
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		Drawable top=getResources().getDrawable(R.drawable.btn_adder_enable);
		adderText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_erase_disable);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_zoom_disable);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_effects_disable);
		effectText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		eraseView.setZoom(false);
		eraseView.setEffectMode(false);
		eraseView.setAdderMode(true);
	}

	@Override
	public void onBackPressed() {
		if (com.b.a.a.b(getApplication())) {
			com.b.a.a.a();
		}
		super.onBackPressed();
	}
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageButtonIcDone:
			if(progressDialog==null){
				progressDialog=new ProgressDialog(this);
			}
			progressDialog.setCancelable(false);
			progressDialog.setTitle(getString(R.string.txt_please_Wait));
			progressDialog.setMessage(getString(R.string.txt_save_process_in_progress));
			progressDialog.show();
			// The full bitmap goes to erasedPath for later re-editing and the trimmed copy to
			// resultPath; both saves run at once and finishEditing waits for the second.
			Bitmap bitmap = eraseView.getErasedBitmap();
			Bitmap trimmedBitmap = trimTransparentBorders(bitmap);
			// A null trim means every pixel is transparent, so nothing is saved and the screen
			// stays open.
			if (trimmedBitmap != null) {
				SaveImageTask task1=new SaveImageTask(bitmap, erasedPath);
				SaveImageTask task2=new SaveImageTask(trimmedBitmap, resultPath);
				runTask(task1);
				runTask(task2);
			} else {
				progressDialog.dismiss();
				Toast.makeText(this,
						getString(R.string.txt_empty_image_cant_be_Saved),
						Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.imageButtonActivityStickerCloseNotification:
			// Hides the instruction banner without changing the editor state.
			infoLayout.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The view frees its own bitmaps first; originalBitmap is freed here too, since onCreate
		// or loadImages decoded it.
		eraseView.recycleBitmaps();
		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}
	@Override
	public void onEffectSelected(int effectId) {

		// Confirmation is asked only for the first effect, and only when a mask cache exists,
		// because accepting it discards the erase edits.
		if (effectStarted||secondCachePath==null) {
			applyEffect(effectId);
		}else{
			confirmEffect(effectId);
		}

	}
	/**
	 * Opens the effect menu, hides the tools row and puts the view in effect mode.
	 */
	public void onEffectClicked(View v) {
		findViewById(R.id.textureMenuLayout).setVisibility(View.VISIBLE);
		toolsLayout.setVisibility(View.INVISIBLE);
		Drawable top=getResources().getDrawable(R.drawable.btn_adder_disable);
		adderText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_erase_disable);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_zoom_disable);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_effects_enable);
		effectText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		eraseView.setEffectMode(true);
		eraseView.setZoom(false);
		eraseView.setAdderMode(false);
	}
	/**
	 * Erase mode is the state with zoom, effect and adder all turned off.
	 */
	public void onDeleteClick(View v) {
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		Drawable top=getResources().getDrawable(R.drawable.btn_adder_disable);
		adderText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_erase_enable);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_zoom_disable);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_effects_disable);
		effectText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		eraseView.setZoom(false);
		eraseView.setEffectMode(false);
		eraseView.setAdderMode(false);
	}
	/**
	 * Redo and undo both hide the size bar and turn zoom off before stepping through the view's
	 * history.
	 */
	public void onRedoClick(View v) {
		redoImage.setImageResource(R.drawable.btn_redo_normal);
		undoImage.setImageResource(R.drawable.btn_undo_selected);
		sizeImage.setImageResource(R.drawable.btn_brushsize_selected);
		brushSeekBar.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.redo();
	}
	/**
	 * Shows the brush size bar; sizes are applied by the seek bar listener set in onCreate.
	 */
	public void onSizeClick(View v) {
		redoImage.setImageResource(R.drawable.btn_redo_selected);
		sizeImage.setImageResource(R.drawable.btn_brushsize_normal);
		undoImage.setImageResource(R.drawable.btn_undo_selected);
		eraseView.setZoom(false);
		brushSeekBar.setVisibility(View.VISIBLE);
	}
	public void onUndoClick(View v) {
		redoImage.setImageResource(R.drawable.btn_redo_selected);
		undoImage.setImageResource(R.drawable.btn_undo_normal);
		sizeImage.setImageResource(R.drawable.btn_brushsize_selected);
		brushSeekBar.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.undo();
	}
	/**
	 * Zoom mode hides both the effect menu and the tools row and turns the other view modes off.
	 */
	public void onZoomClick(View v) {
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.INVISIBLE);
		Drawable top=getResources().getDrawable(R.drawable.btn_adder_disable);
		adderText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_erase_disable);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_zoom_enable);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		top=getResources().getDrawable(R.drawable.btn_effects_disable);
		effectText.setCompoundDrawablesWithIntrinsicBounds(null, top, null,null);
		eraseView.setZoom(true);
		eraseView.setEffectMode(false);
		eraseView.setAdderMode(false);
	}
}

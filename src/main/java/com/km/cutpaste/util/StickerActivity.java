/*
 * Lets the user trace a cut on a photo shown in a StickerView, preview it, and save it as a
 * transparent PNG. The same screen also builds collages of stickers. A traced area reaches
 * onCutPathReady, and showConfirmDialog then runs cutAndSave twice: once as a preview, then with
 * saving when the user confirms. cutAndSave maps the on-screen area back to full-resolution pixels
 * using the rotation field, which every decodeScaledBitmap call rewrites. Stickers from saved
 * cuts, gallery picks, sticker packs and text art are fitted into selectionRect, so the photo must
 * load first. Results from screens this one opens come back through onActivityResult, sorted by
 * request code.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.util.freecollage.model.BitmapSticker;
import com.km.cutpaste.util.freecollage.model.GestureHandler.StickerCallback;
import com.km.cutpaste.util.thumbnail.ThumbnailLoader;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photo.objecterase.R;
import com.km.photo.objecterase.utils.CollageSaveTask;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Receives the traced cut and item taps from StickerView, and texture picks from the texture menu.
 */
public class StickerActivity extends Activity implements OnClickListener,
		StickerView.OnActionListener, OnTextureSelectListener {

	private ImageView pasteButton;
	private ImageButton saveButton;
	/**
	 * Area the loaded photo fills inside the StickerView, in view pixels, set by loadImage. Every
	 * added sticker is fit-centered into it, and it stays all zeros until a photo has been loaded.
	 */
	private RectF selectionRect = new RectF();
	/**
	 * Scratch rect holding the full size of the bitmap being placed; every add-sticker path
	 * overwrites it.
	 */
	private RectF sourceRect = new RectF();
	/**
	 * Placement rect: sourceRect mapped into selectionRect, which is then passed to placeSticker.
	 */
	private RectF cropRect;

	/**
	 * Keeps a preview pass from showing the confirm dialog a second time; the close and done
	 * buttons set it back to false.
	 */
	private boolean confirmDialogShown;

	private StickerView stickerView;
	private RelativeLayout infoLayout;
	private ImageView licenceButton;
	private LinearLayout bottomLayout;
	private LinearLayout saveLayout;
	private TextView infoText;

	RelativeLayout pasteListLayout;
	private LinearLayout cutImagesContainer;
	private String savedPath;
	private String imagePath;
	private boolean isCollage;
	private String licencePath;
	private LinearLayout textureLayout;
	private View textureMenu;
	LinearLayout bottomBar;

	/**
	 * Set to 1 when cutAndSave produced a clipped bitmap and to 0 when the area was too small; the
	 * preview dialog opens only while it is nonzero.
	 */
	private int hasCutContent;
	public ThumbnailLoader thumbnailLoader;
	/**
	 * Taken from the "iscut" extra; it picks the cut-screen toolbar and decides where
	 * saveCutBitmap writes.
	 */
	private boolean isCut;

	/** {@link Point} holding width and height of the screen */
	private Point screenSize;
	private boolean isPasteListVisible = false;

	enum CutShape {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR
	}

	/**
	 * Static, so the chosen shape is shared by every instance and read by createShapePath.
	 */
	public static CutShape cutShape = CutShape.FREE_FORM;

	/**
	 * Latest clipped bitmap from cutAndSave, shown in the preview dialog. Each dialog button
	 * recycles it before the next pass replaces it.
	 */
	private Bitmap cutBitmap;
	/**
	 * Clockwise EXIF rotation in degrees (0, 90, 180 or 270) of the file last decoded by
	 * decodeScaledBitmap.
	 */
	private int rotation;

	/**
	 * Optional "cutPath" extra; once the main photo has loaded, this image is added on top as a
	 * sticker.
	 */
	private String cutPathExtra = null;

	/**
	 * Builds the outline for cutShape inside the rect's integer bounds. The heart and star are
	 * drawn and closed; the circle and square come from Path helpers; FREE_FORM gets an empty
	 * path.
	 */
	private Path createShapePath(RectF rectF) {
		int width;
		int height;
		float xPoint;
		float yPoint;
		Path path;
		Rect r;
		
		path = new Path();
		// The casts truncate toward zero, so fractional edges are dropped before any shape math.
		r = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right,
				(int) rectF.bottom);
		
		if (cutShape == CutShape.HEART) {
			// The heart is designed on a 130 by 120 grid and stretched to the rect. For a 260x240
			// rect both factors are 2, so the start point is (left+130, top+40).
			xPoint = r.width() / 130f;
			yPoint = r.height() / 120f;

			// Starts at the dip between the two lobes, at grid point (65,20), the horizontal
			// center.
			path.moveTo(r.left + 65 * xPoint, r.top + 20 * yPoint);

			// top left
			path.cubicTo(r.left + 65 * xPoint, r.top + 17 * yPoint, r.left + 60
					* xPoint, r.top + 5 * yPoint, r.left + 45 * xPoint, r.top
					+ 5 * yPoint);
			path.cubicTo(r.left + 0 * xPoint, r.top + 5 * yPoint, r.left + 0
					* xPoint, r.top + 42.5f * yPoint, r.left + 0 * xPoint, r.top
					+ 42.5f * yPoint);

			// Left side down to the bottom tip at grid (65,120); the following curves climb the
			// right side and return to the dip.
			path.cubicTo(r.left + 0 * xPoint, r.top + 80 * yPoint, r.left + 20
					* xPoint, r.top + 102 * yPoint, r.left + 65 * xPoint, r.top
					+ 120 * yPoint);

			// bottom right
			path.cubicTo(r.left + 110 * xPoint, r.top + 102 * yPoint, r.left
					+ 130 * xPoint, r.top + 80 * yPoint, r.left + 130 * xPoint,
					r.top + 42.5f * yPoint);

			path.cubicTo(r.left + 130 * xPoint, r.top + 42.5f * yPoint, r.left
					+ 130 * xPoint, r.top + 5 * yPoint, r.left + 90 * xPoint,
					r.top + 5 * yPoint);

			path.cubicTo(r.left + 75 * xPoint, r.top + 5 * yPoint, r.left + 65
					* xPoint, r.top + 17 * yPoint, r.left + 65 * xPoint, r.top
					+ 20 * yPoint);
		} else if (cutShape == CutShape.STAR) {

			width = r.width();
			height = r.height();

			// Uses the shorter side so the star fits in both directions. With min=100:
			// sideLen≈105.1, ht≈32.5, pointEdge≈105.1/2.618≈40.1, dx≈12.4, dy≈38.2.
			int min = Math.min(width, height);
			double sideLen = (min / Math.cos(Math.toRadians(18)));

			// Horizontal distance from the center line to each bottom point; for min=100 the
			// bottom points sit about 32 px either side.
			double ht = Math.tan(Math.toRadians(18)) * min;

			double pointEdge = sideLen
					/ (2 + Math.cos(Math.toRadians(72))
							+ Math.cos(Math.toRadians(72)));

			double dx = Math.cos(Math.toRadians(72)) * pointEdge;
			double dy = Math.sin(Math.toRadians(72)) * pointEdge;

			// The first point is the top tip at the horizontal center of the rect's top edge.
			int topX = r.left + width / 2;
			int topY = r.top;

			float mx = topX;
			float my = topY;
			path.moveTo(mx, my);

			// The lines cross between points (top, bottom right, left arm, right arm, bottom left,
			// top), which gives a five-point star. For min=100 the arms are about 50 px either
			// side of center and 38 px down.
			mx = (int) (topX + ht);
			my = (int) (topY + min);
			path.lineTo(mx, my);

			mx = (int) (topX - dx - dy);
			my = (int) (topY + dy);
			path.lineTo(mx, my);

			mx = (int) (topX + dx + dy);
			my = (int) (topY + dy);
			path.lineTo(mx, my);

			mx = (int) (topX - ht);
			my = (int) (topY + min);
			
			path.lineTo(mx, my);

			mx = topX;
			my = topY;
			path.lineTo(mx, my);
		} else if (cutShape == CutShape.CIRCLE) {
			width = r.width();
			height = r.height();
			// The radius comes from the width alone, so a 100x60 rect gives a radius-50 circle
			// centered in the rect.
			path.addCircle(r.left + width / 2f, r.top + height / 2f, width / 2f, Path.Direction.CW);
			return path;
		} else if (cutShape == CutShape.SQUARE) {
			path.addRect(new RectF(r), Path.Direction.CW);
			return path;
		} else {
			return path;
		}
		// Only the heart and star reach this point; the other shapes returned above.
		path.close();
		return path;
	}

	/**
	 * Uses Display.getSize and falls back to the older getWidth/getHeight when that method is
	 * missing at runtime.
	 */
	@SuppressLint("NewApi")
	@Deprecated
	private static Point getScreenSize(Display display) {

		Point size = new Point();
		try {
			display.getSize(size);
		} catch (NoSuchMethodError e) { // Older device
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	/**
	 * Maps a rect from displayed (EXIF-rotated) image coordinates back to the stored, unrotated
	 * image. width and height are the displayed size. For 90 with displayed width 300,
	 * (10,20,60,50) becomes (20,240,50,290). Any other angle returns the rect unchanged.
	 */
	private RectF rotateRect(RectF rectF, int rotation, int width, int height) {

		if (rotation == 0) {
			return rectF;
		} else if (rotation == 90) {
			return new RectF(rectF.top, width - rectF.right, rectF.top
					+ rectF.height(), width - rectF.right + rectF.width());
		} else if (rotation == 180) {
			return new RectF(width - rectF.right, height - rectF.bottom, width
					- rectF.left, height - rectF.top);
		} else if (rotation == 270) {
			return new RectF(height - rectF.bottom, rectF.left, height
					- rectF.top, rectF.right);
		}
		return rectF;
	}

	/**
	 * Writes a PNG under the external storage root plus the image_path string resource. PNG is
	 * lossless, so the quality value has no effect. Returns null if the bitmap was already
	 * recycled.
	 */
	private File saveBitmapToFile(Bitmap bitmap) throws FileNotFoundException {
		String path = Environment.getExternalStorageDirectory().toString()
				+ getString(R.string.image_path) + createFileName();
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		if (bitmap.isRecycled()) {
			return null;
		}

		bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * The name has one-second resolution, so two saves in the same second share a name, and
	 * FileOutputStream overwrites the earlier file.
	 */
	public static String createFileName() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		return f.format(new Date()) + ".png";
	}

	/**
	 * Runs a preview cut without saving, then shows the result. Done cuts again with saving and
	 * finishes; advanced cuts again, saves, and opens the editor or returns to the caller; close
	 * discards the preview and keeps the screen open.
	 */
	private void showConfirmDialog(final RectF area, final Path path) {

		final Dialog confirmDialog = new Dialog(this);

		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Not cancelable, so the dialog only leaves through one of its three buttons.
		confirmDialog.setCancelable(false);
		confirmDialog.setContentView(R.layout.cp_layout_dialog_confirmation);

		final ImageView yesButton = (ImageView) confirmDialog
				.findViewById(R.id.button_done);
		final ImageView closeButton = (ImageView) confirmDialog
				.findViewById(R.id.button_close);
		final ImageView croppedView = (ImageView) confirmDialog
				.findViewById(R.id.imageView_cropped);
		final ImageView buttonAdavanced = (ImageView) confirmDialog
				.findViewById(R.id.button_adavanced);

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.txt_processing));
		progressDialog.setCancelable(false);

		// Local task whose base version does the preview pass. Each button subclasses it
		// anonymously and overrides all three steps, so the base dialog-showing logic runs only on
		// the first pass.
		class CutTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					cutAndSave(area, path, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				// If the area was too small, cutAndSave has already shown a toast and set
				// hasCutContent to 0, so no dialog appears.
				if (hasCutContent != 0 && !confirmDialogShown) {
					confirmDialog.show();
					confirmDialogShown = true;
				}
				croppedView.setImageBitmap(cutBitmap);
				// The listeners are attached after each preview and capture this call's area and
				// path for the saving pass.
				yesButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Frees the preview bitmap; the saving pass assigns a new one to
						// cutBitmap.
						if (cutBitmap != null) {
							cutBitmap.recycle();
							cutBitmap = null;
						}

						final ProgressDialog progressDialog = new ProgressDialog(
								StickerActivity.this);
						progressDialog
								.setMessage(StickerActivity.this
										.getString(R.string.txt_processing));
						progressDialog.setCancelable(false);
						final CutTask task = new CutTask() {

							@Override
							protected void onPostExecute(String result) {
								progressDialog.dismiss();
								confirmDialogShown = false;
								if (com.b.a.a.b(getApplication())) {
									com.b.a.a.a();
								}
								// Hands savedPath back only when the caller asked for a result
								// with "result return"; either way the screen closes.
								Intent intent = getIntent();
								if (intent.getBooleanExtra("result return",
										false)) {
									setResultPath(savedPath, false);
								}

								finish();
							}

							@Override
							protected void onPreExecute() {
								confirmDialog.dismiss();
								progressDialog.show();
							}

							@Override
							protected String doInBackground(String... params) {
								try {
									cutAndSave(area, path, true);
								} catch (IOException e) {
									e.printStackTrace();
								}
								return null;
							}

						};
						task.execute();
					}
				});
				closeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (cutBitmap != null) {
							cutBitmap.recycle();
							cutBitmap = null;
						}

						// No finish here, so the user can trace another cut on the same photo.
						stickerView.resetCut();
						confirmDialog.dismiss();
						confirmDialogShown = false;
					}
				});
				buttonAdavanced.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (cutBitmap != null) {
							cutBitmap.recycle();
							cutBitmap = null;
						}

						final ProgressDialog progressDialog = new ProgressDialog(
								StickerActivity.this);
						progressDialog
								.setMessage(StickerActivity.this
										.getString(R.string.txt_processing));
						progressDialog.setCancelable(false);
						final CutTask task = new CutTask() {

							@Override
							protected void onPostExecute(String result) {
								progressDialog.dismiss();

								// A caller that wants a result gets the path with the advanced
								// flag set and opens the editor itself; otherwise the editor is
								// started from here.
								Intent intent = getIntent();
								if (intent.getBooleanExtra("result return",
										false)) {
									setResultPath(savedPath, true);
								} else {

									Intent advanceIntent = new Intent(
											StickerActivity.this,
											EditActivity.class);
									advanceIntent
											.putExtra("editimagepath", savedPath);
									startActivity(advanceIntent);
								}
								finish();
							}

							@Override
							protected void onPreExecute() {
								confirmDialog.dismiss();
								progressDialog.show();
							}

							@Override
							protected String doInBackground(String... params) {
								try {
									cutAndSave(area, path, true);
								} catch (IOException e) {
									e.printStackTrace();
								}
								return null;
							}

						};
						task.execute();

					}
				});

				super.onPostExecute(result);
			}

		}

		new CutTask().execute();
	}

	/**
	 * Cuts the traced area out of the full-resolution file. Example: a 4000x3000 file shown 1000
	 * px wide gives multiplier 4. A relative area (100,50,300,250) maps to pixels
	 * (400,200,1200,1000). Because the file is at least 2000 px, inSampleSize is 2 and the decoded
	 * region is 400x400. The path is scaled by 4/2=2 to match.
	 */
	private void cutAndSave(final RectF area, Path path, boolean save)
			throws IOException {

		File file = new File(imagePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only outWidth and outHeight; no pixels are decoded.
		BitmapFactory.decodeFile(imagePath, options);

		FileInputStream regionStream = new FileInputStream(file);
		BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
				regionStream, false);
		IoUtils.closeQuietly(regionStream);

		float multiplier;

		RectF actualCutArea = new RectF(area);

		// Makes the area relative to the top-left corner of the displayed image.
		actualCutArea.offset(-stickerView.imageBounds.left, -stickerView.imageBounds.top);
		boolean rotated = false;
		if (rotation == 270 || rotation == 90) {
			rotated = true;
		}

		Path actualPath = new Path(path);
		// The decoded region starts at the area's corner, so the path is moved to that origin.
		actualPath.offset(-area.left, -area.top);

		// At 90 or 270 degrees, the file's width lies along the displayed height, so the scale is
		// taken from that side.
		if (rotated) {
			multiplier = options.outWidth / (float) (stickerView.imageBounds.height());
		} else {
			multiplier = options.outWidth / (float) (stickerView.imageBounds.width());
		}

		RectF rotateRect = rotateRect(actualCutArea, rotation,
				stickerView.imageBounds.width(), stickerView.imageBounds.height());
		Matrix m = new Matrix();
		m.postScale(multiplier, multiplier);

		RectF bmpRect = new RectF();
		m.mapRect(bmpRect, new RectF(rotateRect));
		Rect r = new Rect();
		// roundOut rounds outward so the region covers every partly selected pixel.
		bmpRect.roundOut(r);

		// Clamps the region to the file, because the traced area can extend past the photo's
		// edges.
		int left = r.left > 0 ? r.left : 0;
		int top = r.top > 0 ? r.top : 0;
		int right = r.right <= options.outWidth ? r.right : options.outWidth;
		int bottom = r.bottom <= options.outHeight ? r.bottom
				: options.outHeight;
		r.set(left, top, right, bottom);
		Runnable runnable = null;
		// Clamping can leave an empty region; that case falls to the too-small toast and clears
		// cutBitmap.
		if (r.width() > 0 && r.height() > 0) {
			float mul = 1;
			options.inJustDecodeBounds = false;
			// For files of 2000 px or more on either side, each side is halved, and mul records
			// this so the path scale still matches the decoded pixels.
			if (options.outWidth >= 2000 || options.outHeight >= 2000) {
				options.inSampleSize = 2;
				mul = 2;
			}

			Bitmap regionBitmap = decoder.decodeRegion(r, options);
			decoder.recycle();
			m.reset();
			// m is reused to turn the region to its on-screen orientation so it lines up with the
			// traced path.
			m.postRotate(rotation);

			if (regionBitmap != null && regionBitmap.getWidth() > 0
					&& regionBitmap.getHeight() > 0) {
				regionBitmap = Bitmap.createBitmap(regionBitmap, 0, 0,
						regionBitmap.getWidth(), regionBitmap.getHeight(), m,
						true);

				// A new ARGB_8888 bitmap starts fully transparent, so everything outside the clip
				// stays transparent; cropToContent relies on that.
				Bitmap finalBitmap = Bitmap.createBitmap(
						regionBitmap.getWidth(), regionBitmap.getHeight(),
						Bitmap.Config.ARGB_8888);
				Matrix matrix = new Matrix();
				matrix.setScale(multiplier / mul, multiplier / mul);
				actualPath.transform(matrix);

				Canvas canvas = new Canvas(finalBitmap);
				Paint paint = new Paint();

				canvas.save();
				// Only pixels inside the scaled path are copied; restore removes the clip again.
				canvas.clipPath(actualPath);
				canvas.drawBitmap(regionBitmap, 0, 0, paint);
				canvas.restore();

				hasCutContent = 1;
				cutBitmap = finalBitmap;

				// The preview pass stops here. Only the confirm and advanced buttons run the cut
				// again with save set, and only that run writes a file.
				if (!save) {
					return;
				}

				// Runs on the background thread, so trimming and writing happen off the UI thread.
				saveCutBitmap(finalBitmap);
			} else {
				// A failed region decode returns without a toast and leaves hasCutContent and
				// cutBitmap as they were.
				return;
			}

			// This method runs in doInBackground, so the toasts are posted to the UI thread. The
			// success toast appears only on the saving pass, while the too-small toast can appear
			// on either pass.
			runnable = new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							StickerActivity.this,
							StickerActivity.this
									.getString(R.string.txt_cut_photo_copied_successfully),
							Toast.LENGTH_LONG).show();
				}
			};
		} else {
			cutBitmap = null;
			hasCutContent = 0;

			runnable = new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							StickerActivity.this,
							StickerActivity.this
									.getString(R.string.txt_too_small_area_to_cut),
							Toast.LENGTH_LONG).show();
				}
			};
		}

		runOnUiThread(runnable);

	}

	/**
	 * Decodes the photo in the background, shows it, and works out selectionRect from the view's
	 * current size. The image is fitted to the view width first, or to the height if it would be
	 * too tall. Example: a 2000x1000 image in a 1080x1500 view gives (0,480,1080,1020). A
	 * 1000x2000 image gives (165,0,915,1500).
	 */
	private void loadImage(final String path) {

		class DecodeTask extends AsyncTask<String, Void, Bitmap> {

			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(StickerActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
						.setMessage(StickerActivity.this
								.getString(R.string.txt_loading));
				progressDialog.show();
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					return decodeScaledBitmap(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				progressDialog.dismiss();
				if (result != null) {
					stickerView.setBitmap(result);
					stickerView.invalidate();

					float aspectRatio = result.getWidth() * 1.0f
							/ result.getHeight();
					// displayed bitmap height and width
					float currentHeight = stickerView.getWidth()
							/ aspectRatio;
					float currentWidth = stickerView.getWidth();
					RectF bounds = new RectF();
					bounds.top = (stickerView.getHeight() - currentHeight) / 2f;
					bounds.bottom = (stickerView.getHeight() - currentHeight) / 2f;
					if (currentHeight > stickerView.getHeight()) {
						currentHeight = stickerView.getHeight();
						currentWidth = stickerView.getHeight()
								* aspectRatio;
						bounds.left = (stickerView.getWidth() - currentWidth) / 2f;
						bounds.right = (stickerView.getWidth() - currentWidth) / 2f;
						bounds.top = 0;
						bounds.bottom = 0;
					}

					selectionRect.set(bounds.left, bounds.top, bounds.left
							+ currentWidth, bounds.top + currentHeight);

					// check if cut image then add to stickerView
					if (cutPathExtra != null) {
						// When a cut image was passed in, the paste list is hidden and the cut
						// goes straight onto the photo.
						pasteListLayout.setVisibility(View.GONE);
						try {
							// This decode also rewrites the rotation field with the cut file's
							// orientation.
							Bitmap bitmap = decodeScaledBitmap(cutPathExtra);
							BitmapSticker bitmapSticker = new BitmapSticker(
									bitmap, getResources());
							stickerView.addSticker(bitmapSticker);
							sourceRect = new RectF(0, 0, bitmap.getWidth(),
									bitmap.getHeight());
							Matrix m = new Matrix();
							// CENTER scales uniformly so the whole sticker fits and is centered. A
							// 400x400 bitmap placed in (0,480,1080,1020) is scaled 1.35 and lands
							// at (270,480,810,1020).
							m.setRectToRect(sourceRect, selectionRect,
									Matrix.ScaleToFit.CENTER);

							cropRect = new RectF(sourceRect);
							m.mapRect(cropRect);

							stickerView.placeSticker(getBaseContext(), false, cropRect);
							stickerView.invalidate();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}

				} else {
					// A failed decode closes the screen, because nothing can be cut or placed
					// without the photo.
					Toast.makeText(
							StickerActivity.this,
							"Unable to load the Photo. Please try another photo.",
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
		new DecodeTask().execute(path);
	}

	/**
	 * Sets RESULT_OK with the path and advanced flag only when the caller asked for a result. A
	 * null path sets nothing.
	 */
	private void setResultPath(final String path, boolean isAdavance) {
		if (path == null || path == "") {
			return;
		}
		Intent callerIntent = getIntent();
		Intent intent = new Intent();
		if (callerIntent.getBooleanExtra("result return", false)) {
			intent.putExtra("path", path);
			intent.putExtra("open advance edit", isAdavance);
			setResult(Activity.RESULT_OK, intent);
		}
	}

	/**
	 * Shows the paste list
	 * 
	 * @param result
	 */
	private void showPasteItems(ArrayList<CutImageItem> result) {
		// Appends one row per saved cut, so callers clear the container first. Each row's id is
		// its list index and its tag is the file path. Tapping a row loads the image at screen
		// size and places it as a sticker.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int index = 0; index < result.size(); index++) {

			RelativeLayout relativeLayoutPasteItem = (RelativeLayout) inflater
					.inflate(R.layout.cp_layout_paste_item, null);
			relativeLayoutPasteItem.setId(index);
			relativeLayoutPasteItem.setTag(result.get(index).getPath());

			relativeLayoutPasteItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					PasteBitmapLoader pasteBitmapLoader = new PasteBitmapLoader(
							StickerActivity.this, screenSize.x,
							screenSize.y);
					pasteListLayout.setVisibility(View.GONE);
					isPasteListVisible = false;

					// The path is read from the tag at click time; an empty tag is ignored.
					String path = (String) v.getTag();
					if (!TextUtils.isEmpty(path)) {
						Bitmap bitmap = pasteBitmapLoader
								.loadBitmap(path, true);
						if (bitmap != null) {
							BitmapSticker bitmapSticker = new BitmapSticker(
									bitmap, getResources());
							stickerView.addSticker(bitmapSticker);
							sourceRect = new RectF(0, 0, bitmap.getWidth(),
									bitmap.getHeight());
							Matrix m = new Matrix();
							m.setRectToRect(sourceRect, selectionRect,
									Matrix.ScaleToFit.CENTER);

							cropRect = new RectF(sourceRect);
							m.mapRect(cropRect);

							stickerView.placeSticker(getBaseContext(), false, cropRect);
							stickerView.invalidate();
						}
					}
				}

			});

			ImageView imageViewCategoryIcon = (ImageView) relativeLayoutPasteItem
					.findViewById(R.id.imageViewCategoryIcon);
			// The 150x150 thumbnail comes from the loader created in initViews.
			thumbnailLoader.loadThumbnail(result.get(index).getPath(),
					imageViewCategoryIcon);
			cutImagesContainer.addView(relativeLayoutPasteItem);
		}
	}

	/**
	 * Scales the points received from internal cropping view according to the
	 * cropping actual image width and height.
	 * 
	 * @param points
	 */
	private void scalePoints(List<Point> points) {

		// Converts view points to bitmap pixels in place. The view area is taken as the screen
		// minus equal display margins on both sides. Example: a 1080x1920 screen with top margin
		// 420 and a 1000x1000 bitmap maps (540,960) to (500,500).
		for (Point pt : points) {
			Bitmap bitmap = stickerView.getBitmap();
			float screenWidth = screenSize.x;
			float screenHeight = screenSize.y;

			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			int imageViewHeight = (int) (screenHeight - 2 * stickerView.displayBounds.top);
			int imageViewWidth = (int) (screenWidth - 2 * stickerView.displayBounds.left);

			float actualPointX = pt.x - stickerView.displayBounds.left;
			float actualPointY = pt.y - stickerView.displayBounds.top;
			// The int casts truncate, so scaled points round toward zero.
			pt.x = (int) (actualPointX * (width * 1.0f / imageViewWidth));
			pt.y = (int) (actualPointY * (height * 1.0f / imageViewHeight));
		}
	}

	/**
	 * Decodes a bitmap from the given path, downsampled to the screen size and
	 * rotated by its EXIF orientation.
	 * 
	 * @param filePath
	 *            - Image path
	 * @return decoded {@link Bitmap}
	 * @throws FileNotFoundException
	 */
	private Bitmap decodeScaledBitmap(String filePath)
			throws FileNotFoundException {
		// The target size is the display's shorter side. Halving continues while both halves still
		// reach it. A 4000x3000 file on a 1080x1920 display stops at sample size 2 and decodes to
		// 2000x1500. The result is then turned by the EXIF rotation, and the unrotated copy is
		// recycled.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		File file = new File(filePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream boundsStream = new FileInputStream(file);
		BitmapFactory.decodeStream(boundsStream, null, options);
		IoUtils.closeQuietly(boundsStream);

		// Reset first, so missing EXIF data, an unknown orientation or a read error all leave 0.
		rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation = 180;

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270;
			}
		} catch (IOException e1) {
		}

		if (width < height)
			height = width;

		int wd = options.outWidth;
		int hd = options.outHeight;

		int shrink = 1;
		while (wd / 2 >= height && hd / 2 >= height) {
			wd /= 2;
			hd /= 2;
			shrink *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = shrink;

		FileInputStream pixelStream = new FileInputStream(file);
		Bitmap scaledBitmap = BitmapFactory.decodeStream(pixelStream, null, options);
		IoUtils.closeQuietly(pixelStream);
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
					scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
					true);

			scaledBitmap.recycle();
			scaledBitmap = rotatedBitmap;
		}

		return scaledBitmap;
	}

	/**
	 * Must run after setContentView, since every view is looked up in that layout.
	 */
	private void initViews() {
		screenSize = getScreenSize(((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay());

		thumbnailLoader = new ThumbnailLoader(this, 150, 150);

		stickerView = (StickerView) findViewById(R.id.sticker);
		licenceButton = (ImageView) findViewById(R.id.imgShowLicence);
		textureMenu = findViewById(R.id.textureMenuLayout);
		textureLayout = (LinearLayout) textureMenu
				.findViewById(R.id.textureLayout);
		bottomBar = (LinearLayout) findViewById(R.id.bottombar);
		saveLayout = (LinearLayout) findViewById(R.id.savepastelayout);
		bottomLayout = (LinearLayout) findViewById(R.id.layoutBottom);
		stickerView.setOnActionListener(this);
		saveButton = (ImageButton) findViewById(R.id.imageButtonIcSave);
		pasteButton = (ImageView) findViewById(R.id.imageButtonIcPaste);
		pasteListLayout = (RelativeLayout) findViewById(R.id.layoutPasteList);
		cutImagesContainer = (LinearLayout) findViewById(R.id.containerCutImages);

		infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);

		// Stays hidden until onCreate finds a "licence" extra.
		licenceButton.setVisibility(View.GONE);
	}

	/**
	 * Trims the transparent margin, then writes the PNG. In cut mode the file is the current
	 * millisecond time under the cut images folder, which loadPasteItems lists. Otherwise it goes
	 * through saveBitmapToFile and savedPath stays empty. Write errors are swallowed, so savedPath
	 * names the intended file even if nothing was written.
	 */
	private void saveCutBitmap(Bitmap cutBmp) {		
		Bitmap bmp = cropToContent(cutBmp);
		savedPath = "";
		if (isCut) {
			savedPath = CutConfig.CUT_IMAGES_PATH;
			File file = new File(savedPath);
			file.mkdirs();
			savedPath = savedPath + File.separator
					+ System.currentTimeMillis() + ".png";
			File outputFile = new File(savedPath);
			Uri uri = Uri.fromFile(outputFile);
			if (uri != null) {
				OutputStream outputStream = null;
				try {
					outputStream = getContentResolver()
							.openOutputStream(uri);
					if (outputStream != null) {
						bmp.compress(
								android.graphics.Bitmap.CompressFormat.PNG,
								100, outputStream);
					}
				} catch (IOException e) {

				} finally {
					IoUtils.closeQuietly(outputStream);
				}
			}
		} else {
			try {
				saveBitmapToFile(bmp);
			} catch (FileNotFoundException e2) {
			}
		}
	}
	
	/**
	 * Yes removes the tapped item from the view; no just closes the dialog.
	 */
	private void showDeleteDialog(final Object item,
			final StickerCallback callback) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		View view = getLayoutInflater().inflate(
				R.layout.cp_layout_dialog, null, false);
		alertDialogBuilder.setView(view);

		Button yesButton = (Button) view.findViewById(R.id.buttonDialogYes);
		Button noButton = (Button) view.findViewById(R.id.buttonDialogNo);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
		yesButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				stickerView.removeSticker(item);
				dialog.dismiss();				
			}
		});

		noButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();				
			}
		});
				
	}	

	/**
	 * Scans every pixel for the bounding box of non-transparent content. The cost grows with width
	 * times height. If nothing is found, the input bitmap is returned unchanged.
	 */
	private Bitmap cropToContent(Bitmap bmp) {
		// Example: in a 10x10 bitmap whose only non-transparent pixels are (2,3) and (5,7), the
		// box starts at (2,3) and is 4x5. A pixel counts as content whenever its ARGB value is
		// nonzero.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int cropW = 0, cropH = 0, cropX = width, cropY = height;

		for (int i = 0; i < bmp.getWidth(); i++) {
			for (int j = 0; j < bmp.getHeight(); j++) {
				if (bmp.getPixel(i, j) != Color.TRANSPARENT) {

					if (cropX > i) {
						cropX = i;
					}

					if (cropY > j) {
						cropY = j;
					}

					if (cropW < i) {
						cropW = i;
					}

					if (cropH < j) {
						cropH = j;
					}
				}
			}
		}

		// With no content, cropW ends at 1 minus width, which is not positive, so the original
		// bitmap is returned.
		cropW = cropW - cropX + 1;
		cropH = cropH - cropY + 1;
		if (cropW > 0 && cropH > 0) {
			bmp = Bitmap.createBitmap(bmp, cropX, cropY, cropW, cropH);
		}
		return bmp;
	}

	/**
	 * Runs once from onCreate. Cut mode hides the bottom and save bars. Otherwise the paste list
	 * flips from the initial hidden state to shown.
	 */
	private void updateToolbar() {
		if (isCut) {
			bottomLayout.setVisibility(View.GONE);
			saveLayout.setVisibility(View.GONE);
			infoText.setText(getString(R.string.label_screen_1_cut_message));
		} else {
			infoText.setText(getString(R.string.label_screen_1_paste_message));
			pasteButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			if (isPasteListVisible) {
				pasteListLayout.setVisibility(View.GONE);
				isPasteListVisible = false;
			} else {
				pasteListLayout.setVisibility(View.VISIBLE);
				isPasteListVisible = true;
			}
		}
	}

	/**
	 * Decodes at full size with no sampling; a file that fails to decode is ignored.
	 */
	private void addStickerFromFile(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			BitmapSticker bitmapSticker = new BitmapSticker(bitmap,
					getResources());
			stickerView.addSticker(bitmapSticker);
			sourceRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Matrix m = new Matrix();
			m.setRectToRect(sourceRect, selectionRect, Matrix.ScaleToFit.CENTER);

			cropRect = new RectF(sourceRect);
			m.mapRect(cropRect);

			stickerView.placeSticker(getBaseContext(), false, cropRect);
			stickerView.invalidate();
		}
	}

	/**
	 * Load the list of cut images from the cut images folder.
	 */
	private void loadPasteItems() {
		// Lists the regular files in the cut images folder and sorts them with
		// ModifiedDateComparator. A missing folder or a null listing gives an empty list.
		class LoadItemsTask extends AsyncTask<String, Void, ArrayList<CutImageItem>> {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(StickerActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog
						.setMessage(StickerActivity.this
								.getString(R.string.txt_loading));
				progressDialog.show();
			}

			@Override
			protected ArrayList<CutImageItem> doInBackground(String... params) {
				ArrayList<CutImageItem> imageItems = new ArrayList<CutImageItem>();
				File dir = new File(CutConfig.CUT_IMAGES_PATH);
				if (dir.exists()) {
					File[] listFiles = dir.listFiles();
					for (int i=0; listFiles != null && i < listFiles.length;i++) {
						File file = listFiles[i];
						if (file.isFile()) {
							CutImageItem item = new CutImageItem();
							item.setLastModified(file.lastModified());
							item.setPath(file.getAbsolutePath());
							imageItems.add(item);
						}
					}
				}
				Collections.sort(imageItems, new ModifiedDateComparator());
				return imageItems;
			}

			@Override
			protected void onPostExecute(ArrayList<CutImageItem> result) {
				if (result != null) {
					showPasteItems(result);
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				super.onPostExecute(result);
			}
		}
		new LoadItemsTask().execute();
	}

	/**
	 * Clears the old rows first, because showPasteItems only appends.
	 */
	private void refreshPasteItems(String path) {

		cutImagesContainer.removeAllViews();
		loadPasteItems();
	}

	
	@Override
	public void onTextureChosen(int resId) {
		stickerView.setBackgroundTexture(resId);
	}
	
	@Override
	public void onCutPathReady(RectF rectF, Path path, List<Point> points) {	
		Path cutPath = new Path();
		int index;
		// In shape modes the rect corners are appended so scalePoints converts them along with the
		// traced points.
		if (stickerView.getCutMode() != CutShape.FREE_FORM) {
			points.add(new Point((int) rectF.left, (int) rectF.top));
			points.add(new Point((int) rectF.right, (int) rectF.bottom));
		}
		scalePoints(points);
			
		if (stickerView.getCutMode() == CutShape.FREE_FORM) {
			// With points p0..p3 this gives moveTo p0, quadTo p0 to mid(p0,p1), quadTo p1 to
			// mid(p1,p2), and a final lineTo p2. Each curve ends halfway between points, which
			// smooths the stroke.
			for (index = 0; index < points.size(); index++) {
				if (index == 0) {
					cutPath.moveTo(points.get(index).x,
							points.get(index).y);
				} else if (index == points.size() - 1) {
					cutPath.lineTo(points.get(index - 1).x,
							points.get(index - 1).y);
				} else {
					cutPath.quadTo(points.get(index - 1).x,
							points.get(index - 1).y,
							(points.get(index).x + points.get(index - 1).x)
									/ 2,
							(points.get(index).y + points.get(index - 1).y)
									/ 2);
				}
			}
		} else {
			// The first two points are taken as the corners of the shape's rect.
			RectF rectFTemp = new RectF(points.get(0).x,
					points.get(0).y, points.get(1).x,
					points.get(1).y);
			createShapePath(rectFTemp);
		}
		
		// the confirmation dialog cuts along the path drawn on the view
		showConfirmDialog(rectF, path);
	}

	@Override
	public void onItemChanged(final Object item, final StickerCallback callback) {

		if (item != null) {
			showDeleteDialog(item, callback);
		}
	}
	
	/**
	 * Handles results by request code. 100 is a gallery pick: it is cut first when isAddingCut is
	 * set, otherwise added whole. 20 is a cut, which goes on to the editor when advanced. 30 is an
	 * edit. 1001 is sticker packs and 1100 is text art. A null data for codes 20, 30 or 1001
	 * throws inside the try and is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;
		try {
			
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 20:
					selectedPaths = new ArrayList<String>();
					path = data.getStringExtra("path");
					if (path != null) {
						boolean isAdavance = data.getBooleanExtra(
								"open advance edit", false);
						if (isAdavance) {
							Intent intent = new Intent(this,
									EditActivity.class);
							intent.putExtra("editimagepath", path);
							intent.putExtra("result return", true);
							startActivityForResult(intent, 30);
						} else {
							refreshPasteItems(path);
							selectedPaths.add(path);
							if (selectedPaths != null) {
								new CollageTask().execute();
							}
						}

					} else {
						// With no single path, the result may carry a list of images instead.
						selectedPaths = data.getStringArrayListExtra("image_list");
						if (selectedPaths != null) {
							new CollageTask().execute();
						}
					}

					break;

				case 30:
					selectedPaths = new ArrayList<String>();
					path = data.getStringExtra("path");
					if (path != null) {
						refreshPasteItems(path);
						selectedPaths.add(path);
						if (selectedPaths != null) {
							new CollageTask().execute();
						}
					} else {
						selectedPaths = data.getStringArrayListExtra("image_list");
						if (selectedPaths != null) {
							new CollageTask().execute();
						}
					}

					break;
				case 1001:
					Bitmap bitmap;
					ArrayList<String> stickerImagePathList = data
							.getStringArrayListExtra("StickerpathList");
					if (stickerImagePathList != null) {
						for (int i = 0; i < stickerImagePathList.size(); i++) {
							// loadImageSync decodes each sticker synchronously, and the view is
							// redrawn once after the loop.
							bitmap = ImageLoader.getInstance().loadImageSync(
									stickerImagePathList.get(i));
							if (bitmap != null) {
								BitmapSticker bitmapSticker = new BitmapSticker(
										bitmap, getResources());
								stickerView.addSticker(bitmapSticker);
								sourceRect = new RectF(0, 0, bitmap.getWidth(),
										bitmap.getHeight());
								Matrix m = new Matrix();
								m.setRectToRect(sourceRect, selectionRect,
										Matrix.ScaleToFit.CENTER);

								cropRect = new RectF(sourceRect);
								m.mapRect(cropRect);

								stickerView.placeSticker(getBaseContext(), false, cropRect);
							}
						}
						stickerView.invalidate();
					}
					break;
				case 100:
					selectedPaths = new ArrayList<String>();
					if (data == null) {
						break;
					}
					path = data.getStringExtra("path");
					// Set by the add-cut button and cleared by the open-image button, so the same
					// request code leads to two flows.
					if (isAddingCut) {
						Intent intent = new Intent(this, CutActivity.class);
						intent.putExtra("result return", true);
						intent.putExtra("iscut", true);
						intent.putExtra("url", path);
						if (data.getStringExtra("licence") != null) {
							intent.putExtra("licence", 
									data.getStringExtra("licence"));
						}
						startActivityForResult(intent, 20);
					} else {
						selectedPaths.add(path);
						if (selectedPaths != null) {
							new CollageTask().execute();
						}
					}
					break;
				case 1100:
					if (data != null) {
						String url = data.getStringExtra("textimgurl");
						if (url != null) {
							addStickerFromFile(url);
						}
					}
					break;

				default:
					break;
				}

			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void onBackPressed() {
		// A visible paste list is hidden on the first back press instead of leaving the screen.
		if (pasteListLayout.getVisibility() == View.VISIBLE) {
			pasteListLayout.setVisibility(View.GONE);
			return;
		}
		if (com.b.a.a.b(getApplication())) {
			com.b.a.a.a();
		}
		super.onBackPressed();
	}

	/**
	 * Routes button clicks by view id. Most buttons hide the paste list before opening another
	 * screen; each screen's result comes back through onActivityResult under the request code used
	 * here.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
		case R.id.imageButtonActivityStickerCloseNotification:

			infoLayout.setVisibility(View.INVISIBLE);
			break;
		
		case R.id.imageButtonIcPaste:

			if (pasteListLayout.getVisibility() == View.VISIBLE) {
				pasteListLayout.setVisibility(View.GONE);
				isPasteListVisible = false;
			} else {
				pasteListLayout.setVisibility(View.VISIBLE);
				isPasteListVisible = true;
			}
			break;
		case R.id.imageButtonIcSave:
			pasteListLayout.setVisibility(View.GONE);
			isPasteListVisible = false;
			CollageSaveTask task;
			if (isCollage) {
				// Saving needs at least one sticker; the task gets the view's texture bitmap.
				if (stickerView.hasStickers()) {
					task = new CollageSaveTask(this,
							stickerView.getTextureBitmap());
					task.execute();
				} else {
					Toast.makeText(this,
							getString(R.string.msg_pls_add_sticker),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (stickerView.hasStickers()) {
					task = new CollageSaveTask(this,
							stickerView.getTextureBitmap());
					task.execute();
				} else {
					Toast.makeText(this,
							getString(R.string.msg_pls_add_sticker),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.imageViewOpenImage:

			pasteListLayout.setVisibility(View.GONE);
			isPasteListVisible = false;
			isAddingCut = false;
			intent = new Intent(this, GalleryTabActivity.class);
			intent.putExtra(GalleryConstants.EXTRA_FIRST_FLAG, false);
			intent.putExtra(GalleryConstants.EXTRA_SECOND_FLAG, false);
			intent.putExtra(GalleryConstants.EXTRA_SEARCH_ICON, R.drawable.ic_search);
			intent.putExtra(GalleryConstants.EXTRA_SELECTED_TAB_BACKGROUND,
					R.drawable.tab_selectbackground_selected);
			intent.putExtra(GalleryConstants.EXTRA_TAB_BACKGROUND, R.drawable.bg_subtabs);
			intent.putExtra(GalleryConstants.EXTRA_TOP_BAR_BACKGROUND, R.drawable.bg_searchbar);
			intent.putExtra(GalleryConstants.EXTRA_LAST_FLAG, false);
			startActivityForResult(intent, 100);
			break;
		case R.id.imageViewAddText:

			pasteListLayout.setVisibility(View.GONE);
			isPasteListVisible = false;
			intent = new Intent(this, TextArtLibActivity.class);
			intent.putExtra(TextArtConstants.EXTRA_FIRST_FLAG, false);
			intent.putExtra(TextArtConstants.EXTRA_BACK_BUTTON, R.drawable.ic_back);
			intent.putExtra(TextArtConstants.EXTRA_DONE_BUTTON, R.drawable.ic_done);
			intent.putExtra(TextArtConstants.EXTRA_TAB_BACKGROUND,
						R.drawable.bg_subtabs);
			intent.putExtra(TextArtConstants.EXTRA_SECOND_FLAG, false);
			intent.putExtra(TextArtConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
			intent.putExtra(TextArtConstants.EXTRA_LAST_FLAG,
						false);
			startActivityForResult(intent, 1100);
			break;
		case R.id.imageViewAddCut:

			// Unlike the other buttons, this one leaves the paste list as it is.
			isAddingCut = true;
			intent = new Intent(this, GalleryTabActivity.class);
			intent.putExtra(GalleryConstants.EXTRA_FIRST_FLAG, false);
			intent.putExtra(GalleryConstants.EXTRA_SECOND_FLAG, false);
			intent.putExtra(GalleryConstants.EXTRA_SEARCH_ICON, R.drawable.ic_search);
			intent.putExtra(GalleryConstants.EXTRA_SELECTED_TAB_BACKGROUND,
					R.drawable.tab_selectbackground_selected);
			intent.putExtra(GalleryConstants.EXTRA_TAB_BACKGROUND, R.drawable.bg_subtabs);
			intent.putExtra(GalleryConstants.EXTRA_TOP_BAR_BACKGROUND, R.drawable.bg_searchbar);
			intent.putExtra(GalleryConstants.EXTRA_LAST_FLAG, false);
			startActivityForResult(intent, 100);
			break;
		case R.id.imageViewSticker:

			pasteListLayout.setVisibility(View.GONE);
			isPasteListVisible = false;
			intent = new Intent(this, StickerCategoryActivity.class);			
			intent.putExtra("back_button", R.drawable.ic_back);
			intent.putExtra("done_button",R.drawable.selector_buttondone);
			intent.putExtra("top_bar",R.drawable.bg_searchbar);
			startActivityForResult(intent, 1001);
			break;
		case R.id.imageButtonIcDone:
			finish();
			break;
		case R.id.imgShowLicence:
			// Does nothing unless a "licence" extra was supplied.
			if (licencePath != null) {
				Intent i = new Intent(this, PhotoLicenseActivity.class);
				i.putExtra("license", licencePath);
				StickerActivity.this.startActivity(i);
			}
            break; 
		}
	}

	public void onTextureChoose(View v) {
		textureMenu
				.setVisibility(textureMenu.getVisibility() == View.VISIBLE ? View.INVISIBLE
						: View.VISIBLE);
	}
	
	public void onClickMagnifyingSetting(View v) {
	}

	/**
	 * Paths that CollageTask adds as stickers; each handled result replaces the list.
	 */
	ArrayList<String> selectedPaths;

	/**
	 * Starts true, so a gallery pick is cut first unless the open-image button cleared this.
	 */
	boolean isAddingCut = true;

	/**
	 * Decodes each selected path off the UI thread and fits it into selectionRect. Any exception,
	 * including a null decode reaching getWidth, returns 0, which shows a toast and closes the
	 * screen. Stickers added before the failure stay on the view.
	 */
	class CollageTask extends AsyncTask<Void, Void, Integer> {

		
		@Override
		protected Integer doInBackground(Void... params) {

			int status;
			if (selectedPaths != null) {
				status = 0;
				Bitmap bitmap = null;
				try {
					for (int index = 0; index < selectedPaths.size(); index++) {
						if (index < selectedPaths.size()) {
							bitmap = decodeScaledBitmap(selectedPaths
									.get(index));
						}
						final BitmapSticker bitmapSticker = new BitmapSticker(bitmap,
								getResources());
						sourceRect = new RectF(0, 0, bitmap.getWidth(),
								bitmap.getHeight());
						Matrix m = new Matrix();
						m.setRectToRect(sourceRect, selectionRect,
								Matrix.ScaleToFit.CENTER);

						cropRect = new RectF(sourceRect);
						m.mapRect(cropRect);

						// Copied to a final local because cropRect is a field the next loop pass
						// replaces before the posted Runnable runs.
						final RectF placement = cropRect;
						// The sticker view is drawn and touched on the UI thread, so it is
						// changed there too, before onPostExecute redraws it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stickerView.addSticker(bitmapSticker);
								stickerView.placeSticker(getBaseContext(), false, placement);
							}
						});
					}
					status = 1;
				} catch (Exception e) {
					Log.v("ERROR", e.toString());
				}
			} else {
				status = 1;
			}
			return status;
		}

		@Override
		protected void onPreExecute() {
			loadingIndicator = new LoadingDialog(StickerActivity.this);
			loadingIndicator
					.show(getString(R.string.txt_please_Wait));
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (loadingIndicator != null) {
				loadingIndicator.dismiss();
			}
			if (result == 0) {
				Toast.makeText(
						StickerActivity.this,
						getString(R.string.txt_unable_to_create_collage),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				stickerView.invalidate();
			}
		}		
	}
		
	/**
	 * Reads the extras before anything is drawn. Collage mode shows the texture menu with the
	 * first texture and loads no photo. Other modes set the view's cut mode and load the photo.
	 * Any exception here shows a toast and closes the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_activity_sticker);
		initViews();

		final Intent intent = getIntent();
		if (intent != null) {

			try {
				imagePath = intent.getStringExtra("url");
				cutPathExtra = intent.getStringExtra("cutPath");
				isCut = intent.getBooleanExtra("iscut", false);
				isCollage = intent.getBooleanExtra("iscollage", false);
				licencePath = intent.getStringExtra("licence");
				if (licencePath != null) {
					licenceButton.setVisibility(View.VISIBLE);
				} else {
					licenceButton.setVisibility(View.GONE);
				}
				if (isCollage) {
					bottomBar.setVisibility(View.VISIBLE);
					TextureMenu.addTextures(this, textureLayout, this,
							TextureResources.TEXTURES);
					stickerView
							.setBackgroundTexture(TextureResources.TEXTURES[0]);
				} else {
					stickerView.setMode(isCut);
					loadImage(imagePath);
				}
			} catch (Exception e) {
				Toast.makeText(this,
						getString(R.string.txt_unable_to_load_photo),
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}

		}
		updateToolbar();
		loadPasteItems();
		if (com.b.a.a.b(getApplication())) {
			com.b.a.a.a();
		}

	}

	/**
	 * Shared by every CollageTask run; each run replaces it in onPreExecute.
	 */
	public LoadingDialog loadingIndicator;

	@Override
	protected void onDestroy() {
		// Releases the thumbnail loader created in initViews.
		if (thumbnailLoader != null) {
			thumbnailLoader.release();
		}
		super.onDestroy();
	}
}

/*
 * Hosts the photo cut-out screen. It decodes a source image, downsampled and turned upright from
 * its EXIF orientation, for display in a CutView. It then receives the user's finished selection
 * through the CutActionListener callback and turns it into saved PNG files. Non-smart selections
 * go through a confirmation dialog whose preview comes from cropImage, which maps the on-screen
 * selection back onto the full-resolution file with BitmapRegionDecoder; smart-cut selections go
 * to EdgeDetectTask instead. Both routes end in a save step that writes result, sticker and
 * cropped PNGs under one timestamp, then either returns the result path to the caller or opens the
 * advanced editor. Fields such as rotation, pendingBitmap, croppedBitmap and the three output
 * paths are written by one step and read by a later one, so decodeSampledBitmap must run before
 * cropImage, and the path fields must be set before finishWithResult.
 */
package com.km.cutpaste.util;

import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.helper.AdHelper;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.util.freecollage.model.GestureHandler.StickerCallback;
import com.km.cutpaste.util.thumbnail.ThumbnailLoader;
import com.km.edgedetection.EdgeDetector;
import com.km.photo.objecterase.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CutActivity extends Activity implements OnClickListener, CutView.CutActionListener {
    /**
     * Static, so its value is shared by every instance. The non-returning save route sets it false
     * before queuing its saves, and CropSaveTask sets it back to true once the cropped image is
     * written.
     */
    public static boolean saveIdle = true;
    /**
     * buildCutPath reads this static mode, not the mode held by cutView, and no method in this
     * class assigns it, so here it stays at SMART_CUT.
     */
    public static CutMode cutMode = CutMode.SMART_CUT;
    /**
     * Created at 150 by 150 in bindViews and released in onDestroy.
     */
    public ThumbnailLoader cacheManager;
    boolean autoCutEnabled = true;
    /**
     * Each finished ImageSaveTask increments this count; the third completion calls
     * finishWithResult when the caller asked for a returned result.
     */
    int savedCount = 0;
    private String sourcePath;
    private String licenceUrl;
    private CutView cutView;
    private RelativeLayout stickerInfoLayout;
    private TextView stickerInfoText;
    private String stickerPath;
    /**
     * stickerPath, croppedPath and resultPath are set together by saveCutResults or saveResults
     * from one shared timestamp, and finishWithResult reads them afterwards.
     */
    private String croppedPath;
    private String resultPath;
    /**
     * Read by finishWithResult: true opens the advanced editor, or sets the advanced-edit flag in
     * the returned intent; false only confirms the copy.
     */
    private boolean openAdvancedEdit;
    /**
     * Screen size in pixels, captured once in bindViews; mapPointsToImage treats it as the size of
     * the cut view.
     */
    private Point viewSize;
    /**
     * Preview produced by cropImage and shown in the confirmation dialog. Every dialog button
     * recycles it and sets it to null.
     */
    private Bitmap croppedBitmap;
    /**
     * Used as a flag: cropImage sets 1 after producing a bitmap and 0 when the region came out
     * empty. showConfirmDialog shows the dialog only while it is non-zero.
     */
    private int hasCroppedResult;
    private ImageView licenceImage;
    /**
     * Degrees read from EXIF: 0, 90, 180 or 270. decodeSampledBitmap sets it, and cropImage uses
     * it both to map the selection back onto the unrotated file and to turn the decoded region
     * upright.
     */
    private int rotation;
    /**
     * The bitmap saveResults writes. It is set by cropImage when saveImage is true, or by
     * EdgeDetectTask.
     */
    private Bitmap pendingBitmap;
    private String nomediaPath;
    /**
     * Keeps the confirmation dialog from being shown a second time while it is open; the close
     * button clears it.
     */
    private boolean dialogShown;
    private ImageView smartCutIcon;
    private ImageView exactCutIcon;
    private ImageView circleCutIcon;
    private ImageView squareCutIcon;
    private LinearLayout cutStyleLayout;
    /**
     * Created just before a save starts. CutSaveTask or finishWithResult dismisses it, and so does
     * EdgeDetectTask when detection fails.
     */
    private LoadingDialog loadingDialog;

    /**
     * Builds an outline for the shape in the static cutMode, fitted to the rect after its edges
     * are truncated to ints. CIRCLE and SQUARE return at once, FREE_FORM and SMART_CUT get an
     * empty path, and only HEART and STAR reach the close() at the end.
     */
    private Path buildCutPath(RectF rect) {
        Path clippingPath = new Path();
        Rect clippingRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        if (cutMode == CutMode.HEART) {
            // heart outline drawn on a 130 x 120 grid, scaled to the rect
            float swidth = clippingRect.width() * 1.0f / 130f;
            float sheight = clippingRect.height() * 1.0f / 120f;

            // Starts at the top notch, halfway across the grid. The curves then run over the left
            // lobe, down to the bottom tip at (65, 120), up the right side and back to the notch.
            // For example, a 260 by 240 rect gives swidth = sheight = 2, which puts the tip at
            // left + 130, top + 240.
            clippingPath.moveTo(clippingRect.left + 65f * swidth, clippingRect.top + 20f * sheight);
            clippingPath.cubicTo(clippingRect.left + 65f * swidth, clippingRect.top + 17f * sheight,
                                 clippingRect.left + 60f * swidth, clippingRect.top + 5f * sheight,
                                 clippingRect.left + 45f * swidth, clippingRect.top + 5f * sheight);
            clippingPath.cubicTo(clippingRect.left + 0f * swidth, clippingRect.top + 5 * sheight,
                                 clippingRect.left + 0f * swidth, clippingRect.top + 42.5f * sheight,
                                 clippingRect.left + 0f * swidth, clippingRect.top + 42.5f * sheight);
            clippingPath.cubicTo(clippingRect.left + 0 * swidth, clippingRect.top + 80 * sheight,
                                 clippingRect.left + 20 * swidth, clippingRect.top + 102 * sheight,
                                 clippingRect.left + 65 * swidth, clippingRect.top + 120 * sheight);
            clippingPath.cubicTo(clippingRect.left + 110 * swidth, clippingRect.top + 102 * sheight,
                                 clippingRect.left + 130 * swidth, clippingRect.top + 80 * sheight,
                                 clippingRect.left + 130 * swidth, clippingRect.top + 42.5f * sheight);
            clippingPath.cubicTo(clippingRect.left + 130 * swidth, clippingRect.top + 42.5f * sheight,
                                 clippingRect.left + 130 * swidth, clippingRect.top + 5 * sheight,
                                 clippingRect.left + 90 * swidth, clippingRect.top + 5 * sheight);
            clippingPath.cubicTo(clippingRect.left + 75 * swidth, clippingRect.top + 5 * sheight,
                                 clippingRect.left + 65 * swidth, clippingRect.top + 17 * sheight,
                                 clippingRect.left + 65f * swidth, clippingRect.top + 20f * sheight);
        } else if (cutMode == CutMode.STAR) {
            int width = clippingRect.width();
            int height = clippingRect.height();
            // l is the shorter side, so the star fits a square even in a long rect. The path
            // starts at the top centre and jumps between points in one stroke: tip, lower right,
            // left arm, right arm, lower left, and back to the tip.
            double l = Math.min(width, height);
            double radius = l / Math.cos(Math.toRadians(18));
            double h1 = Math.tan(Math.toRadians(18)) * l;
            // t, together with the a and h2 derived from it, sets how far the side arms reach out
            // from the centre (a + h2) and how far below the top edge they sit (h2).
            double t = radius / (Math.cos(Math.toRadians(72)) + 2 + Math.cos(Math.toRadians(72)));
            double a = Math.cos(Math.toRadians(72)) * t;
            double h2 = Math.sin(Math.toRadians(72)) * t;
            int startX = (width / 2) + clippingRect.left;
            int startY = clippingRect.top;
            clippingPath.moveTo(startX, startY);
            // Both lower points sit l below the top edge and h1 either side of the centre line.
            clippingPath.lineTo((int) (startX + h1), (int) (startY + l));
            clippingPath.lineTo((int) (startX - a - h2), (int) (startY + h2));
            clippingPath.lineTo((int) (startX + a + h2), (int) (startY + h2));
            clippingPath.lineTo((int) (startX - h1), (int) (startY + l));
            clippingPath.lineTo(startX, startY);

        } else if (cutMode == CutMode.CIRCLE) {
            float width = clippingRect.width();
            float height = clippingRect.height();
            // The radius is half the width, so a rect taller than it is wide still gets a circle
            // that spans only the width, centred on the rect.
            clippingPath.addCircle(clippingRect.left + (width / 2), clippingRect.top + (height / 2), width / 2,
                                   Path.Direction.CW);
            return clippingPath;
        } else {
            if (cutMode == CutMode.SQUARE) {
                // Uses the whole rect, so a rect that is not square gives a plain rectangle.
                clippingPath.addRect(new RectF(clippingRect), Path.Direction.CW);
            }
            return clippingPath;
        }
        clippingPath.close();
        return clippingPath;
    }

    /**
     * Reports the display's width and height in pixels for the current orientation.
     */
    private static Point getScreenSize(Context context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;
        return new Point(screenWidth, screenHeight);
    }

    /**
     * Maps a rect given in displayed, rotated coordinates back onto the unrotated image; width and
     * height are the displayed size. For 180 on a 100 by 50 display, (10,5,30,20) becomes
     * (70,30,90,45). For 90 with width 100 it becomes (5,70,20,90). Any angle other than 90, 180
     * or 270 returns the input unchanged.
     */
    private RectF rotateRect(RectF clippingRect, int rotation, int width, int height) {
        RectF cRect;
        if (rotation == 0)
            cRect = clippingRect;
        else if (rotation == 90)
            cRect = new RectF(clippingRect.top, width - clippingRect.right,
                              clippingRect.top + clippingRect.height(),
                              width - clippingRect.right + clippingRect.width());
        else if (rotation == 180)
            cRect = new RectF(width - clippingRect.right, height - clippingRect.bottom,
                              width - clippingRect.left, height - clippingRect.top);
        else if (rotation == 270)
            cRect = new RectF(height - clippingRect.bottom, clippingRect.left,
                              height - clippingRect.top, clippingRect.right);
        else
            cRect = clippingRect;
        return cRect;
    }

    /**
     * Must run after setContentView, because every lookup here is into that layout. It starts the
     * view in SMART_CUT with that icon selected, so the icons match the initial mode.
     */
    private void bindViews() {
        viewSize = getScreenSize(CutActivity.this);
        cacheManager = new ThumbnailLoader(this, 150, 150);
        cutView = (CutView) findViewById(R.id.sticker);
        cutView.setCutMode(CutMode.SMART_CUT);
        licenceImage = (ImageView) findViewById(R.id.imgShowLicence);
        cutView.setOnActionListener(this);
        stickerInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        stickerInfoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        licenceImage.setVisibility(View.GONE);
        smartCutIcon = (ImageView) findViewById(R.id.imageButtonIcSmartCut);
        exactCutIcon = (ImageView) findViewById(R.id.imageButtonIcExactCut);
        circleCutIcon = (ImageView) findViewById(R.id.imageButtonIcCircleCut);
        squareCutIcon = (ImageView) findViewById(R.id.imageButtonIcSquareCut);
        smartCutIcon.setImageResource(R.drawable.btn_smartcut_selected);
        cutStyleLayout = (LinearLayout) findViewById(R.id.cutstyleOptions);
    }

    /**
     * Names three PNGs with one timestamp so the files of a single cut share a name stem: sticker
     * and cropped go under workDir, result goes under outputDir. The given bitmap is saved as both
     * result and sticker; the cropped file takes the view-size image from cutView.
     */
    private void saveCutResults(Bitmap result) {
        String dirPath = CutConfig.workDir;
        File dir = new File(dirPath);
        dir.mkdirs();

        long timestamp = System.currentTimeMillis();
        stickerPath = dirPath + File.separator + timestamp + CutConfig.stickerSuffix + ".png";
        croppedPath = dirPath + File.separator + timestamp + CutConfig.croppedSuffix + ".png";

        dirPath = CutConfig.outputDir;
        dir = new File(dirPath);
        dir.mkdirs();
        resultPath = dirPath + File.separator + timestamp + CutConfig.resultSuffix + ".png";
        ensureNoMediaFile();
        computeBounds(result);
        if (result.isRecycled() || result == null) {
            return;
        }
        // Returning branch: three ImageSaveTasks each count toward savedCount, and the screen
        // finishes only after the third. executeTask lets them run concurrently on API 11 and
        // later.
        if (getIntent().getBooleanExtra("result return", false)) {
            ImageSaveTask rTask = new ImageSaveTask(result, resultPath);
            ImageSaveTask stkTask = new ImageSaveTask(result, stickerPath);
            ImageSaveTask cpTask = new ImageSaveTask(cutView.getViewSizeImage(), croppedPath);
            executeTask(stkTask);
            executeTask(rTask);
            executeTask(cpTask);
        } else {
            // Non-returning branch: CutSaveTask writes the result and then calls finishWithResult,
            // and CropSaveTask resets saveIdle. Plain execute() queues these tasks on AsyncTask's
            // serial executor on API 11 and later, so their work runs in the order queued.
            saveIdle = false;
            CutSaveTask rTask = new CutSaveTask(result, resultPath);
            rTask.execute();
            ImageSaveTask stkTask = new ImageSaveTask(result, stickerPath);
            stkTask.execute();
            CropSaveTask cpTask = new CropSaveTask(cutView.getViewSizeImage(), croppedPath);
            cpTask.execute();
        }
    }

    /**
     * Writes the bitmap as PNG. The quality of 100 has no effect, because PNG is lossless. An
     * IOException, including FileNotFoundException for a path that cannot be written, is only
     * printed, so callers cannot see a failure. The stream is closed quietly either way.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        Uri uri = Uri.fromFile(new File(path));
        if (uri != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                if (out != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Crops the selection from the full-resolution file on a background thread, then on the main
     * thread shows the preview with done, close and advanced buttons. The dialog is not
     * cancelable, so only those buttons dismiss it.
     */
    private void showConfirmDialog(final RectF rect, final Path clippingPath) {
        final Dialog dialog = new Dialog(CutActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.cp_layout_dialog_confirmation);
        final ImageView doneButton = (ImageView) dialog.findViewById(R.id.button_done);
        final ImageView closeButton = (ImageView) dialog.findViewById(R.id.button_close);
        final ImageView croppedView = (ImageView) dialog.findViewById(R.id.imageView_cropped);
        final ImageView advancedButton = (ImageView) dialog.findViewById(R.id.button_adavanced);
        final ProgressDialog progressDialog = new ProgressDialog(CutActivity.this);
        progressDialog.setMessage(getString(R.string.txt_processing));
        progressDialog.setCancelable(false);
        // The background step calls cropImage with saveImage false, so it only fills croppedBitmap
        // and hasCroppedResult. An IOException becomes a message string that onPostExecute toasts.
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                progressDialog.dismiss();
                if (s != null) {
                    Toast.makeText(CutActivity.this, s, Toast.LENGTH_LONG).show();
                }
                // When the region was empty, hasCroppedResult is 0 and the dialog stays hidden;
                // cropImage has already shown its own toast.
                if (hasCroppedResult != 0) {

                    if (!dialogShown) {
                        dialog.show();
                        dialogShown = true;
                    }

                }
                // croppedBitmap may be null here, in which case the preview shows nothing.
                croppedView.setImageBitmap(croppedBitmap);
                doneButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading dialog stays up until the save finishes; CutSaveTask or
                        // finishWithResult dismisses it.
                        loadingDialog=new LoadingDialog(CutActivity.this);
                        dialog.dismiss();
                        if (croppedBitmap != null) {
                            // The preview is recycled before saving; the save takes a separate
                            // image from cutView.getViewSizeCroppedImage.
                            croppedBitmap.recycle();
                            croppedBitmap = null;
                        }
                        openAdvancedEdit = false;
                        saveCutResults(cutView.getViewSizeCroppedImage());
                    }
                });
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (croppedBitmap != null) {
                            croppedBitmap.recycle();
                            croppedBitmap = null;
                        }
                        // A free-form selection is cleared. Shape modes re-apply the current mode
                        // on the view, so the user can select again.
                        if (cutView.getCutMode() == CutMode.FREE_FORM) {
                            cutView.clearSelection();
                        } else {
                            cutView.setCutMode(cutView.getCutMode());
                        }
                        dialog.dismiss();
                        dialogShown = false;

                    }
                });
                advancedButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog=new LoadingDialog(CutActivity.this);
                        dialog.dismiss();
                        if (croppedBitmap != null) {
                            croppedBitmap.recycle();
                            croppedBitmap = null;
                        }
                        // Identical to the done button except for this flag, which makes
                        // finishWithResult open the advanced editor or report that choice to the
                        // caller.
                        openAdvancedEdit = true;
                        saveCutResults(cutView.getViewSizeCroppedImage());
                    }
                });
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(String... params) {
                try {

                    cropImage(rect, clippingPath, false);

                } catch (IOException e) {
                    e.printStackTrace();
                    return getString(R.string.txt_unable_to_load_photo);
                }
                return null;
            }
        };
        task.execute();

    }

    /**
     * Maps the view-space selection onto the full-resolution source and decodes only the matching
     * region, so the whole file is never loaded at full size. It runs off the main thread, which
     * is why its toast goes through runOnUiThread. rotation must already have been set by
     * decodeSampledBitmap.
     */
    private void cropImage(final RectF rect, final Path clippingPath, boolean saveImage) throws IOException {
        File file = new File(sourcePath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(sourcePath, options);
        FileInputStream stream = new FileInputStream(file);
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(stream, false);
        IoUtils.closeQuietly(stream);
        RectF cRect = new RectF(rect);
        // Makes the selection relative to the image's on-screen origin, taking
        // cutView.clippingRect as the area where the image sits.
        cRect.offset(-cutView.clippingRect.left, -cutView.clippingRect.top);
        Path cPath = new Path(clippingPath);
        // Moves the path to the decoded region's origin: the selection's top-left corner, clamped
        // to the image like the region below.
        cPath.offset(-Math.max(rect.left, cutView.clippingRect.left), -Math.max(rect.top, cutView.clippingRect.top));
        float ratio;
        // ratio is the number of source pixels per displayed pixel. After a 90 or 270 turn the
        // displayed image is rotated, so the file's width corresponds to the displayed height. A
        // 4000-pixel-wide file shown 1000 pixels wide gives 4.
        if (rotation == 270 || rotation == 90) {
            ratio = options.outWidth / (float) cutView.clippingRect.height();
        } else {
            ratio = options.outWidth / (float) cutView.clippingRect.width();
        }
        // The display rotation is undone before scaling, because the decoder works on the
        // unrotated file.
        RectF cRect2 = rotateRect(cRect, rotation, cutView.clippingRect.width(), cutView.clippingRect.height());
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        RectF finalRect = new RectF();
        matrix.mapRect(finalRect, new RectF(cRect2));
        Rect region = new Rect();
        // roundOut grows the rect to whole pixels so the region covers the whole selection. The
        // clamping below then trims any part that lies past the file's edges.
        finalRect.roundOut(region);
        int left = region.left > 0 ? region.left : 0;
        int top = region.top > 0 ? region.top : 0;
        int right = region.right <= options.outWidth ? region.right : options.outWidth;
        int bottom = region.bottom <= options.outHeight ? region.bottom : options.outHeight;
        region.set(left, top, right, bottom);
        // A selection wholly outside the image, or one with no area, leaves an empty region and
        // goes to the else branch.
        if (region.width() > 0 && region.height() > 0) {
            options.inJustDecodeBounds = false;
            float extraRatio = 1;
            // Files 2000 pixels or more on either side are decoded at half size. extraRatio keeps
            // the path scaling in step with that.
            if (options.outWidth >= 2000 || options.outHeight >= 2000) {
                options.inSampleSize = 2;
                extraRatio = 2f;
            }
            Bitmap regionBitmap = decoder.decodeRegion(region, options);
            matrix.reset();
            // The decoded region is turned back to the displayed orientation, so it lines up with
            // the path the user drew.
            matrix.postRotate(rotation);
            if (regionBitmap != null && regionBitmap.getWidth() > 0 && regionBitmap.getHeight() > 0) {
                regionBitmap = Bitmap.createBitmap(regionBitmap, 0, 0, regionBitmap.getWidth(),
                                                    regionBitmap.getHeight(), matrix, true);
                Bitmap result = Bitmap.createBitmap(regionBitmap.getWidth(), regionBitmap.getHeight(),
                                                    Bitmap.Config.ARGB_8888);
                Matrix matrix2 = new Matrix();
                // finalRatio takes the path from displayed pixels to region-bitmap pixels. With
                // ratio 4 and half-size decoding it is 2, so a path point 50 pixels from the
                // selection corner lands 100 pixels into the region.
                final float finalRatio = ratio / extraRatio;
                matrix2.setScale(finalRatio, finalRatio);
                cPath.transform(matrix2);
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint();
                canvas.save();
                // The clip copies only pixels inside the path. The new ARGB_8888 bitmap starts
                // fully transparent, so everything outside the outline stays transparent.
                canvas.clipPath(cPath);
                canvas.drawBitmap(regionBitmap, 0, 0, paint);
                canvas.restore();
                hasCroppedResult = 1;
                this.croppedBitmap = result;
                // With saveImage true, the result goes straight to saveResults on this same
                // thread.
                if (saveImage) {
                    this.pendingBitmap = result;
                    saveResults();
                }
            }
        } else {
            this.croppedBitmap = null;
            hasCroppedResult = 0;
            // Toasts must be shown on the main thread, and this method runs inside doInBackground.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(CutActivity.this,
                                   CutActivity.this.getString(R.string.txt_too_small_area_to_cut),
                                   Toast.LENGTH_LONG).show();

                }
            });
        }
        decoder.recycle();
    }

    /**
     * On API 11 and later, plain execute() runs tasks one at a time, so the thread pool is named
     * explicitly to let the saves run in parallel. Older versions fall back to execute().
     */
    private void executeTask(ImageSaveTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * Decodes the source off the main thread behind a spinner. A null bitmap, including one caused
     * by any caught exception, shows a toast and closes the screen, since there is nothing to cut.
     */
    private void loadImage(String url) {
        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(CutActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.txt_loading));
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                progressDialog.dismiss();
                if (bitmap != null) {
                    cutView.setBitmap(bitmap);
                    cutView.invalidate();
                } else {
                    Toast.makeText(CutActivity.this,
                                   getString(R.string.txt_unable_to_load_photo_try_another),
                                   Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            protected Bitmap doInBackground(String... urls) {
                try {
                    return decodeSampledBitmap(urls[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute(url);
    }

    /**
     * Converts each point in place from view pixels to bitmap pixels, assuming the image is
     * centred with margins of imageRect.left and imageRect.top on both sides. For example, with
     * viewSize.x 1080 and imageRect.left 40 the shown width is 1000; for a bitmap 2000 wide, x 540
     * becomes (540 - 40) * 2 = 1000.
     */
    private void mapPointsToImage(List<Point> list) {
        for (Point point : list) {
            Bitmap bmap = cutView.getBitmap();
            float vwidth = viewSize.x;
            float vheight = viewSize.y;
            int bheight = bmap.getHeight();
            int bwidth = bmap.getWidth();
            // The displayed height is the view height minus the top margin, counted twice.
            int iHeight = (int) (vheight - cutView.imageRect.top * 2);
            int iWidth = (int) (vwidth - cutView.imageRect.left * 2);
            float mx = point.x - cutView.imageRect.left;
            float my = point.y - cutView.imageRect.top;
            point.x = (int) (mx * (bwidth * 1.0f / iWidth));
            point.y = (int) (my * (bheight * 1.0f / iHeight));
        }
    }

    /**
     * Picks a power-of-two sample size that keeps the decoded image no smaller than the screen's
     * shorter side. It also reads the EXIF rotation into the rotation field and returns the bitmap
     * turned upright.
     */
    private Bitmap decodeSampledBitmap(String url) throws FileNotFoundException {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        File file = new File(url);

        int inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream stream = new FileInputStream(file);
        BitmapFactory.decodeStream(stream, null, options);
        IoUtils.closeQuietly(stream);
        // Reset before reading EXIF, so a missing tag, an orientation with no case here such as a
        // flip, or an unreadable EXIF block all leave 0.
        rotation = 0;
        try {
            ExifInterface ex = new ExifInterface(url);
            int orientation = ex.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
            }
        } catch (IOException e) {
        }
        int width = options.outWidth;
        int height = options.outHeight;
        // From here on, screenHeight holds the shorter side of the screen.
        if (screenWidth < screenHeight) {
            screenHeight = screenWidth;
        }
        while (true) {
            // The loop halves while both halved sides stay at least that short side. Example: a
            // 4000 by 3000 file on a 1080 by 1920 screen halves once to 2000 by 1500 with sample
            // size 2, then stops because 1000 < 1080.
            if ((width / 2) < screenHeight || (height / 2) < screenHeight) {
                break;
            }
            width /= 2;
            height /= 2;

            inSampleSize *= 2;
        }
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = inSampleSize;
        stream = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options2);
        IoUtils.closeQuietly(stream);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The rotated copy replaces the decoded bitmap, and the original is recycled at once
            // to free its memory. cropImage later undoes this turn through rotateRect.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                                       matrix, true);
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }
        return bitmap;
    }

    private void showCutMessage() {
        stickerInfoText.setText(getString(R.string.label_screen_1_cut_message));
    }

    /**
     * Scans every pixel, column by column, for the smallest box holding pixels that differ from
     * Color.TRANSPARENT (0); a pixel with zero alpha but non-zero colour still counts. Because
     * left and top start at the width and height while right and bottom start at 0, a fully
     * transparent bitmap yields a negative size and the createBitmap call is skipped.
     */
    private void computeBounds(Bitmap bitmap) {
        int left = bitmap.getWidth(), top = bitmap.getHeight(), bottom = 0, right = 0;
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                int pixel = bitmap.getPixel(i, j);
                if (pixel != Color.TRANSPARENT) {
                    if (top > j) {
                        top = j;
                    }
                    if (bottom < j) {
                        bottom = j;
                    }
                    if (left > i) {
                        left = i;
                    }
                    if (right < i) {
                        right = i;
                    }
                }
            }
        }
        int resWidth = right - left;
        int resHeight = bottom - top;
        if (resWidth > 0 && resHeight > 0) {
            Bitmap.createBitmap(bitmap, left, top, resWidth, resHeight);
        }
    }

    /**
     * Saves pendingBitmap the same way saveCutResults saves its argument. The bitmap comes from
     * cropImage or EdgeDetectTask.
     */
    private void saveResults() {
        String dirPath = CutConfig.workDir;
        File dir = new File(dirPath);
        dir.mkdirs();

        long timestamp = System.currentTimeMillis();
        stickerPath = dirPath + File.separator + timestamp + CutConfig.stickerSuffix + ".png";
        croppedPath = dirPath + File.separator + timestamp + CutConfig.croppedSuffix + ".png";

        dirPath = CutConfig.outputDir;
        dir = new File(dirPath);
        dir.mkdirs();
        resultPath = dirPath + File.separator + timestamp + CutConfig.resultSuffix + ".png";
        ensureNoMediaFile();
        computeBounds(pendingBitmap);
        if (pendingBitmap.isRecycled() || pendingBitmap == null) {
            return;
        }
        if (getIntent().getBooleanExtra("result return", false)) {
            ImageSaveTask rTask = new ImageSaveTask(pendingBitmap, resultPath);
            ImageSaveTask stkTask = new ImageSaveTask(pendingBitmap, stickerPath);
            ImageSaveTask cpTask = new ImageSaveTask(cutView.getViewSizeImage(), croppedPath);
            executeTask(stkTask);
            executeTask(rTask);
            executeTask(cpTask);
        } else {
            saveIdle = false;
            CutSaveTask rTask = new CutSaveTask(pendingBitmap, resultPath);
            rTask.execute();
            ImageSaveTask stkTask = new ImageSaveTask(pendingBitmap, stickerPath);
            stkTask.execute();
            CropSaveTask cpTask = new CropSaveTask(cutView.getViewSizeImage(), croppedPath);
            cpTask.execute();
        }
    }

    /**
     * A .nomedia file in the work directory tells the Android media scanner to skip that folder,
     * so the intermediate sticker and cropped PNGs stay out of galleries. outputDir gets no such
     * file. An existing file is left alone, and a failed create is only logged.
     */
    private void ensureNoMediaFile() {
        nomediaPath = CutConfig.workDir;
        File dir = new File(nomediaPath);
        dir.mkdirs();
        nomediaPath += File.separator + ".nomedia";
        File file = new File(nomediaPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Final step after a save. When the caller asked for a returned result, the result path and
     * the advanced-edit flag go back through setResult. Otherwise the method opens
     * AdvancedImageDisplayScreen with the three paths or shows a toast. Either way the screen
     * finishes.
     */
    private void finishWithResult() {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog=null;
        }
        Intent intent;
        if (getIntent().getBooleanExtra("result return", false)) {
            // The two branches build the same intent and differ only in the boolean extra.
            if (openAdvancedEdit) {
                intent = new Intent();
                intent.putExtra("path", resultPath);
                intent.putExtra("open advance edit", true);
            } else {
                intent = new Intent();
                intent.putExtra("path", resultPath);
                intent.putExtra("open advance edit", false);
            }
            setResult(Activity.RESULT_OK, intent);
        } else {
            if (openAdvancedEdit) {
                intent = new Intent(CutActivity.this, AdvancedImageDisplayScreen.class);
                intent.putExtra("imgPath", resultPath);
                intent.putExtra(EditActivity.KEY_CROPPED_IMAGE_PATH, stickerPath);
                intent.putExtra(EditActivity.KEY_ORIGINAL_PATH, croppedPath);
                intent.putExtra(EditActivity.KEY_TRIMMED_IMAGE_PATH, resultPath);
                startActivity(intent);
            } else {
                Toast.makeText(CutActivity.this, getString(R.string.txt_cut_photo_copied_successfully),
                               Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }

    @Override
    public void onCutCompleted(RectF rect, Path path, List<Point> pointList) {
        Path cutPath = new Path();
        List<Point> mapedPoints = pointList;

        // Shape modes append the rect's corners to the list. This is the caller's list, and it is
        // also changed in place by the mapping below.
        if (cutView.getCutMode() != CutMode.FREE_FORM) {
            mapedPoints.add(new Point((int) rect.left, (int) rect.top));
            mapedPoints.add(new Point((int) rect.right, (int) rect.bottom));
        }

        mapPointsToImage(mapedPoints);
        if (cutView.getCutMode() == CutMode.SMART_CUT) {
            // Each middle point ends a quadratic segment at the midpoint between it and the
            // previous point, with the previous point as control. For points P0, P1, P2 the path
            // is moveTo P0, quadTo(P0, mid(P0, P1)), lineTo P1.
            for (int i = 0; i < mapedPoints.size(); i++) {
                if (i == 0) {
                    cutPath.moveTo(mapedPoints.get(i).x, mapedPoints.get(i).y);
                } else if (i == mapedPoints.size() - 1) {
                    cutPath.lineTo(mapedPoints.get(i - 1).x, mapedPoints.get(i - 1).y);
                }
                else {
                    cutPath.quadTo(mapedPoints.get(i - 1).x,
                                   mapedPoints.get(i - 1).y,
                                   (mapedPoints.get(i).x + mapedPoints.get(i - 1).x) / 2,
                                   (mapedPoints.get(i).y + mapedPoints.get(i - 1).y) / 2);
                }
            }
            // Smart cut hands off to EdgeDetectTask, which takes its own path from
            // cutView.getEdgePath; no confirmation dialog is shown.
            new EdgeDetectTask().execute();
        } else if (cutView.getCutMode() == CutMode.FREE_FORM) {
            for (int i = 0; i < mapedPoints.size(); i++) {
                if (i == 0) {
                    cutPath.moveTo(mapedPoints.get(i).x, mapedPoints.get(i).y);
                } else if (i == mapedPoints.size() - 1) {
                    cutPath.lineTo(mapedPoints.get(i - 1).x, mapedPoints.get(i - 1).y);
                }
                else {
                    cutPath.quadTo(mapedPoints.get(i - 1).x,
                                   mapedPoints.get(i - 1).y,
                                   (mapedPoints.get(i).x + mapedPoints.get(i - 1).x) / 2,
                                   (mapedPoints.get(i).y + mapedPoints.get(i - 1).y) / 2);
                }
            }
        }
        else {
            // The shape outline is built from the first two mapped points, and its type follows
            // the static cutMode.
            buildCutPath(new RectF(mapedPoints.get(0).x,
                                   mapedPoints.get(0).y,
                                   mapedPoints.get(1).x,
                                   mapedPoints.get(1).y));
        }
        // All other modes confirm through the dialog, which receives the rect and path exactly as
        // the view supplied them; cropImage does its own scaling.
        if (cutView.getCutMode() != CutMode.SMART_CUT) {
            showConfirmDialog(rect, path);
        }
    }

    @Override
    public void onItemChanged(Object item, StickerCallback label) {

    }

    /**
     * INVISIBLE keeps the row's layout space, so toggling it does not shift the views around it.
     */
    public void cutStyle(View view) {
        cutStyleLayout.setVisibility((cutStyleLayout.getVisibility() == View.VISIBLE) ?
                                             View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // An interstitial is shown only if one has already loaded; back handling continues either
        // way.
        if (AdHelper.isLoaded(getApplication())) {
            AdHelper.show();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The save button ends the selection in cutView. The licence screen opens only when the
        // intent carried a licence value.
        switch (view.getId()) {
            case R.id.imageButtonActivityStickerCloseNotification:
                stickerInfoLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageButtonIcSave:
                cutView.finishCut();
                break;
            case R.id.imgShowLicence: {
                if (licenceUrl != null) {
                    Intent intent = new Intent(this, PhotoLicenseActivity.class);
                    intent.putExtra("license", licenceUrl);
                    startActivity(intent);
                }
            }
            default:
                break;
        }
    }

    public void onClickMagnifyingSetting(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews needs the layout set just above. The source path comes from the "url" extra,
        // and the licence icon shows only when a "licence" extra is present. Loading is
        // asynchronous, so this catch sees only setup errors; decode failures are handled inside
        // loadImage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_activity_cut);
        bindViews();
        Intent intent = getIntent();
        if (intent != null) {
            try {
                sourcePath = intent.getStringExtra("url");
                licenceUrl = intent.getStringExtra("licence");
                if (licenceUrl != null) {
                    licenceImage.setVisibility(View.VISIBLE);
                } else {
                    licenceImage.setVisibility(View.GONE);
                }
                cutView.setMode(true);
                loadImage(sourcePath);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.txt_unable_to_load_photo), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        showCutMessage();

        if (AdHelper.isLoaded(getApplication())) {
            AdHelper.show();
        }
    }

    /**
     * Highlights the tapped icon and resets the other three. An unknown id returns before
     * setCutMode, so the mode stays as it was.
     */
    public void onCutStyleClick(View view) {
        CutMode mode;
        switch (view.getId()) {
            case R.id.imageButtonIcSmartCut:
                smartCutIcon.setImageResource(R.drawable.btn_smartcut_selected);
                exactCutIcon.setImageResource(R.drawable.btn_exactcut_normal);
                circleCutIcon.setImageResource(R.drawable.btn_circlecut_normal);
                squareCutIcon.setImageResource(R.drawable.btn_squarecut_normal);
                mode = CutMode.SMART_CUT;
                break;
            case R.id.imageButtonIcExactCut:
                smartCutIcon.setImageResource(R.drawable.btn_smartcut_normal);
                exactCutIcon.setImageResource(R.drawable.btn_exactcut_selected);
                circleCutIcon.setImageResource(R.drawable.btn_circlecut_normal);
                squareCutIcon.setImageResource(R.drawable.btn_squarecut_normal);
                mode = CutMode.FREE_FORM;
                break;
            case R.id.imageButtonIcCircleCut:
                smartCutIcon.setImageResource(R.drawable.btn_smartcut_normal);
                exactCutIcon.setImageResource(R.drawable.btn_exactcut_normal);
                circleCutIcon.setImageResource(R.drawable.btn_circlecut_selected);
                squareCutIcon.setImageResource(R.drawable.btn_squarecut_normal);
                mode = CutMode.CIRCLE;
                break;

            case R.id.imageButtonIcSquareCut:
                smartCutIcon.setImageResource(R.drawable.btn_smartcut_normal);
                exactCutIcon.setImageResource(R.drawable.btn_exactcut_normal);
                circleCutIcon.setImageResource(R.drawable.btn_circlecut_normal);
                squareCutIcon.setImageResource(R.drawable.btn_squarecut_selected);
                mode = CutMode.SQUARE;
                break;
            default:
                return;
        }
        cutView.setCutMode(mode);
    }

    @Override
    protected void onDestroy() {
        if (cacheManager != null) cacheManager.release();
        super.onDestroy();
    }

    /**
     * FREE_FORM is the exact-cut button. HEART and STAR are drawn by buildCutPath but have no
     * button in onCutStyleClick.
     */
    enum CutMode {
        FREE_FORM, SQUARE, CIRCLE, HEART, STAR, SMART_CUT
    }

    /**
     * Runs edge detection on the view-size image inside the clipping rect. The result goes into
     * pendingBitmap, and saveResults then handles it in advanced-edit mode. A null result closes
     * the screen with a message to try another photo.
     */
    private class EdgeDetectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Dismissed below on failure, or after the save by CutSaveTask and finishWithResult.
            loadingDialog=new LoadingDialog(CutActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any exception is only logged; onPostExecute then branches on pendingBitmap.
                Path path = cutView.getEdgePath();
                pendingBitmap = EdgeDetector.cutOut(cutView.getViewSizeImage(), path, cutView.getClippingRect());

            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pendingBitmap != null) {
                // A smart-cut result always goes on to advanced edit.
                openAdvancedEdit = true;
                saveResults();
            } else {
                loadingDialog.dismiss();
                Toast.makeText(CutActivity.this, getString(R.string.txt_unable_to_load_photo_try_another),
                               Toast.LENGTH_LONG).show();
                finish();
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Writes the result file in the non-returning save route, then dismisses the loading dialog
     * and finishes the screen through finishWithResult.
     */
    class CutSaveTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;

        String path;

        public CutSaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveBitmap(bitmap, path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog=null;
            }
            finishWithResult();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Writes the view-size cropped image and marks saveIdle true again when done.
     */
    class CropSaveTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;

        String path;

        public CropSaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveBitmap(bitmap, path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            saveIdle = true;
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Used for all three saves in the returning route, and only for the sticker otherwise.
     */
    class ImageSaveTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;

        String path;

        public ImageSaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveBitmap(bitmap, path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            savedCount++;
            // In the non-returning route the count also rises, but finishing there comes from
            // CutSaveTask, because this check requires the "result return" extra.
            if (savedCount == 3) {
                if (getIntent().getBooleanExtra("result return", false)) {
                    finishWithResult();
                }
            }
            super.onPostExecute(aVoid);
        }
    }


}

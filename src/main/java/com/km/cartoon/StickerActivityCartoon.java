/*
 * Runs a screen where pictures are layered as movable bitmap stickers over either a decoded photo
 * or, in collage mode, a chosen texture, and then saved. onCreate reads the launch extras, lays
 * out the background, opens the bottom paste list and fills it asynchronously with cartoon
 * thumbnails, while a gallery result that passes through the cut screen reloads the list with the
 * saved cut images. Tapping an item decodes it and adds it as a sticker. Each sticker is scaled to
 * fit centered inside targetRect, the on-screen area of the background photo, which is computed
 * once that photo has loaded. Gallery, cut, edit, sticker and text-art screens are chained through
 * onActivityResult by request code, and CollageTask decodes the returned image paths off the UI
 * thread.
 */
package com.km.cartoon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.cartoon.data.CartoonRepository;
import com.km.cartoon.model.CartoonItem;
import com.km.cutpaste.util.CutActivity;
import com.km.cutpaste.util.CutConfig;
import com.km.cutpaste.util.CutImageItem;
import com.km.cutpaste.util.EditActivity;
import com.km.cutpaste.util.IoUtils;
import com.km.cutpaste.util.LoadingDialog;
import com.km.cutpaste.util.ModifiedDateComparator;
import com.km.cutpaste.util.OnTextureSelectListener;
import com.km.cutpaste.util.PasteBitmapLoader;
import com.km.cutpaste.util.TextureMenu;
import com.km.cutpaste.util.TextureResources;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.util.freecollage.model.BitmapSticker;
import com.km.cutpaste.util.freecollage.model.GestureHandler.StickerCallback;
import com.km.cutpaste.util.thumbnail.ThumbnailLoader;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photo.objecterase.R;
import com.km.photo.objecterase.utils.CollageSaveTask;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sticker collage activity
 */
public class StickerActivityCartoon extends Activity implements
        OnClickListener, StickerViewCartoon.OnActionListener, OnTextureSelectListener {

    /**
     * Static, so one value is shared by every instance of this activity.
     */
    public static CutShape cutShape = CutShape.FREE_FORM;
    /**
     * Panel holding the horizontal list of paste items; its visibility is changed from several
     * places, with pasteListVisible kept alongside it.
     */
    RelativeLayout pasteListLayout;
    public LoadingDialog loadingDialog;
    /**
     * Builds 150x150 thumbnails for saved cut images; released in onDestroy.
     */
    public ThumbnailLoader thumbLoader;
    /**
     * Paths handed to CollageTask; onActivityResult replaces the list before each run, and the
     * task reads it from its background thread.
     */
    ArrayList<String> imagePaths;
    LinearLayout bottomBar;
    /**
     * Full display size in pixels, used to bound the decode size of pasted cut images.
     */
    private Point screenSize;
    private StickerViewCartoon stickerView;
    private ImageButton saveButton;
    private ImageView pasteButton;
    private LinearLayout cutImagesContainer;
    private RelativeLayout infoLayout;
    private TextView infoText;
    /**
     * Mirrors whether pasteListLayout is shown; togglePasteList picks the next state from this
     * flag rather than from the view.
     */
    private boolean pasteListVisible = false;
    /**
     * On-screen area of the background photo, set when loadPhoto finishes; every new sticker is
     * scaled to fit centered inside it. Until then it is the empty rect created here.
     */
    private RectF targetRect = new RectF();
    /**
     * Latest sticker placement, computed by mapping imageRect through the fit matrix.
     */
    private RectF mappedRect;
    private RectF imageRect = new RectF();
    private  ImageView licenceImage;
    /**
     * Licence text from the launch intent; when present, the licence icon is shown and opens
     * PhotoLicenseActivity with it.
     */
    private String licence;
    /**
     * Set by whichever button opened the gallery: true sends the picked photo through CutActivity
     * first, false adds it straight to the collage.
     */
    boolean useCutActivity = true;
    private LinearLayout saveLayout;
    private LinearLayout bottomLayout;
    /**
     * Request code for the text-art screen; its result carries the path of the rendered text
     * image.
     */
    private final int textRequestCode = 1100;
    /**
     * Request code for the sticker picker; its result carries a list of sticker paths.
     */
    private final int stickerRequestCode = 1001;

    private View textureMenu;
    private LinearLayout textureLayout;
    /**
     * True when launched with the iscollage extra: the background is a texture instead of a photo
     * and loadPhoto is not called.
     */
    private boolean isCollage;
    /**
     * EXIF rotation in degrees found by the latest decodeSampledBitmap call, which resets it to 0
     * before reading.
     */
    private int rotation;
    private String imageUrl;
    /**
     * Optional cut image from the launch intent, added as a sticker once the background photo has
     * been placed.
     */
    private String cutPath = null;

    /**
     * Returns the display size in pixels, trying Display.getSize and falling back to the older
     * getWidth and getHeight when the running platform lacks that method, which surfaces as
     * NoSuchMethodError.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point size = new Point();
        try {
            display.getSize(size);
            return size;
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
            return size;
        }
    }

    /**
     * Looks up the views and creates the thumbnail loader; it must run after setContentView
     * because every lookup depends on the inflated layout. It also registers this activity as the
     * sticker view's action listener, which is how onItemChanged gets called.
     */
    private void initViews() {
        screenSize = getScreenSize(((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay());
        thumbLoader = new ThumbnailLoader(this, 150, 150);
        stickerView = (StickerViewCartoon) findViewById(R.id.sticker);
        licenceImage = (ImageView) findViewById(R.id.imgShowLicence);
        textureMenu = findViewById(R.id.textureMenuLayout);
        textureLayout = (LinearLayout) textureMenu.findViewById(R.id.textureLayout);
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

        // The licence icon starts hidden; onCreate shows it only when a licence extra is present.
        licenceImage.setVisibility(View.GONE);
    }

    /**
     * Decodes the background photo off the UI thread under a spinner, then sets it on the sticker
     * view and computes targetRect. A null bitmap from a failed decode shows a toast and closes
     * the activity.
     */
    private void loadPhoto(String url) {
        new AsyncTask<String, Void, Bitmap>() {
            ProgressDialog progressDialog;

            protected Bitmap decodeFromPath(String... paths) {
                try {
                    // Any exception, a missing file included, becomes a null bitmap, which
                    // onBitmapLoaded treats as failure.
                    return decodeSampledBitmap(paths[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            protected void onBitmapLoaded(Bitmap b) {
                progressDialog.dismiss();
                if (b != null) {
                    stickerView.setBackgroundBitmap(b);
                    stickerView.invalidate();

                    // Fits the photo to the view's width first, keeping its aspect ratio. Example:
                    // a 4000x3000 photo in a 1080x1600 view gives ratio 1.333 and height 810, so
                    // the top offset is (1600-810)/2 = 395 and targetRect becomes (0, 395, 1080,
                    // 1205).
                    float bRatio = (float) b.getWidth() / b.getHeight();
                    float newHeight = stickerView.getWidth() / bRatio;
                    float newWidth = stickerView.getWidth();
                    RectF boundingBox = new RectF();
                    boundingBox.top = (stickerView.getHeight() - newHeight) / 2.0f;
                    boundingBox.bottom = (stickerView.getHeight() - newHeight) / 2.0f;
                    // The width fit is too tall, so fit the height instead and center
                    // horizontally. Example: a 1000x2000 photo in the same view gives height 2160
                    // > 1600, so height 1600, width 800, left offset (1080-800)/2 = 140 and
                    // targetRect (140, 0, 940, 1600).
                    if (newHeight > stickerView.getHeight()) {
                        newHeight = stickerView.getHeight();
                        newWidth = stickerView.getHeight() * bRatio;
                        boundingBox.left = (stickerView.getWidth() - newWidth) / 2.0f;
                        boundingBox.right = (stickerView.getWidth() - newWidth) / 2.0f;
                        boundingBox.top = 0.0f;
                        boundingBox.bottom = 0.0f;
                    }
                    // Built from left and top plus the fitted size, so only the left and top of
                    // boundingBox feed the result.
                    targetRect.set(boundingBox.left, boundingBox.top, boundingBox.left
                            + newWidth, boundingBox.top + newHeight);
                    // The cut image from the launch intent is placed only now because its
                    // placement needs the targetRect just computed; the paste list is hidden so
                    // the new sticker is in view.
                    if (cutPath != null) {
                        pasteListLayout.setVisibility(View.GONE);
                        try {
                            // Decoded on the UI thread; a missing file is only printed and no
                            // sticker is added.
                            Bitmap bitmap = decodeSampledBitmap(cutPath);
                            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                            stickerView.addSticker(sticker);
                            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            Matrix matrix = new Matrix();
                            // CENTER scales uniformly to fit inside targetRect and centers the
                            // result. Example: a 500x250 sticker into (0, 395, 1080, 1205) scales
                            // by min(2.16, 3.24) = 2.16 to 1080x540, giving mappedRect (0, 530,
                            // 1080, 1070).
                            matrix.setRectToRect(imageRect,targetRect, Matrix.ScaleToFit.CENTER);
                            mappedRect = new RectF(imageRect);
                            matrix.mapRect(mappedRect);
                            stickerView.positionSticker(getBaseContext(), false, mappedRect);
                            stickerView.invalidate();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    Toast.makeText(StickerActivityCartoon.this,
                            "Unable to load the Photo. Please try another photo.",
                            Toast.LENGTH_LONG).show();
                    finish();
                }

            }

            @Override
            protected Bitmap doInBackground(String... paths) {
                return decodeFromPath(paths);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                onBitmapLoaded(result);
            }

            @Override
            protected void onPreExecute() {
                // The spinner is created and shown on the UI thread before decoding starts, and
                // onBitmapLoaded dismisses it first in every outcome.
                progressDialog = new ProgressDialog(StickerActivityCartoon.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.txt_loading));
                progressDialog.show();
            }

        }.execute(url);
    }

    /**
     * Adds one tappable thumbnail per saved cut image to cutImagesContainer, in list order. Each
     * item keeps its file path as its tag, so the shared click handler reads the path from the
     * tapped view; the id is the list index.
     */
    private void addPasteItems(ArrayList<CutImageItem> filePaths) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < filePaths.size(); i++) {
            RelativeLayout item = (RelativeLayout) inflater.inflate(
                    R.layout.cp_layout_paste_item, null);
            item.setId(i);
            item.setTag(filePaths.get(i).getPath());
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The decode is bounded by the screen size and runs synchronously on the UI
                    // thread when an item is tapped.
                    PasteBitmapLoader loader = new PasteBitmapLoader(StickerActivityCartoon.this,
                            screenSize.x, screenSize.y);
                    pasteListLayout.setVisibility(View.GONE);
                    pasteListVisible = false;
                    String path = (String) v.getTag();
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap bitmap = loader.loadBitmap(path, true);
                        // A failed load leaves the sticker view unchanged; the paste list has
                        // already been hidden.
                        if (bitmap != null) {
                            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                            stickerView.addSticker(sticker);
                            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            Matrix matrix = new Matrix();
                            matrix.setRectToRect(imageRect,targetRect, Matrix.ScaleToFit.CENTER);
                            mappedRect = new RectF(imageRect);
                            matrix.mapRect(mappedRect);
                            stickerView.positionSticker(getBaseContext(), false, mappedRect);
                            stickerView.invalidate();
                        }

                    }
                }
            });
            ImageView im = (ImageView) item.findViewById(R.id.imageViewCategoryIcon);
            // Thumbnails load through thumbLoader into each item's icon view.
            thumbLoader.loadThumbnail(filePaths.get(i).getPath(), im);

            cutImagesContainer.addView(item);
        }
    }

    /**
     * Adds one item per cartoon showing its image and name. The item's tag is the cartoon's image
     * URL, which a tap loads in full through the shared ImageLoader, adding the result as a
     * sticker when loading completes.
     */
    private void addCartoonItems(final List<CartoonItem> cartoonItems) {
        final ImageLoader imageLoader = ImageLoader.getInstance();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < cartoonItems.size(); i++) {
            RelativeLayout item = (RelativeLayout) inflater.inflate(
                    R.layout.cartoon_item, null);
            item.setId(i);
            item.setTag(cartoonItems.get(i).getImageUrl());
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pasteListLayout.setVisibility(View.GONE);
                    pasteListVisible = false;
                    String path = (String) v.getTag();
                    if (!TextUtils.isEmpty(path)) {
                        // Loading is asynchronous, and the failure and cancellation callbacks do
                        // nothing, so a failed load adds no sticker and shows no message.
                        imageLoader.loadImage(path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
                                // Placed with the same centered fit into targetRect as every other
                                // sticker source.
                                if (bitmap != null) {
                                    BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                                    stickerView.addSticker(sticker);
                                    imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                    Matrix matrix = new Matrix();
                                    matrix.setRectToRect(imageRect, targetRect, Matrix.ScaleToFit.CENTER);
                                    mappedRect = new RectF(imageRect);
                                    matrix.mapRect(mappedRect);
                                    stickerView.positionSticker(getBaseContext(), false, mappedRect);
                                    stickerView.invalidate();
                                }
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                    }
                }
            });
            ImageView im = (ImageView) item.findViewById(R.id.imageViewCategoryIcon);
            // The thumbnail is shown through the same ImageLoader, which loads straight into the
            // item's ImageView.
            imageLoader.displayImage(cartoonItems.get(i).getImageUrl(), im);
            TextView tvName = (TextView) item.findViewById(R.id.textview_cartoon_name);
            // Concatenating with an empty string turns a null name into the text "null" instead of
            // throwing.
            tvName.setText(cartoonItems.get(i).getName() + "");


            // Logs each cartoon's URL at error level under the tag km.
            Log.e("km", cartoonItems.get(i).getImageUrl());
            cutImagesContainer.addView(item);
        }
    }

    /**
     * Decodes a file scaled down by a power of two so that neither side drops below the smaller
     * screen dimension, then rotates it upright from its EXIF orientation. Throws
     * FileNotFoundException when the file cannot be opened; EXIF read failures are ignored and
     * leave rotation at 0.
     */
    private Bitmap decodeSampledBitmap(String url) throws FileNotFoundException {

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        int inSampleSize = 1;
        File file = new File(url);
        FileInputStream fis = new FileInputStream(file);
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options, allocating no pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(fis, null, options);
        // The bounds pass consumes this stream, so the file is opened again for the real decode
        // below.
        IoUtils.closeQuietly(fis);
        rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(url);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are handled; mirrored or other orientation values
            // leave rotation at 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (IOException e) {
        }

        // Ends up as the smaller of the screen width and height, for example 1080 on a 1080x1920
        // screen.
        int requiredSize = width;
        if (requiredSize < height) {
            requiredSize = width;
        } else {
            requiredSize = height;
        }
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        // Halves while both halves still reach requiredSize. Example: a 4000x3000 file with
        // requiredSize 1080 halves once to 2000x1500 (inSampleSize 2), then stops because 1500/2 =
        // 750 is below 1080.
        while (true) {
            if (outWidth / 2 < requiredSize || outHeight / 2 < requiredSize) {
                break;
            }
            outWidth /= 2;
            outHeight /= 2;
            inSampleSize = inSampleSize * 2;
        }

        fis = new FileInputStream(file);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // The power-of-two sample size makes BitmapFactory skip pixels while decoding, so the
        // full-size image is never held in memory.
        options1.inSampleSize = inSampleSize;
        bitmap = BitmapFactory.decodeStream(fis, null, options1);
        IoUtils.closeQuietly(fis);
        // rotate according to the EXIF orientation
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            Bitmap src = bitmap;
            // Creates a rotated copy with filtering; the unrotated source is recycled because only
            // the copy is returned.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            src.recycle();

        }

        return bitmap;
    }

    /**
     * Show or hide paste list
     */
    private void togglePasteList() {
        // Also resets the info text and shows the paste and save buttons. It is called once from
        // onCreate, where pasteListVisible starts false, so the list opens visible.
        infoText.setText(getString(R.string.label_screen_cartoon_1_paste_message));
        pasteButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        if (pasteListVisible) {
            pasteListLayout.setVisibility(View.GONE);
            pasteListVisible = false;
        } else {
            pasteListLayout.setVisibility(View.VISIBLE);
            pasteListVisible = true;
        }
    }

    /**
     * Shows a custom yes/no dialog for a sticker item: Yes removes that item from the sticker view
     * and closes the dialog, No only closes it.
     */
    private void showConfirmDialog(final Object item, StickerCallback callback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                StickerActivityCartoon.this);
        View view = getLayoutInflater().inflate(R.layout.cp_layout_dialog, null,
                false);
        dialogBuilder.setView(view);
        Button yesButton = (Button) view.findViewById(R.id.buttonDialogYes);
        Button noButton = (Button) view.findViewById(R.id.buttonDialogNo);
        final AlertDialog dialog = dialogBuilder.create();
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
     * Scans the cut-image directory off the UI thread behind a non-cancelable spinner and hands
     * the sorted items to addPasteItems.
     */
    private void loadCutPastes() {
        new AsyncTask<String, Integer, ArrayList<CutImageItem>>() {
            ProgressDialog progressDialog;

            @Override
            protected ArrayList<CutImageItem> doInBackground(String... params) {
                ArrayList<CutImageItem> cutItems = new ArrayList<CutImageItem>();
                // A missing or unreadable directory yields an empty list. Only regular files are
                // listed, and they are sorted by the date comparator before being shown.
                File directory = new File(CutConfig.CUT_IMAGES_PATH);
                if (directory.exists()) {
                    File[] filePaths = directory.listFiles();
                    for (int i = 0; filePaths != null && i < filePaths.length; i++) {
                        if (filePaths[i].isFile()) {
                            CutImageItem item = new CutImageItem();
                            item.setLastModified(filePaths[i].lastModified());
                            item.setPath(filePaths[i].getAbsolutePath());
                            cutItems.add(item);
                        }
                    }
                }

                Collections.sort(cutItems, new ModifiedDateComparator());
                return cutItems;
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(StickerActivityCartoon.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.txt_loading));
                progressDialog.show();

            };

            @Override
            protected void onPostExecute(ArrayList<CutImageItem> result) {
                onCutPastesLoaded(result);
                super.onPostExecute(result);
            }

            protected void onCutPastesLoaded(ArrayList<CutImageItem> result) {
                // The items are added to the container before the spinner is dismissed.
                if (result != null) {
                    addPasteItems(result);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }.execute(new String[0]);

    }

    /**
     * Decodes the file at full size, without sampling or EXIF rotation, and adds it as a sticker
     * fitted into targetRect; a file that cannot be decoded adds nothing. Used for text-art
     * results.
     */
    private void addStickerFromFile(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
            stickerView.addSticker(sticker);
            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setRectToRect(imageRect, targetRect, Matrix.ScaleToFit.CENTER);
            mappedRect = new RectF(imageRect);
            matrix.mapRect(mappedRect);
            stickerView.positionSticker(getBaseContext(), false, mappedRect);
            stickerView.invalidate();
        }
    }

    /**
     * Fetches the cartoon list through CartoonRepository on a background thread and fills the
     * paste list with it; a null result is reported as a network problem.
     */
    private void loadCartoons() {

        new AsyncTask<String, Integer, List<CartoonItem>>() {
            ProgressDialog progressDialog;

            @Override
            protected List<CartoonItem> doInBackground(String... params) {
                return CartoonRepository.getCartoons(StickerActivityCartoon.this);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(StickerActivityCartoon.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.txt_loading));
                progressDialog.show();

            }

            @Override
            protected void onPostExecute(List<CartoonItem> result) {
                onCartoonsLoaded(result);
                super.onPostExecute(result);
            }

            protected void onCartoonsLoaded(List<CartoonItem> result) {
                // An empty list adds no items and shows no message; only null counts as failure.
                if (result != null) {
                    addCartoonItems(result);
                } else {
                    Toast.makeText(StickerActivityCartoon.this, R.string.cartoon_unable_to_load_please_check_network, Toast.LENGTH_SHORT).show();

                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }.execute();

    }

    /**
     * Clears every item in the shared container, cartoon items included, and reloads only the
     * saved cut images so that a newly saved cut shows up.
     */
    private void resetPasteList(String url) {
        cutImagesContainer.removeAllViews();
        loadCutPastes();
    }

    /**
     * Called by the texture menu built in onCreate for collage mode; the resource id becomes the
     * sticker view's background texture.
     */
    @Override
    public void onTextureChosen(int resId) {
        stickerView.setBackgroundTexture(resId);
    }

    /**
     * Listener callback from the sticker view; a non-null item opens the delete confirmation and a
     * null one is ignored.
     */
    @Override
    public void onItemChanged(Object item, StickerCallback callback) {
        if (item != null) {
            showConfirmDialog(item, callback);
        }
    }

    /**
     * Routes results by request code: 100 is the gallery, 20 the cut screen, 30 the advanced
     * editor, plus the sticker and text-art codes. A gallery pick either goes to CutActivity first
     * or straight into CollageTask, and a cut result may go on to EditActivity before reaching
     * CollageTask. A non-OK result sets RESULT_CANCELED on this activity, and any exception is
     * printed and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 20:
                        imagePaths = new ArrayList<String>();
                        String path = data.getStringExtra("path");
                        if (path != null) {
                            // The cut screen asked for advanced editing, so the cut path goes to
                            // EditActivity and comes back under code 30 instead of being added
                            // now.
                            if (data.getBooleanExtra("open advance edit", false)) {
                                Intent iCut = new Intent(StickerActivityCartoon.this, EditActivity.class);
                                iCut.putExtra("editimagepath", path);
                                iCut.putExtra("result return", true);
                                startActivityForResult(iCut, 30);
                            } else {
                                // The paste list is reloaded so the new cut appears there, then
                                // CollageTask adds the cut as a sticker.
                                resetPasteList(path);
                                imagePaths.add(path);
                                if (imagePaths != null) {
                                    new CollageTask().execute();
                                }
                            }
                        } else {
                            // Without a single path, a list of paths under image_list is used
                            // instead; when neither is present nothing is added.
                            imagePaths = data.getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                new CollageTask().execute();
                            }
                        }
                        break;
                    case 30:
                        imagePaths = new ArrayList<String>();
                        String pathAdv = data.getStringExtra("path");
                        if (pathAdv != null) {
                            resetPasteList(pathAdv);
                            imagePaths.add(pathAdv);
                            if (imagePaths != null) {
                                new CollageTask().execute();
                            }
                        } else {
                            imagePaths = data.getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                new CollageTask().execute();
                            }
                        }
                        break;
                    case 100:// for paste
                        imagePaths = new ArrayList<String>();
                        if (data != null) {
                            String pathCut = data.getStringExtra("path");
                            // useCutActivity was set by the button that opened the gallery; a
                            // licence returned by the gallery is passed on to the cut screen,
                            // whose result comes back under code 20.
                            if (useCutActivity) {
                                Intent iCut = new Intent(StickerActivityCartoon.this, CutActivity.class);
                                iCut.putExtra("result return", true);
                                iCut.putExtra("iscut", true);
                                iCut.putExtra("url", pathCut);
                                if(data.getStringExtra("licence")!=null) {
                                    iCut.putExtra("licence",data.getStringExtra("licence"));
                                }
                                startActivityForResult(iCut, 20);

                            } else {
                                imagePaths.add(pathCut);
                                if (imagePaths != null) {
                                    new CollageTask().execute();
                                }

                            }
                        }
                        break;
                    // Java matches cases by value, so placing default before other cases does not
                    // change which case runs.
                    default:
                        break;
                    case stickerRequestCode:
                        ArrayList<String> pathList = data.getStringArrayListExtra("StickerpathList");

                        if (pathList != null) {
                            for (int i = 0; i < pathList.size(); i++) {
                                // Each sticker is loaded synchronously and placed with the same
                                // centered fit; the view is redrawn once after the whole list.
                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(pathList.get(i));
                                if (bitmap != null) {
                                    BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                                    stickerView.addSticker(sticker);
                                    imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                    Matrix matrix = new Matrix();
                                    matrix.setRectToRect(imageRect, targetRect, Matrix.ScaleToFit.CENTER);
                                    mappedRect = new RectF(imageRect);
                                    matrix.mapRect(mappedRect);
                                    stickerView.positionSticker(getBaseContext(), false, mappedRect);

                                }


                            }
                            stickerView.invalidate();
                        }
                        break;

                    case textRequestCode:
                        if (requestCode == textRequestCode && resultCode == RESULT_OK && null != data) {
                            String selectedImagePath = data.getStringExtra("textimgurl");
                            if (selectedImagePath != null) {
                                // The text-art result is a rendered image file, added like any
                                // other sticker.
                                addStickerFromFile(selectedImagePath);
                            }
                        }

                        break;
                }
            } else {
                // Leaving any child screen without RESULT_OK marks this activity as cancelled for
                // its own caller.
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The superclass handler runs for every result, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes an open paste list; only when the list is hidden does the activity go on
     * to close.
     */
    @Override
    public void onBackPressed() {
        if (pasteListLayout.getVisibility() == View.VISIBLE) {
            pasteListLayout.setVisibility(View.GONE);
        } else {
            if (com.b.a.a.b(getApplication())) {
                com.b.a.a.a();
            }
            super.onBackPressed();
        }

    }

    /**
     * Dispatches button clicks by view id; child screens opened here report back through
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imageViewSticker:
                pasteListLayout.setVisibility(View.GONE);
                pasteListVisible = false;
                // The sticker picker is styled through drawable ids in the extras; its selection
                // returns under stickerRequestCode.
                intent = new Intent(this, StickerCategoryActivity.class);
                intent.putExtra("back_button", R.drawable.ic_back);
                intent.putExtra("done_button", R.drawable.selector_buttondone);
                intent.putExtra("top_bar", R.drawable.bg_searchbar);
                startActivityForResult(intent, stickerRequestCode);
                break;
            case R.id.imageViewAddText:
                pasteListLayout.setVisibility(View.GONE);
                pasteListVisible = false;
                // Text art opens windowed, without ads or watermark; its rendered image returns
                // under textRequestCode.
                intent = new Intent(this, TextArtLibActivity.class);
                intent.putExtra(TextArtExtras.FULL_SCREEN, false);
                intent.putExtra(TextArtExtras.BACK_ICON, R.drawable.ic_back);
                intent.putExtra(TextArtExtras.DONE_ICON, R.drawable.ic_done);
                intent.putExtra(TextArtExtras.SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
                intent.putExtra(TextArtExtras.SHOW_ADS, false);
                intent.putExtra(TextArtExtras.MAIN_BACKGROUND, R.drawable.bg_main);
                intent.putExtra(TextArtExtras.SHOW_WATERMARK, false);
                startActivityForResult(intent, textRequestCode);
                break;
            case R.id.imageViewAddCut:
            case R.id.imageViewOpenImage:
                // Both buttons open the same single-selection gallery; they differ only in
                // useCutActivity, which decides in onActivityResult whether the pick is cut first.
                if (v.getId() == R.id.imageViewOpenImage) {
                    pasteListLayout.setVisibility(View.GONE);
                    pasteListVisible = false;
                    useCutActivity = false;
                } else {
                    useCutActivity = true;
                }
                intent = new Intent(StickerActivityCartoon.this,
                        GalleryTabActivity.class);
                intent.putExtra(GalleryExtras.MULTIPLE_SELECTION, false);
                intent.putExtra(GalleryExtras.SHOW_CAMERA, false);
                intent.putExtra(GalleryExtras.SEARCH_ICON,
                        R.drawable.ic_search);
                intent.putExtra(GalleryExtras.TAB_SELECTED_BACKGROUND,
                        R.drawable.tab_selectbackground_selected);
                intent.putExtra(GalleryExtras.SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
                intent.putExtra(GalleryExtras.SEARCH_BAR_BACKGROUND, R.drawable.bg_searchbar);
                intent.putExtra(GalleryExtras.SHOW_ADS, false);
                startActivityForResult(intent, 100);
                break;
            case R.id.imageButtonIcSave: {
                pasteListLayout.setVisibility(View.GONE);
                pasteListVisible = false;
                // Saving needs at least one sticker in either mode; the sticker view's texture
                // bitmap is handed to CollageSaveTask.
                if (isCollage) {
                    if (stickerView.hasStickers()) {
                        CollageSaveTask task = new CollageSaveTask(
                                StickerActivityCartoon.this,
                                stickerView.getTextureBitmap());
                        task.execute();
                    } else {
                        Toast.makeText(this, getString(R.string.msg_pls_add_sticker),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (stickerView.hasStickers()) {
                        CollageSaveTask task = new CollageSaveTask(StickerActivityCartoon.this,
                                stickerView.getTextureBitmap());
                        task.execute();
                    }else {
                        Toast.makeText(this, getString(R.string.msg_pls_add_sticker),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case R.id.imageButtonIcDone: {
                finish();
            }
            break;
            case R.id.imageButtonIcPaste:
                // Decides from the view's current visibility rather than pasteListVisible, then
                // sets the flag to match.
                if (pasteListLayout.getVisibility() == View.VISIBLE) {
                    pasteListLayout.setVisibility(View.GONE);
                    pasteListVisible = false;
                } else {
                    pasteListLayout.setVisibility(View.VISIBLE);
                    pasteListVisible = true;
                }
                break;
            case R.id.imageButtonActivityStickerCloseNotification:
                // INVISIBLE keeps the info banner's space in the layout.
                infoLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imgShowLicence:
                // The licence screen opens only when a licence came with the launch intent.
                if(licence!=null) {
                    Intent myIntent = new Intent(StickerActivityCartoon.this, PhotoLicenseActivity.class);
                    myIntent.putExtra("license",licence);
                    startActivity(myIntent);
                }
                break;
        }

    }

    public void onClickMagnifyingSetting(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, whose lookups need it.
        setContentView(R.layout.cp_activity_sticker_cartoon);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Launch extras: url is the background photo path, cutPath an optional first
                // sticker, iscollage selects texture mode and licence the photo's licence text.
                imageUrl = intent.getStringExtra("url");
                cutPath = intent.getStringExtra("cutPath");
                isCollage = intent.getBooleanExtra("iscollage", false);
                licence=intent.getStringExtra("licence");

                if(licence!=null){
                    licenceImage.setVisibility(View.VISIBLE);

                }else {
                    licenceImage.setVisibility(View.GONE);
                }
                // Collage mode fills the texture menu and starts on the first texture; otherwise
                // the photo is decoded and targetRect is set once it loads.
                if (isCollage) {
                    bottomBar.setVisibility(View.VISIBLE);
                    TextureMenu.addTextures(this, textureLayout, this,
                            TextureResources.TEXTURES);
                    stickerView.setBackgroundTexture(TextureResources.TEXTURES[0]);
                } else {
                    loadPhoto(imageUrl);
                }
            } catch (Exception e) {
                Toast.makeText(StickerActivityCartoon.this,
                        getString(R.string.txt_unable_to_load_photo),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        // Opens the paste list, since pasteListVisible starts false.
        togglePasteList();

        // Cartoons load in the background into the same container the cut images use.
        loadCartoons();

        if (com.b.a.a.b(getApplication())) {
            com.b.a.a.a();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the thumbnail loader before the activity is destroyed.
        if (thumbLoader != null) {
            thumbLoader.release();
        }
        super.onDestroy();
    }

    public void onTextureChoose(View view) {

        // Toggles the texture menu; INVISIBLE rather than GONE keeps its layout space while
        // hidden.
        textureMenu
                .setVisibility(textureMenu.getVisibility() == View.VISIBLE
                        ? View.INVISIBLE
                        : View.VISIBLE);

    }

    /**
     * Shapes a cut can take; this activity only stores FREE_FORM as the default of cutShape.
     */
    enum CutShape {
        FREE_FORM, SQUARE, CIRCLE, HEART, STAR
    }

    /**
     * Decodes each path in imagePaths off the UI thread and adds it as a sticker fitted into
     * targetRect. result stays 0 if any decode or placement throws, which shows a toast and closes
     * the activity; 1 means every path was handled or imagePaths was null.
     */
    class CollageTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Kept in the activity field so onCollageBuilt can dismiss it.
            loadingDialog = new LoadingDialog(StickerActivityCartoon.this);
            loadingDialog.show(getString(R.string.txt_please_Wait));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result;
            if (imagePaths != null) {
                result = 0;
                try {
                    Bitmap bitmap;

                    // An exception ends the loop, so paths after a failing one are not processed.
                    for (int i = 0; i < imagePaths.size(); i++) {
                        bitmap = null;
                        if (i < imagePaths.size()) {
                            bitmap = decodeSampledBitmap(imagePaths.get(i));
                        }
                        final BitmapSticker sticker = new BitmapSticker(bitmap,
                                getResources());
                        imageRect = new RectF(0, 0, bitmap.getWidth(),
                                bitmap.getHeight());
                        Matrix matrix = new Matrix();
                        matrix.setRectToRect(imageRect, targetRect,
                                Matrix.ScaleToFit.CENTER);
                        mappedRect = new RectF(imageRect);
                        matrix.mapRect(mappedRect);
                        // Copied into a final local so the runnable keeps this iteration's
                        // placement, since mappedRect is replaced on the next iteration.
                        final RectF placement = mappedRect;
                        // The sticker view is drawn and touched on the UI thread, so it is changed
                        // there too, before onPostExecute redraws it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stickerView.addSticker(sticker);
                                stickerView.positionSticker(getBaseContext(), false, placement);
                            }
                        });
                    }
                    result = 1;

                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                }
            } else {
                result = 1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCollageBuilt(result);
        }

        protected void onCollageBuilt(Integer result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // 0 only when an exception ended the decoding loop.
            if (result == 0) {
                Toast.makeText(
                        StickerActivityCartoon.this,
                        getString(R.string.txt_unable_to_create_collage),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                stickerView.invalidate();
            }
        }
    }

}

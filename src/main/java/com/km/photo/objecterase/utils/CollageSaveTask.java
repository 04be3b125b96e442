/*
 * Saves a bitmap as a JPEG in a gallery folder on a background thread and reports the outcome on
 * the UI thread. The constructor records the bitmap and its size. onPreExecute creates the
 * progress dialog. doInBackground, through process, trims transparent borders with cropToContent
 * and writes the file with saveToGallery. onPostExecute, through showResult, dismisses the dialog,
 * calls the listener and shows an ad or a toast. The saved flag is the only value passed from the
 * worker step to the UI step, so process must set it before doInBackground returns.
 */
package com.km.photo.objecterase.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ads.manager.AdManager;
import com.km.photo.objecterase.ProcessDialog;
import com.km.photo.objecterase.R;

import java.io.File;
import java.io.FileOutputStream;

public class CollageSaveTask extends AsyncTask<Void, Void, Void> {
    /**
     * Size captured in the constructor; process skips cropping and saving when either is zero.
     */
    private int width, height;
    private Activity activity;
    private ProcessDialog progressDialog;
    private Bitmap bitmap;
    private OnFinishListener listener;
    /**
     * Written by process on the worker thread and read in showResult; stays false when nothing was
     * written.
     */
    private boolean saved;

    public CollageSaveTask(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        this.bitmap = bitmap;
    }

    /**
     * Writes into getSaveDirectory, creating the folder when missing, under a name built from the
     * app name and the current time in milliseconds.
     */
    private boolean saveToGallery(Bitmap result) {
        File folder = getSaveDirectory();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String filename = activity.getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";

        File contentFile = new File(folder, filename);

        try {
            FileOutputStream out = new FileOutputStream(contentFile);

            // Quality 100 is the maximum JPEG quality. A failed encode counts as a failed save.
            boolean written = result.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The stream is flushed and closed before the encode result is checked, so a failed
            // encode can leave a file behind on disk.
            if (!written) {
                return false;
            }

            // The media scanner adds the written file to MediaStore so the gallery can list it
            // (current MediaStore refuses rows whose _data path is set by the app).
            MediaScannerConnection.scanFile(activity, new String[]{contentFile.getPath()}, new String[]{"image/jpeg"}, null);

            Uri contentUri = CustomProvider.uriForFile(contentFile);

            activity.getContentResolver().notifyChange(contentUri, null);

            return true;
        } catch (Exception e) {
            // Any I/O or encoding exception is logged and reported as an unsaved result.
            Log.v("KM", "Error saving collage", e);
            return false;
        }
    }

    /*
     * crop bitmap to its object
     * */
    private Bitmap cropToContent(Bitmap bitmap) {
        // Bounds start inverted, with min at the size and max at 0, so each non-empty pixel pulls
        // them inward; with none found, a width of 100 leaves cropWidth at 0 - 100 + 1 = -99.
        int minX = bitmap.getWidth(), minY = bitmap.getHeight(), maxX = 0, maxY = 0;

        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                // One getPixel call per pixel, so a 1000x1000 bitmap costs a million calls on the
                // worker thread.
                int pixel = bitmap.getPixel(i, j);
                // Only a pixel whose whole ARGB value is zero counts as empty; a transparent pixel
                // with nonzero colour bits still counts as content.
                if (pixel != 0x00000000) {
                    if (minY > j)
                        minY = j;
                    if (maxY < j)
                        maxY = j;
                    if (minX > i)
                        minX = i;
                    if (maxX < i)
                        maxX = i;
                }
            }
        }
        // Example: content in columns 10..20 gives a width of 11.
        int cropWidth = maxX - minX + 1;
        int cropHeight = maxY - minY + 1;

        // A fully transparent image is returned uncropped.
        if (cropWidth > 0 && cropHeight > 0) {
            return Bitmap.createBitmap(bitmap, minX, minY, cropWidth, cropHeight);
        } else
            return bitmap;
    }

    /**
     * Tries DCIM/Camera first, then the DCIM subfolder holding the most entries, then the public
     * Pictures folder.
     */
    public File getSaveDirectory() {
        final File storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File saveFile = new File(storagePath, "Camera");

        // check if camera folder is present - some devices will not have a camera folder on its own
        if (saveFile.exists() && saveFile.isDirectory()) {
            return saveFile;
        } else {
            // no camera folder found - use the directory with the most files in it as destination directory
            int totalFiles = 0;
            File destinationDirectory = null;

            final File[] files = storagePath.listFiles();

            if (files != null && files.length > 0) {
                for (final File directory : files) {
                    // listFiles returns null for a folder that can't be read, which is skipped.
                    final File[] contents = directory.listFiles();
                    // The strict greater-than keeps the earlier folder on ties, and empty folders
                    // never qualify because totalFiles starts at 0; two folder names are excluded
                    // by name.
                    if (directory.isDirectory() && contents != null && contents.length > totalFiles && !directory.getName().equalsIgnoreCase(".thumbnails")
                            && !directory.getName().equalsIgnoreCase("Facebook")) {
                        totalFiles = contents.length;
                        destinationDirectory = directory;
                    }
                }
            }

            if (destinationDirectory != null) {
                return destinationDirectory;
            } else {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }
        }
    }

    protected Void process(Void... voids) {
        if (width != 0 && height != 0) {
            // The cropped bitmap replaces the field, and it is this one that is written.
            bitmap = cropToContent(bitmap);
            saved = saveToGallery(bitmap);
        }

        return null;
    }

    protected void showResult(Void aVoid) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onFinished();
        }
        if (saved) {
            // On success an ad is shown when AdManager allows it, otherwise a toast; a failure
            // always gets the failure toast.
            if (AdManager.canShow(activity.getApplication())) {
                AdManager.show();
            } else {
                Toast.makeText(activity, R.string.saved_on_gallery, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(aVoid);
    }

    /**
     * Runs on a background thread, which keeps the pixel scan and the JPEG encoding off the UI
     * thread.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        return process(voids);
    }

    /**
     * Runs on the UI thread after doInBackground returns, so dialog and toast calls are allowed
     * here.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        showResult(aVoid);
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the worker starts, so showResult can dismiss it.
        progressDialog = new ProcessDialog(activity);
        super.onPreExecute();
    }

    /**
     * Called from showResult after the dialog is dismissed, whether or not the save succeeded.
     */
    public interface OnFinishListener {
        void onFinished();
    }

}

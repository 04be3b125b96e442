package com.km.photo.objecterase.utils;

import android.net.Uri;

import java.io.File;

/**
 * Gives the Uri that CollageSaveTask announces for a saved file.
 */
public class CustomProvider {

    /**
     * Gives a file scheme Uri of the file's path. No content provider is involved.
     */
    public static Uri uriForFile(File file) {
        return Uri.fromFile(file);
    }
}

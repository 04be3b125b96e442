package com.km.cutpaste.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.km.photo.objecterase.R;

/**
 * Shared settings of the cut-and-paste screens: the work and cuts folders, the file suffixes
 * that tie a cut's files together, and the bitmaps the edit screen works on.
 */
public class CutConfig {

    /**
     * Read once when the class loads.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CutPaste";

    /** Work files of a cut (sticker and cropped image, .nomedia); also the edit screen's cache. */
    public static String workDir = ROOT + "/.work";
    /**
     * The aliases start equal to workDir and outputDir but are separate fields. Assigning one
     * leaves the others unchanged.
     */
    public static String cacheFolder = workDir;

    /** Finished cuts: listed by the paste screens, the saved-images screen and the menu's gates. */
    public static String outputDir = ROOT + "/Cuts";
    public static String CUT_IMAGES_PATH = outputDir;
    public static String savedImagesPath = outputDir;
    public static String pastWorkPath = outputDir;

    /**
     * "_cut" and "_mask" are the only two values. The other suffix fields start as copies of them.
     */
    public static String stickerSuffix = "_cut";
    public static String resultSuffix = stickerSuffix;
    public static String cutSuffix = stickerSuffix;
    public static String erasedSuffix = stickerSuffix;
    public static String croppedSuffix = "_mask";
    public static String maskSuffix = croppedSuffix;

    public static int touchSlop;
    public static int brushWidth;

    public static Bitmap effectBitmap;
    public static Bitmap sourceBitmap;

    /**
     * Parallel to effectNames: index i of each describes the same effect. The icon id is what
     * EffectMenuBuilder reports on a tap.
     */
    public static int[] effectIcons = {R.drawable.effect_orignal_normal, R.drawable.effect_oldphoto_normal,
            R.drawable.effect_sepia_normal, R.drawable.effect_blackandwhite_normal,
            R.drawable.effect_fliphorizontal_normal, R.drawable.effect_flipvertical_normal};
    public static String[] effectNames = {"Original", "Old Photo", "Sepia", "Black & White", "Flip Horizontal",
            "Flip Vertical"};
}

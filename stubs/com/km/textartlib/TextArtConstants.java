/*
 * Stand-in for the extra keys of the maker's text-art library (com.km.textartlib), which can't
 * be had. Same meaning as TextArtExtras, so the same key strings.
 */
package com.km.textartlib;

public class TextArtConstants {
    /** boolean: show the text screen full screen. */
    public static final String EXTRA_FIRST_FLAG = TextArtExtras.FULL_SCREEN;
    /** drawable id of the back button. */
    public static final String EXTRA_BACK_BUTTON = TextArtExtras.BACK_ICON;
    /** drawable id of the done button. */
    public static final String EXTRA_DONE_BUTTON = TextArtExtras.DONE_ICON;
    /** drawable id of the top bar background. */
    public static final String EXTRA_TAB_BACKGROUND = TextArtExtras.SUBTAB_BACKGROUND;
    /** boolean: show ads (the stand-in never does). */
    public static final String EXTRA_SECOND_FLAG = TextArtExtras.SHOW_ADS;
    /** drawable id of the screen background. */
    public static final String EXTRA_BACKGROUND = TextArtExtras.MAIN_BACKGROUND;
    /** boolean: mark the rendered text with a watermark. */
    public static final String EXTRA_LAST_FLAG = TextArtExtras.SHOW_WATERMARK;
}

/*
 * Stand-in for the extra keys of the maker's text-art library (com.km.textartlib), which can't
 * be had. TextArtConstants names the same keys.
 */
package com.km.textartlib;

public class TextArtExtras {
    public static final String FULL_SCREEN = "full_screen";
    public static final String BACK_ICON = "back_icon";
    public static final String DONE_ICON = "done_icon";
    public static final String SUBTAB_BACKGROUND = "subtab_background";
    public static final String SHOW_ADS = "show_ads";
    public static final String MAIN_BACKGROUND = "main_background";
    public static final String SHOW_WATERMARK = "show_watermark";
}

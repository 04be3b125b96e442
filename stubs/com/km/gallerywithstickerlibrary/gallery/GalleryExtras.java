// Stand-in for com.km.gallerywithstickerlibrary.gallery.GalleryExtras of the maker's gallery library
// (not available): the intent extra keys its GalleryTabActivity reads. Keys of the same meaning
// share one string with GalleryConstants.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryExtras {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_STICKER_ENABLED = "sticker_enabled";
    public static final String EXTRA_CROP_ENABLED = "crop_enabled";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SHOW_ONLINE = "show_online";
    public static final String EXTRA_SHOW_STICKERS = "show_stickers";
    public static final String EXTRA_SEARCH_ICON = "search_icon";
    public static final String EXTRA_TAB_SELECTED_BACKGROUND = "tab_selected_background";
    public static final String EXTRA_SUBTAB_BACKGROUND = "subtab_background";
    public static final String EXTRA_SEARCH_BAR_BACKGROUND = "search_bar_background";
    public static final String EXTRA_OPTION_FLAG = "show_ads";

    public static final String MULTIPLE_SELECTION = "multiple_selection";
    public static final String SHOW_CAMERA = EXTRA_SHOW_CAMERA;
    public static final String SEARCH_ICON = EXTRA_SEARCH_ICON;
    public static final String TAB_SELECTED_BACKGROUND = EXTRA_TAB_SELECTED_BACKGROUND;
    public static final String SUBTAB_BACKGROUND = EXTRA_SUBTAB_BACKGROUND;
    public static final String SEARCH_BAR_BACKGROUND = EXTRA_SEARCH_BAR_BACKGROUND;
    public static final String SHOW_ADS = EXTRA_OPTION_FLAG;
}

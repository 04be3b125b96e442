// Stand-in for com.km.gallerywithstickerlibrary.gallery.GalleryConstants of the maker's gallery
// library (not available): the older names of the same intent extra keys as GalleryExtras.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryConstants {
    public static final String EXTRA_FIRST_FLAG = GalleryExtras.MULTIPLE_SELECTION;
    public static final String EXTRA_SECOND_FLAG = GalleryExtras.EXTRA_SHOW_CAMERA;
    public static final String EXTRA_SEARCH_ICON = GalleryExtras.EXTRA_SEARCH_ICON;
    public static final String EXTRA_SELECTED_TAB_BACKGROUND = GalleryExtras.EXTRA_TAB_SELECTED_BACKGROUND;
    public static final String EXTRA_TAB_BACKGROUND = GalleryExtras.EXTRA_SUBTAB_BACKGROUND;
    public static final String EXTRA_TOP_BAR_BACKGROUND = GalleryExtras.EXTRA_SEARCH_BAR_BACKGROUND;
    public static final String EXTRA_LAST_FLAG = GalleryExtras.EXTRA_OPTION_FLAG;
}

package com.km.cutpaste.util;

import com.km.photo.objecterase.R;

/**
 * Drawable resource ids of the background textures offered in collage mode.
 */
public class TextureResources {

    /**
     * A public, mutable array. Treat it as read-only, since every user sees any change.
     */
    public static final int[] TEXTURES = {R.drawable.bg_main, R.drawable.bg_subtabs,
            R.drawable.bg_searchbar};
}

package com.km.cutpaste.util;

/**
 * Callback of the texture menu: receives the drawable resource id of the chosen texture.
 */
public interface OnTextureSelectListener {
    /**
     * resId is the value from the texture array given to TextureMenu.addTextures.
     */
    void onTextureChosen(int resId);
}

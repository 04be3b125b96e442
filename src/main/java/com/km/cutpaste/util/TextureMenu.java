package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Fills the texture menu with one thumbnail per texture. A tap hands the texture's drawable
 * resource id to the listener.
 */
public class TextureMenu {

    public static void addTextures(Context context, LinearLayout container,
            final OnTextureSelectListener listener, int[] textures) {
        // Thumbnails are 60 dp square. The margins and padding below are raw pixels, so they do
        // not scale with density.
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < textures.length; i++) {
            // A final copy for the click listener to capture.
            final int resId = textures[i];
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(4, 4, 4, 4);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A white frame, so a texture of the menu's own colour still shows.
            imageView.setBackgroundColor(Color.WHITE);
            imageView.setPadding(3, 3, 3, 3);
            imageView.setImageResource(resId);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at tap time, and a null one leaves the thumbnails
                    // inert.
                    if (listener != null) {
                        listener.onTextureChosen(resId);
                    }
                }
            });
            container.addView(imageView);
        }
    }
}

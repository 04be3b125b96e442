/*
 * Presents StickerView to the cartoon screen under its own method names. setOnActionListener
 * adapts the cartoon screen's one-method listener into StickerView's listener and forwards only
 * item changes. setBackgroundBitmap and positionSticker hand their arguments straight on to
 * setBitmap and placeSticker.
 */
package com.km.cartoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.km.cutpaste.util.StickerView;
import com.km.cutpaste.util.freecollage.model.GestureHandler.StickerCallback;

import java.util.List;

/**
 * The cartoon screen's canvas: the paste-only use of {@link StickerView} (never in cut mode),
 * under the names the cartoon screen calls.
 */
public class StickerViewCartoon extends StickerView {

    public interface OnActionListener {
        void onItemChanged(Object item, StickerCallback callback);
    }

    public StickerViewCartoon(Context context) {
        super(context);
    }

    public StickerViewCartoon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerViewCartoon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnActionListener(final OnActionListener listener) {
        // A null listener is passed on as null instead of being wrapped, so the wrapper never
        // calls into a missing listener.
        setOnActionListener(listener == null ? null : new StickerView.OnActionListener() {
            // Cut-path events are dropped here, since the cartoon listener has no callback for
            // them.
            @Override
            public void onCutPathReady(RectF rect, Path path, List<Point> points) {
            }

            @Override
            public void onItemChanged(Object item, StickerCallback callback) {
                listener.onItemChanged(item, callback);
            }
        });
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * flag and target go to placeSticker unchanged; any meaning they carry is decided there.
     */
    public void positionSticker(Context context, boolean flag, RectF target) {
        placeSticker(context, flag, target);
    }
}

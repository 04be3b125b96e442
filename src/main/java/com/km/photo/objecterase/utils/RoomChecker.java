/*
 * Static checks that an erase rectangle has a same-sized strip plus a 20-pixel margin inside the
 * image on one side; ObjectEraseView runs them before the matching BitmapExtender call.
 */
package com.km.photo.objecterase.utils;

import android.graphics.Rect;

public class RoomChecker {

    private static final int CANVAS_EXTEND_SIZE = 20;

    public static boolean hasRoomLeft(Rect eraseRect) {
        // Example: left 150, width 100 gives 150 - 120 = 30, so there is room.
        return (eraseRect.left - (eraseRect.width() + CANVAS_EXTEND_SIZE)) >= 0;
    }

    public static boolean hasRoomRight(Rect eraseRect, int originalWidth) {
        return (eraseRect.right + eraseRect.width()) + CANVAS_EXTEND_SIZE <= (originalWidth );
    }

    public static boolean hasRoomTop(Rect eraseRect) {
        return (eraseRect.top - (eraseRect.height() + CANVAS_EXTEND_SIZE)) >= 0;
    }

    public static boolean hasRoomBottom(Rect eraseRect, int originalHeight) {
        return (eraseRect.bottom + eraseRect.height()) + CANVAS_EXTEND_SIZE <= (originalHeight);
    }
}

// Stand-in for the maker's edge-detection library (com.km.edgedetection), which can't be had.
// It does the work its two callers need: EditingScreen gets a mask of the marked area,
// CutActivity gets the photo cut out along the closed stroke.
package com.km.edgedetection;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;

public class EdgeDetector {

    /** Width of the brush the stroke was drawn with, in view dp (ObjectEraseView's brushWidth). */
    private static final float BRUSH_DP = 30;

    /**
     * Returns a new ARGB_8888 mask of source's size: opaque over the closed stroke (filled) and its
     * brush band, transparent elsewhere. path is in source pixels; clip is the photo's rectangle on
     * screen, used only to turn the view-sized brush into source pixels.
     */
    public static Bitmap detectEdges(Bitmap source, Path path, Rect clip) {
        Bitmap mask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Path area = new Path(path);
        area.setFillType(Path.FillType.WINDING);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(area, paint);

        float viewToSource = (clip != null && clip.width() > 0) ? (float) source.getWidth() / clip.width() : 1f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BRUSH_DP,
                Resources.getSystem().getDisplayMetrics()) * viewToSource);
        canvas.drawPath(area, paint);
        return mask;
    }

    /**
     * Returns a new ARGB_8888 bitmap of viewSizeImage's size holding its pixels inside the closed
     * stroke (view coordinates) and inside clip, transparent elsewhere.
     */
    public static Bitmap cutOut(Bitmap viewSizeImage, Path path, Rect clip) {
        Bitmap result = Bitmap.createBitmap(viewSizeImage.getWidth(), viewSizeImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (clip != null && !clip.isEmpty()) {
            canvas.clipRect(clip);
        }
        Path area = new Path(path);
        area.close();
        area.setFillType(Path.FillType.WINDING);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(area, paint);

        // Keeps the photo only where the filled stroke is.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(viewSizeImage, 0, 0, paint);
        return result;
    }
}

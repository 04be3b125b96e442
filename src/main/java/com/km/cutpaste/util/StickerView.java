/*
 * Draws a photo or a tiled texture with stickers on top. Touches go either to GestureHandler,
 * which reaches the stickers through the CollageCallback methods below, or to a free-hand outline
 * recorder. setBitmap and onSizeChanged both recompute imageBounds, which places the photo, clips
 * the stickers and limits where an outline may start. When the finger lifts, the outline is closed
 * and copies of its bounds, path and points go to OnActionListener; sticker changes reach the same
 * listener through onItemChanged. getTextureBitmap renders the same content as onDraw, without the
 * outline.
 */
package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.util.freecollage.model.BitmapSticker;
import com.km.cutpaste.util.freecollage.model.CollageShape;
import com.km.cutpaste.util.freecollage.model.GestureHandler;
import com.km.cutpaste.util.freecollage.model.GestureHandler.StickerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The paste screen's canvas: a photo (or a tiled texture) with stickers on top that move, scale
 * and rotate through {@link GestureHandler}. In cut mode a free-hand stroke over the photo is
 * recorded instead, and on release it is closed and handed to the listener.
 */
public class StickerView extends View implements GestureHandler.CollageCallback {

    /** The rectangle the photo is drawn in, in view pixels. */
    public Rect imageBounds = new Rect();
    /** The margins around the photo: left = right = horizontal margin, top = bottom = vertical. */
    public RectF displayBounds = new RectF();

    /**
     * When null, drawContent skips the photo and updateBounds leaves imageBounds at its previous
     * value.
     */
    private Bitmap bitmap;
    private BitmapDrawable backgroundTexture;
    /**
     * Set by whichever of setBitmap (false) or setBackgroundTexture (true) ran last. While true,
     * the texture fills the whole view instead of the photo and the stickers are not clipped.
     */
    private boolean hasTexture;
    private boolean cutMode;
    private OnActionListener listener;
    /**
     * Draw order is list order, so the last sticker is on top. findItemAt searches from the end,
     * and bringToFront moves a sticker to the end. A copy-on-write list lets drawing iterate while
     * stickers are added or removed.
     */
    private final List<BitmapSticker> stickers = new CopyOnWriteArrayList<BitmapSticker>();
    private GestureHandler touchHandler = new GestureHandler(this);

    /**
     * Outline in view coordinates; points holds the same vertices truncated to ints, and
     * startPoint is the vertex the outline is closed back to.
     */
    private final Path cutPath = new Path();
    private ArrayList<Point> points = new ArrayList<Point>();
    private final PointF startPoint = new PointF();
    /**
     * True only between an ACTION_DOWN inside imageBounds and the matching ACTION_UP, so moves
     * after a down outside the photo are ignored.
     */
    private boolean drawing;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint();

    public interface OnActionListener {
        void onCutPathReady(RectF rect, Path path, List<Point> points);

        void onItemChanged(Object item, StickerCallback callback);
    }

    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The outline is 3 dp wide; for example, density 2.75 gives 8.25 px.
        strokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** true: touches draw a cut outline over the photo; false: touches move the stickers. */
    public void setMode(boolean cutMode) {
        this.cutMode = cutMode;
    }

    /**
     * Returns a static field of StickerActivity, not state held by this view.
     */
    public StickerActivity.CutShape getCutMode() {
        return StickerActivity.cutShape;
    }

    /**
     * Clears hasTexture so the photo shows again after a texture was chosen.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.hasTexture = false;
        updateBounds();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Decodes the full resource on each call; the tiles cover the whole view, not just
     * imageBounds.
     */
    public void setBackgroundTexture(int id) {
        hasTexture = true;
        backgroundTexture = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), id));
        backgroundTexture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        invalidate();
    }

    /**
     * Does not redraw; placeSticker positions the new sticker and posts the redraw.
     */
    public void addSticker(BitmapSticker sticker) {
        stickers.add(sticker);
    }

    /**
     * Fits the last added sticker into target: centred on it, scaled so the bitmap fills it, not
     * rotated. An empty target (no photo yet) centres the sticker fitted into the view.
     */
    public void placeSticker(Context context, boolean flag, RectF target) {
        if (stickers.isEmpty()) {
            return;
        }
        BitmapSticker sticker = stickers.get(stickers.size() - 1);
        RectF rect = target;
        // Fallback target: the sticker's own size fitted and centred in the view. For example, a
        // 400 × 200 sticker in a 1080 × 1920 view becomes 1080 × 540 with its top at 690.
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            rect = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
            if (getWidth() > 0 && getHeight() > 0) {
                Matrix m = new Matrix();
                m.setRectToRect(new RectF(rect), new RectF(0, 0, getWidth(), getHeight()),
                        Matrix.ScaleToFit.CENTER);
                m.mapRect(rect);
            }
        }
        // The scale comes from the width alone; for example, a 400 × 200 sticker in a 300 × 300
        // target gets 0.75 and draws 300 × 150.
        float scale = rect.width() / sticker.getWidth();
        CollageShape.ItemTransformSink sink = new CollageShape.ItemTransformSink();
        // Sets the uniform scale and an angle of 0, which resets any rotation. The per-axis flag
        // is false, so those values are not used.
        sink.set(rect.centerX(), rect.centerY(), true, scale, false, scale, scale, true, 0);
        sticker.setTransform(sink);
        // postInvalidate also works when this is called off the UI thread.
        postInvalidate();
    }

    public void removeSticker(Object item) {
        stickers.remove(item);
        invalidate();
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }

    /** Clears the cut outline so the user can draw again. */
    public void resetCut() {
        cutPath.reset();
        points.clear();
        drawing = false;
        invalidate();
    }

    /**
     * The photo (or texture) and the stickers at view size, without the cut outline. Pixels
     * outside the photo stay transparent.
     */
    public Bitmap getTextureBitmap() {
        // Needs a laid-out view: a width or height of 0 makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(b));
        return b;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    /**
     * Width-fit centred vertically; if that is too tall, height-fit centred horizontally (the
     * rule StickerActivity uses for its selection rectangle).
     */
    private void updateBounds() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example of a width-fit: a 4000 × 3000 photo in a 1080 × 1920 view gives height 810 and
        // top 555, so the bounds are (0, 555, 1080, 1365). A 1000 × 3000 photo would be 3240 tall,
        // so it switches to a height-fit: 640 wide, left 220.
        float ratio = bitmap.getWidth() * 1f / bitmap.getHeight();
        float width = getWidth();
        float height = getWidth() / ratio;
        float left = 0;
        float top = (getHeight() - height) / 2f;
        if (height > getHeight()) {
            height = getHeight();
            width = getHeight() * ratio;
            left = (getWidth() - width) / 2f;
            top = 0;
        }
        // Edges are truncated to whole pixels.
        imageBounds = new Rect((int) left, (int) top, (int) (left + width), (int) (top + height));
        displayBounds = new RectF(left, top, left, top);
    }

    private void drawContent(Canvas canvas) {
        // save and restore keep the photo clip from affecting the outline that onDraw draws
        // afterwards.
        canvas.save();
        if (hasTexture) {
            if (backgroundTexture != null) {
                backgroundTexture.setBounds(0, 0, getWidth(), getHeight());
                backgroundTexture.draw(canvas);
            }
        } else if (bitmap != null && !imageBounds.isEmpty()) {
            canvas.drawBitmap(bitmap, null, imageBounds, bitmapPaint);
            // The clip is set after the photo is drawn, so stickers are cut off at the photo's
            // edges. No clip applies in texture mode.
            canvas.clipRect(imageBounds);
        }
        for (BitmapSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
        // The outline is drawn after drawContent has restored the canvas, so the photo clip does
        // not cut it.
        if (cutMode && !cutPath.isEmpty()) {
            canvas.drawPath(cutPath, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In sticker mode every event goes to the gesture handler, and its result is returned as
        // is.
        if (!cutMode) {
            return touchHandler.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returns early, skipping invalidate, so the previous outline stays on screen.
                if (!imageBounds.contains((int) x, (int) y)) {
                    drawing = false;
                    return true;
                }
                drawing = true;
                // A new stroke replaces the previous outline and its points.
                cutPath.reset();
                points.clear();
                cutPath.moveTo(x, y);
                points.add(new Point((int) x, (int) y));
                startPoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    cutPath.lineTo(x, y);
                    points.add(new Point((int) x, (int) y));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    cutPath.lineTo(x, y);
                    points.add(new Point((int) x, (int) y));
                    finishCut();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetCut();
                break;
            default:
                break;
        }
        // Redraws after each handled event and returns true so the view keeps receiving the rest
        // of the gesture.
        invalidate();
        return true;
    }

    /**
     * Closes the outline back to its start and, when it encloses more than 10 px each way, hands
     * copies of the bounds, path and points to the listener. A smaller outline is discarded.
     */
    private void finishCut() {
        cutPath.lineTo(startPoint.x, startPoint.y);
        cutPath.close();
        RectF bounds = new RectF();
        cutPath.computeBounds(bounds, true);
        // Both sides must be strictly over 10 px: a 10.5 × 40 outline is passed on, a 10 × 40 one
        // is cleared. With no listener, a large enough outline stays drawn.
        if (bounds.width() > 10 && bounds.height() > 10) {
            if (listener != null) {
                // Copies are passed so the next stroke's reset cannot change what the listener
                // holds.
                ArrayList<Point> copy = new ArrayList<Point>();
                for (Point p : points) {
                    copy.add(new Point(p));
                }
                listener.onCutPathReady(bounds, new Path(cutPath), copy);
            }
        } else {
            cutPath.reset();
            points.clear();
        }
    }

    @Override
    public Object findItemAt(StickerCallback touch) {
        // Searches from the top-most sticker down, so where stickers overlap, the one drawn last
        // is hit first.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            BitmapSticker sticker = stickers.get(i);
            if (sticker.containsPoint(touch.getX(), touch.getY())) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public void bringToFront(Object item, StickerCallback touch) {
        // remove returns false for an item not in the list, so such an item is not appended.
        if (item != null && stickers.remove(item)) {
            stickers.add((BitmapSticker) item);
        }
        invalidate();
    }

    @Override
    public void onItemChanged(Object item, StickerCallback touch) {
        if (listener != null) {
            listener.onItemChanged(item, touch);
        }
    }

    @Override
    public void fillTransform(Object item, CollageShape.ItemTransformSink sink) {
        BitmapSticker sticker = (BitmapSticker) item;
        // Reports the uniform scale as the mean of both axes; for example, 0.8 and 1.2 give 1.0.
        // The angle flag is set.
        sink.set(sticker.getCenterX(), sticker.getCenterY(), true,
                (sticker.getScaleX() + sticker.getScaleY()) / 2f, false, sticker.getScaleX(),
                sticker.getScaleY(), true, sticker.getAngle());
    }

    @Override
    public boolean applyTransform(Object item, CollageShape.ItemTransformSink sink,
            StickerCallback touch) {
        // Redraws only when the sticker reports a change.
        boolean modified = ((BitmapSticker) item).setTransform(sink);
        if (modified) {
            invalidate();
        }
        return modified;
    }
}
